/*
 * When loop slot 1 finishes, posts the owner's restartFirst task to run one second later on the
 * current thread's Looper.
 */
package jp.melnozo.engine;

import android.media.MediaPlayer;
import android.os.Handler;

final class FirstTrackListener implements MediaPlayer.OnCompletionListener {
  private BgmPlayer bgmPlayer;

  FirstTrackListener(BgmPlayer bgm) {
    bgmPlayer = bgm;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    new Handler().postDelayed(bgmPlayer.restartFirst, 1000);
  }
}
