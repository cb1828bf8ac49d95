package jp.melnozo.amber_project_1.popup;

/**
 * Timed task that closes its SkillTargetView.
 */
final class PopupDismisser implements Runnable {

	/**
	 * 所有しているターゲット選択ビュー
	 */
	private SkillTargetView owner;
	
	/**
	 * コンストラクタ.<br>
	 * @param owner 所有ビュー
	 */
	PopupDismisser(SkillTargetView owner) {
		this.owner = owner;
	}
	
	/* (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		// Closes silently; no cancel sound is played.
		this.owner.close(false);
	}
}
