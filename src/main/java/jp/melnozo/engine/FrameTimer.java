/*
 * Paces rendering on its own thread: each iteration sleeps for what remains of the frame period,
 * then asks the GL view to render. All times are milliseconds shifted left by 16 bits, so
 * fractions of a millisecond carry over between frames, and oversleep from one frame is subtracted
 * from the next.
 */
package jp.melnozo.engine;

/**
 * フレームタイマーです。フレームごとの休止時間を計算して描画を要求します。
 */
public final class FrameTimer extends Thread {
  private GameEngine engine;
  private long frameBudget;
  private long sleepCompensation;
  private long lastFrameStart;
  private long clock;
  private long frameDuration;
  private int targetFps;
  private boolean running;
  private boolean paused;

  public FrameTimer(GameEngine engine, int targetFps) {
    this.engine = engine;
    running = true;
    setTargetFps(30);
  }

  private void waitNextFrame() {
    clock = System.currentTimeMillis() << 16;
    // At 30 fps, with 5 ms (327680) since the last wake and 1 ms (65536) of earlier oversleep, the
    // budget is 2184533 - 327680 - 65536 = 1791317, giving a 27 ms sleep.
    frameBudget = frameDuration - (clock - lastFrameStart) - sleepCompensation;

    // 131072 is 2 ms in this format, the shortest sleep allowed.
    if (frameBudget < 131072L) {
      frameBudget = 131072L;
    }

    lastFrameStart = clock;
    long workingSleep = frameBudget / 65536L;

    // スリープ中の例外は無視する
    try {
      Thread.sleep(workingSleep);
    }
    catch (Exception e) {}

    clock = System.currentTimeMillis() << 16;
    // Time slept beyond the budget, taken off the next frame's budget.
    sleepCompensation = clock - lastFrameStart - frameBudget;
  }

  /**
   * destroy joins the thread before calling this, so run no longer reaches engine.
   */
  public final void release() {
    if (engine != null) {
      engine = null;
    }
  }

  public final void setTargetFps(int fps) {
    targetFps = fps;
    // For 30 fps, 65536000 / 30 gives 2184533, about 33.33 ms.
    frameDuration = 1000 * 65536 / targetFps;
    clock = System.currentTimeMillis() << 16;
  }

  public final void stopLoop() {
    running = false;
  }

  public final void pauseLoop() {
    paused = true;
  }

  public final void resumeLoop() {
    // Resetting clock keeps the paused time out of the next frame's budget.
    clock = System.currentTimeMillis() << 16;
    paused = false;
  }

  @Override
  public final void run() {
    while (running) {
      lastFrameStart = clock;

      // While paused, the loop keeps its frame rhythm but requests no rendering.
      if (paused) {
        waitNextFrame();
        continue;
      }

      waitNextFrame();
      engine.getGlView().requestRender();
    }
  }
}
