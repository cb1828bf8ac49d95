/*
 * Rebuilds loop slot 1 after it has finished, while slot 2 is playing, and chains it after slot 2
 * so the loop track keeps repeating. It holds the owner's lock throughout. It does nothing once
 * stopped is set, or once stop2 or pausePlayback has nulled either loop slot.
 */
package jp.melnozo.engine;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.melnozo.graphics2.ResourceHelper;

final class FirstTrackRestarter implements Runnable {
  final BgmPlayer bgmPlayer;

  FirstTrackRestarter(BgmPlayer bgm) {
    bgmPlayer = bgm;
  }

  @Override
  public final void run() {
    if (!bgmPlayer.stopped) {
      synchronized (bgmPlayer.lock) {
        try {
          if (bgmPlayer.players[1] != null && bgmPlayer.players[2] != null) {
            // Slot 2's link to the old slot 1 is cut before that player is released.
            bgmPlayer.players[2].setNextMediaPlayer(null);
            bgmPlayer.players[1].release();
            bgmPlayer.players[1] = null;
            AssetManager am = ResourceHelper.getAssets();
            AssetFileDescriptor afd2 = am.openFd(bgmPlayer.nextPath.toString());
            bgmPlayer.players[1] = new MediaPlayer();
            bgmPlayer.players[1].setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
            bgmPlayer.players[1].prepare();
            bgmPlayer.players[1].setLooping(false);
            bgmPlayer.players[1].setVolume(bgmPlayer.volume, bgmPlayer.volume);
            bgmPlayer.players[1].seekTo(0);
            // The new player gets a restart listener, so its own completion repeats this rebuild.
            bgmPlayer.players[1].setOnCompletionListener(new FirstTrackRestartListener(this));
            // Relinking makes the new slot 1 start when slot 2 finishes.
            bgmPlayer.players[2].setNextMediaPlayer(bgmPlayer.players[1]);
          }
        }
        catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        catch (IllegalStateException e) {
          e.printStackTrace();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
