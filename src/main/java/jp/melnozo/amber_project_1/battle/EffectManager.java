/*
 * Keeps an ordered list of ScoreDisplay entries and drives them as a group. Each add method
 * creates one entry, configures it with a different show call, and stores it. draw renders every
 * entry in list order under one texture binding. isFinished advances every entry and reports when
 * all are done, and clear releases and empties the list.
 */
package jp.melnozo.amber_project_1.battle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.graphics.TextureManager;

public final class EffectManager
{
  /**
   * Raw list whose elements are always ScoreDisplay, because every adder inserts that type; the
   * casts in clear, draw and isFinished depend on this.
   */
  private List particles = new ArrayList();

  public final void addBurst(int paramInt, float[] paramArrayOfFloat, float paramFloat, boolean paramBoolean)
  {
    ScoreDisplay localScoreDisplay = new ScoreDisplay();
    localScoreDisplay.showNumberVariantOne(paramInt, paramArrayOfFloat, paramFloat, paramBoolean);
    this.particles.add(localScoreDisplay);
  }

  public final void addParticle(float[] paramArrayOfFloat, float paramFloat, boolean paramBoolean)
  {
    ScoreDisplay localScoreDisplay = new ScoreDisplay();
    localScoreDisplay.showLabel(paramArrayOfFloat, paramFloat, paramBoolean);
    this.particles.add(localScoreDisplay);
  }

  public final void addSprite(int paramInt, float[] paramArrayOfFloat, float paramFloat, boolean paramBoolean)
  {
    ScoreDisplay localScoreDisplay = new ScoreDisplay();
    localScoreDisplay.showNumber(paramInt, paramArrayOfFloat, paramFloat, paramBoolean);
    this.particles.add(localScoreDisplay);
  }

  public final void addTrail(int paramInt, float[] paramArrayOfFloat, float paramFloat, boolean paramBoolean)
  {
    ScoreDisplay localScoreDisplay = new ScoreDisplay();
    localScoreDisplay.showNumberVariantTwo(paramInt, paramArrayOfFloat, paramFloat, paramBoolean);
    this.particles.add(localScoreDisplay);
  }

  public final void clear()
  {
    Iterator localIterator = this.particles.iterator();
    while (localIterator.hasNext())
      ((ScoreDisplay)localIterator.next()).release();
    // release runs on each entry before the list drops its references.
    this.particles.clear();
  }

  public final void draw(GL10 paramGL10, TextureManager paramTextureManager)
  {
    // The atlas is bound once for the whole pass, so every entry draws from that texture;
    // disabling it afterwards leaves texturing off for whatever draws next.
    paramTextureManager.bindTexture(paramGL10, R.drawable.atlas_damage);
    Iterator localIterator = this.particles.iterator();
    while (localIterator.hasNext())
      ((ScoreDisplay)localIterator.next()).draw(paramGL10);
    TextureManager.disableTexture(paramGL10);
  }

  // Updates every entry; true only when all of them report finished.
  public final boolean isFinished(float paramFloat)
  {
    boolean bool = true;
    Iterator localIterator = this.particles.iterator();
    while (localIterator.hasNext())
      bool = (((ScoreDisplay)localIterator.next()).update(paramFloat)) && (bool);
    return bool;
  }

  public final void prependSprite(int paramInt, float[] paramArrayOfFloat, float paramFloat, boolean paramBoolean)
  {
    ScoreDisplay localScoreDisplay = new ScoreDisplay();
    localScoreDisplay.showMessage(paramInt, paramArrayOfFloat, paramFloat, paramBoolean);
    // Inserting at index 0 makes this entry first in the list, so draw renders it before all
    // existing entries.
    this.particles.add(0, localScoreDisplay);
  }
}
