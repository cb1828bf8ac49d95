/*
 * Plays background music as an intro track followed by an endlessly repeating loop track, using
 * three MediaPlayer slots chained with setNextMediaPlayer. play builds the chain 0→1→2 under lock.
 * When slot 1 or 2 finishes, a listener posts a restarter that rebuilds the finished player and
 * chains it after the one now playing, so slots 1 and 2 take turns. Playback only starts while
 * stopped is false, which resumePlayback sets; pausePlayback and stop2 release every slot. The
 * restarter classes read players, lock, volume, nextPath and stopped directly.
 */
package jp.melnozo.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.io.IOException;

import jp.melnozo.graphics2.ResourceHelper;

/**
 * フェーダー付きBGMプレーヤー
 */
public final class BgmPlayer {
  /**
   * Slot 0 holds the intro, and slots 1 and 2 hold two copies of the loop track; apart from the
   * null test in fade, the slots are read and written under lock.
   */
  protected MediaPlayer[] players;
  /**
   * Prebuilt tasks, one per loop slot, that the completion listeners post after each track ends.
   */
  final Runnable restartFirst;
  final Runnable restartSecond;
  /**
   * Volume removed per unit of delta by fade; set by startFade.
   */
  private float fadeStep;
  private float fadeVolume;
  protected float volume;
  /**
   * When set, play, stop2 and fade return early, and pausePlayback skips its release step, so
   * players already running when mute is turned on keep playing.
   */
  private boolean muted;
  /**
   * Set by suspendPlayback; the next pausePlayback and the next resumePlayback then do nothing,
   * and that resumePlayback clears it.
   */
  private boolean suspended;
  final Object lock;
  /**
   * Asset names kept so resumePlayback can start the same music again; empty means there is
   * nothing to resume.
   */
  private StringBuffer currentPath;
  StringBuffer nextPath;
  /**
   * True from construction until resumePlayback; while true, play only records the paths and the
   * restarters do nothing.
   */
  boolean stopped;

  public BgmPlayer(Context context, boolean mute, float volume) {
    players = new MediaPlayer[3];
    currentPath = new StringBuffer();
    nextPath = new StringBuffer();
    lock = new Object();
    restartFirst = new FirstTrackRestarter(this);
    restartSecond = new SecondTrackRestarter(this);
    stopped = true;
    muted = mute;
    this.volume = volume;
  }

  /**
   * ボリューム比率を設定します。0.0(無音)～1.0(最大)
   * ボリュームが0以下になったら、BGMプレーヤーは停止します。
   */
  public final void setVolume2(float vol) {
    volume = vol;

    // A zero or negative volume goes through stop2, which also empties both paths, so a later
    // resumePlayback will not restart the music.
    if (volume <= 0f) {
      stop2();
      return;
    }

    // The new volume reaches every existing slot, including the idle loop copy, so the next track
    // to start already has it.
    synchronized (lock) {
      if (players[0] != null) {
        players[0].setVolume(volume, volume);
      }

      if (players[1] != null) {
        players[1].setVolume(volume, volume);
      }

      if (players[2] != null) {
        players[2].setVolume(volume, volume);
      }
    }
  }

  /**
   * フェードアウトを伴ったストップを発動させます。
   * fade()メソッドを呼び出すたびに、フェード処理が加わります。
   * @param duration ミリ秒 (現在のボリュームからゼロまでの時間を指定する)
   */
  public final void startFade(long duration) {
    // Emptying the paths keeps resumePlayback from restarting music that is being faded out.
    currentPath.setLength(0);
    nextPath.setLength(0);
    // fadeStep is volume per 1000 ms of duration: volume 1.0 and duration 2000 give 0.5, so
    // fade(0.1) removes 0.05 per call and reaches zero after 20 calls.
    fadeStep = 1000 * volume / duration;
    fadeVolume = volume;
  }

