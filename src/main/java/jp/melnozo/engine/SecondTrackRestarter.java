/*
 * Rebuilds loop slot 2 after it has finished, while slot 1 is playing, and chains it after slot 1
 * so the loop track keeps repeating. It holds the owner's lock throughout. It does nothing once
 * stopped is set, or once stop2 or pausePlayback has nulled either loop slot.
 */
package jp.melnozo.engine;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.melnozo.graphics2.ResourceHelper;

final class SecondTrackRestarter implements Runnable {
  final BgmPlayer bgmPlayer;

  SecondTrackRestarter(BgmPlayer bgm) {
    bgmPlayer = bgm;
  }

  @Override
  public final void run() {
    if (!bgmPlayer.stopped) {
      synchronized (bgmPlayer.lock) {
        try {
          if (bgmPlayer.players[1] != null && bgmPlayer.players[2] != null) {
            // Slot 1's link to the old slot 2 is cut before that player is released.
            bgmPlayer.players[1].setNextMediaPlayer(null);
            bgmPlayer.players[2].release();
            bgmPlayer.players[2] = null;
            AssetManager am = ResourceHelper.getAssets();
            AssetFileDescriptor afd2 = am.openFd(bgmPlayer.nextPath.toString());
            bgmPlayer.players[2] = new MediaPlayer();
            bgmPlayer.players[2].setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
            bgmPlayer.players[2].prepare();
            bgmPlayer.players[2].setLooping(false);
            bgmPlayer.players[2].setVolume(bgmPlayer.volume, bgmPlayer.volume);
            bgmPlayer.players[2].seekTo(0);
            // The new player gets a restart listener, so its own completion repeats this rebuild.
            bgmPlayer.players[2].setOnCompletionListener(new SecondTrackRestartListener(this));
            // Relinking makes the new slot 2 start when slot 1 finishes.
            bgmPlayer.players[1].setNextMediaPlayer(bgmPlayer.players[2]);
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
