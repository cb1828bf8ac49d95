/*
 * Completion listener for a rebuilt slot 1; it posts restartFirst after one second, so each
 * rebuilt slot 1 is rebuilt again when it finishes.
 */
package jp.melnozo.engine;

import android.media.MediaPlayer;
import android.os.Handler;

final class FirstTrackRestartListener implements MediaPlayer.OnCompletionListener {
  private FirstTrackRestarter restarter;

  FirstTrackRestartListener(FirstTrackRestarter firstTrackRestarter) {
    restarter = firstTrackRestarter;
  }

  @Override
  public final void onCompletion(MediaPlayer mp) {
    (new Handler()).postDelayed(restarter.bgmPlayer.restartFirst, 1000L);
  }
}
