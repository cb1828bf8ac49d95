/*
 * Runs on the main handler and only reposts the layout's fetch task onto the worker thread.
 */
package jp.tjkapp.adfurikunsdk;

final class RestartFetchTask implements Runnable {
    private BannerLayout owner;

    RestartFetchTask(BannerLayout layout) {
        super();
        this.owner = layout;
    }

    @Override
    public final void run() {
        this.owner.workHandler.post(this.owner.fetchTask);
    }
}