  /**
   * 指定のファイル名でBGMの再生を開始します。
   * @param resourceFile アセット内のファイル名
   */
  public final void play(String resourceFile, String nextResourceFile) {
    if (muted) {
      return;
    }

    // Any current chain is released first, and stop2 empties the paths, so they are written only
    // after it.
    stop2();
    currentPath.setLength(0);
    currentPath.append(resourceFile);
    nextPath.setLength(0);
    nextPath.append(nextResourceFile);

    // While stopped, only the paths are kept; resumePlayback later calls play again with them.
    if (stopped) {
      return;
    }

    synchronized (lock) {
      try {
        AssetManager am = ResourceHelper.getAssets();
        players[0] = new MediaPlayer();
        AssetFileDescriptor afd = am.openFd(currentPath.toString());

        players[0].setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        players[0].prepare();
        players[0].setLooping(false);
        players[0].setVolume(volume, volume);
        players[0].seekTo(0);
        // Slots 1 and 2 are loaded from the same descriptor, giving two copies of the loop track
        // so one can be rebuilt while the other plays.
        players[1] = new MediaPlayer();
        AssetFileDescriptor afd2 = am.openFd(nextPath.toString());

        players[1].setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
        players[1].prepare();
        players[1].setLooping(false);
        players[1].setVolume(volume, volume);
        players[1].seekTo(0);
        // Each loop slot's listener schedules a rebuild of that slot one second after it
        // completes.
        players[1].setOnCompletionListener(new FirstTrackListener(this));
        players[2] = new MediaPlayer();

        players[2].setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
        players[2].prepare();
        players[2].setLooping(false);
        players[2].setVolume(volume, volume);
        players[2].seekTo(0);
        players[2].setOnCompletionListener(new SecondTrackListener(this));
        // Only slot 0 is started; the other slots follow through the next-player chain.
        players[0].setNextMediaPlayer(players[1]);
        players[1].setNextMediaPlayer(players[2]);
        players[0].start();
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

  /**
   * 消音を設定します。trueのときは無音になります。
   * @param mute 消音ならtrue
   */
  public final void setMuted(boolean mute) {
    muted = mute;
  }

  /**
   * 消音が設定されているか否かを返します。
   */
  public final boolean isMuted() {
    return muted;
  }

  /**
   * BGMプレーヤーを停止します。
   */
  public final void stop2() {
    if (muted) {
      return;
    }

    currentPath.setLength(0);
    nextPath.setLength(0);

    synchronized (lock) {
      try {
        // Each slot is stopped if playing, released and nulled, so a restarter that runs later
        // finds null slots and returns.
        if (players[1] != null) {
          if (players[1].isPlaying()) {
            players[1].stop();
          }

          players[1].release();
          players[1] = null;
        }

        if (players[2] != null) {
          if (players[2].isPlaying()) {
            players[2].stop();
          }

          players[2].release();
          players[2] = null;
        }

        if (players[0] != null) {
          if (players[0].isPlaying()) {
            players[0].stop();
          }

          players[0].release();
          players[0] = null;
        }
      }
      catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * フェードアウトを適用します。
   */
  public final boolean fade(float delta) {
    // Returns true when there is nothing left to fade: muted, no slot in use, or the volume has
    // just reached zero and stop2 released the chain.
    boolean finished = true;

    if (!muted) {
      if (players[0] != null || players[1] != null || players[2] != null) {
        // delta scales fadeStep, so larger steps per call fade faster.
        fadeVolume -= fadeStep * delta;

        if (fadeVolume <= 0) {
          stop2();
        }
        else {
          synchronized (lock) {
            // Only slots that are playing take the reduced volume.
            if (players[0] != null && players[0].isPlaying()) {
              players[0].setVolume(fadeVolume, fadeVolume);
            }

            if (players[1] != null && players[1].isPlaying()) {
              players[1].setVolume(fadeVolume, fadeVolume);
            }

            if (players[2] != null && players[2].isPlaying()) {
              players[2].setVolume(fadeVolume, fadeVolume);
            }

            finished = false;
          }
        }
      }
    }

    return finished;
  }

  /**
   * Marks the next pause/resume pair to be skipped, so music continues through it.
   */
  public final void suspendPlayback() {
    suspended = true;
  }

  /**
   * BGMの再生をポーズします。
   */
  public final void pausePlayback() {
    if (suspended) {
      return;
    }

    // stopped is set even when muted, so play stays inert until resumePlayback.
    stopped = true;

    if (muted) {
      return;
    }

    // Unlike stop2, this keeps the paths, so resumePlayback can start the same music again.
    synchronized (lock) {
      try {
        if (players[1] != null) {
          if (players[1].isPlaying()) {
            players[1].stop();
          }

          players[1].release();
          players[1] = null;
        }

        if (players[2] != null) {
          if (players[2].isPlaying()) {
            players[2].stop();
          }

          players[2].release();
          players[2] = null;
        }

        if (players[0] != null) {
          if (players[0].isPlaying()) {
            players[0].stop();
          }

          players[0].release();
          players[0] = null;
        }
      }
      catch (IllegalStateException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * BGMの再生をポーズから復帰します。
   */
  public final void resumePlayback() {
    // A resume that follows a skipped pause only clears the flag.
    if (suspended) {
      suspended = false;
      return;
    }

    stopped = false;

    // Nothing restarts when muted, or when stop2, setVolume2 or startFade emptied the paths.
    if (muted || currentPath.length() <= 0 || nextPath.length() <= 0) {
      return;
    }

    // play starts again from the intro track, not from the position where pausePlayback stopped.
    play(currentPath.toString(), nextPath.toString());
  }
}
