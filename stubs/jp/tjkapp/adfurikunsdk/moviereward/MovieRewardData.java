package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * Stand-in for the data the ad SDK hands with each movie-reward callback; the game reads none of
 * it.
 */
public final class MovieRewardData {
}
