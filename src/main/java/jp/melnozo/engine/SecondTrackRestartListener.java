/*
 * Completion listener for a rebuilt slot 2; it posts restartSecond after one second, so each
 * rebuilt slot 2 is rebuilt again when it finishes.
 */
package jp.melnozo.engine;

import android.media.MediaPlayer;
import android.os.Handler;

final class SecondTrackRestartListener implements MediaPlayer.OnCompletionListener {
  private SecondTrackRestarter restarter;

  SecondTrackRestartListener(SecondTrackRestarter secondTrackRestarter) {
    restarter = secondTrackRestarter;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    (new Handler()).postDelayed(restarter.bgmPlayer.restartSecond, 1000L);
  }
}
