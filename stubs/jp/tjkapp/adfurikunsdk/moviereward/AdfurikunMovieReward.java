package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the ad SDK's reward-video player, an ad service that is not rebuilt here. It is
 * ready at once, and playing runs the whole video at once: it starts, finishes and closes.
 */
public final class AdfurikunMovieReward {
    private final AdfurikunMovieRewardListener listener;

    public AdfurikunMovieReward(AdfurikunMovieRewardListener listener) {
        this.listener = listener;
        listener.onPrepareSuccess();
    }

    public boolean isPrepared() {
        return true;
    }

    public void play() {
        MovieRewardData data = new MovieRewardData();
        listener.onStartPlaying(data);
        listener.onFinishedPlaying(data);
        listener.onAdClose(data);
    }
}
