package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the ad SDK's movie-reward callbacks, which the vendored SDK does not hold.
 */
public interface AdfurikunMovieRewardListener {
    void onPrepareSuccess();

    void onStartPlaying(MovieRewardData data);

    void onFinishedPlaying(MovieRewardData data);

    void onFailedPlaying(MovieRewardData data);

    void onAdClose(MovieRewardData data);
}
