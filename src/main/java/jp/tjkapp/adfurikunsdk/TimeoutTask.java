/*
 * Runs ten seconds after a page starts; if the page is still loading, it stops the ad view,
 * records error -6 and blanks the view.
 */
package jp.tjkapp.adfurikunsdk;

final class TimeoutTask implements Runnable {
	private AdWebViewClient owner;

	TimeoutTask(AdWebViewClient owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.loading) {
			try {
				owner.adView.stopLoading();
				owner.adView.setError(1, -6);
				owner.adView.loadUrlBlank(0);
			} catch (Exception e) {} catch (Error e) {}
		}
	}
}
