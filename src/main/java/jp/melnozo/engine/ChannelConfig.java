/*
 * Holds a stream count plus either two values divided by a scale or an integer limit, read back
 * through getters; for example, fixedWidth 480 with scale 2 gives scaleX 240.
 */
package jp.melnozo.engine;

/**
 * 種別値と、スケールで割った2つの値、または整数値を保持します。
 */
public final class ChannelConfig {
  private int maxStreams;
  private int streamLimit;
  private float scaleX;
  private float scaleY;

  public ChannelConfig(int max) {
    maxStreams = 20;
  }

  public ChannelConfig(int max, float fixedWidth, float fixedHeight, float scale) {
    maxStreams = max;
    scaleX = fixedWidth / scale;
    scaleY = fixedHeight / scale;
  }

  public ChannelConfig(int max, int ceil) {
    maxStreams = 10;
    streamLimit = ceil;
  }

  public final int getMaxStreams() {
    return maxStreams;
  }

  public final int getStreamLimit() {
    return streamLimit;
  }

  public final float getScaleX() {
    return scaleX;
  }

  public final float getScaleY() {
    return scaleY;
  }
}
