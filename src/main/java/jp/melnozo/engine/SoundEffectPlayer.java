/*
 * Plays short sound effects through a SoundPool, with sound ids kept by asset path in soundIds and
 * by resource id in resourceIds. The pool is released on pause, and reloadAll rebuilds it and
 * reloads every sound named in the maps, so the maps outlive the pool. setVolume and setMuted
 * affect only later play calls.
 */
package jp.melnozo.engine;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.melnozo.graphics2.ResourceHelper;

/**
 * 効果音プレーヤーです。リソースIDとアセットパス両用です。<br>
 * soundIds -> Hashtable<String, Integer> で音声ファイルパスを管理しています。<br>
 */
public final class SoundEffectPlayer {
  /**
   * Asset path to SoundPool sound id; filled by loadSound.
   */
  private Map soundIds;
  /**
   * Resource id to sound id; reloadAll reloads these with load(context, resId, 1).
   */
  private Map resourceIds;
  private Context context;
  private SoundPool soundPool;
  /**
   * Left and right volume for every play call, from 0 to 1.
   */
  private float volume;
  private boolean muted;
  private int maxStreams;

  public SoundEffectPlayer(Context c, int maxStreams, boolean mute, float volume) {
    soundIds = new Hashtable();
    resourceIds = new Hashtable();
    context = c;
    this.maxStreams = 20;
    muted = mute;
    this.volume = volume;
    createSoundPool();
  }

  /**
   * SDKバージョンに応じてSoundPoolを生成します。
   */
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private void createSoundPool() {
    // Before Lollipop the constructor takes the music stream type; later versions describe the
    // same use with AudioAttributes.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 100);
    }
    else {
      AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
      AudioAttributes audioAttributes =
          attributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
              .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
              .build();
      SoundPool.Builder soundPoolBuilder = new SoundPool.Builder();
      soundPool =
          soundPoolBuilder.setAudioAttributes(audioAttributes).setMaxStreams(maxStreams).build();
    }
  }

  /**
   * 解放済みのSoundPoolを作り直し、サウンドを再ロードします。
   */
  public final void reloadAll() {
    // Does nothing while a pool exists, so a call without a preceding release loads nothing twice.
    if (soundPool == null) {
      createSoundPool();
      // keySet is a view of the map, so its keys are copied before clear empties it.
      List backupKeys = new ArrayList();

      for (Object key : resourceIds.keySet()) {
        backupKeys.add(key);
      }

      resourceIds.clear();
      Iterator iterator = backupKeys.iterator();

      while (iterator.hasNext()) {
        int resId = ((Integer)iterator.next()).intValue();
        int soundId = soundPool.load(context, resId, 1);
        // Ids from the new pool replace the old ones under the same keys.
        resourceIds.put(resId, soundId);
      }

      backupKeys = new ArrayList();

      for (Object key : soundIds.keySet()) {
        backupKeys.add(key);
      }

      soundIds.clear();
      iterator = backupKeys.iterator();

      while (iterator.hasNext()) {
        String fileName = (String)iterator.next();
        // loadSound puts the new id back under the same path.
        loadSound(fileName);
      }
    }
  }

  /**
   * 効果音プレーヤーのボリュームを設定します。<br>
   * @param vol 効果音プレーヤーのボリューム（0～1）
   */
  public final void setVolume(float vol) {
    volume = vol;
  }

  /**
   * アセット内のサウンドファイルをロードします。
   * @param filename アセット内のファイル名
   */
  public final void loadSound(String filename) {
    // Needs a live pool: between release and reloadAll, soundPool is null and load throws
    // NullPointerException.
    AssetManager am = ResourceHelper.getAssets();

    try {
      AssetFileDescriptor afd = am.openFd(filename);
      int soundId = soundPool.load(afd, 1);
      soundIds.put(filename, soundId);
    }
    catch (IOException e) {
      // A missing asset is reported here and its path is not recorded, so play ignores it.
      e.printStackTrace();
    }
  }

  /**
   * サウンドファイルの再生停止をトグルします。<br>
   * false→再生可能<br>
   * true→無音再生<br>
   */
  public final void setMuted(boolean mute) {
    muted = mute;
  }

  /**
   * SoundPoolを解放します。
   */
  public final void release() {
    if (soundPool != null) {
      soundPool.release();
      // Nulling the pool is what makes reloadAll rebuild it.
      soundPool = null;
    }
  }

  /**
   * 音声ファイルをあらかじめ読み込んだ状態で、
   * ファイルパスを入力してファイルを再生します。
   * @param filePath 事前にロードした音声ファイルのパス
   */
  public final void play(String filePath) {
    // Ignored silently when muted, when the path was never loaded, or when the pool has been
    // released.
    if (!muted && soundIds.containsKey(filePath) && soundPool != null) {
      // The same volume goes to both channels, with priority 1, loop count 0 (plays once) and rate
      // 1.0 (normal speed).
      soundPool.play(((Integer)soundIds.get(filePath)).intValue(), volume, volume, 1, 0, 1.0F);
    }
  }
}
