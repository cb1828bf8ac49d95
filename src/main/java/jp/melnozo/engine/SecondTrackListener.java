/*
 * When loop slot 2 finishes, posts the owner's restartSecond task to run one second later on the
 * current thread's Looper.
 */
package jp.melnozo.engine;

import android.media.MediaPlayer;
import android.os.Handler;

final class SecondTrackListener implements MediaPlayer.OnCompletionListener {
  private BgmPlayer bgmPlayer;

  SecondTrackListener(BgmPlayer bgm) {
    bgmPlayer = bgm;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    (new Handler()).postDelayed(bgmPlayer.restartSecond, 1000L);
  }
}
