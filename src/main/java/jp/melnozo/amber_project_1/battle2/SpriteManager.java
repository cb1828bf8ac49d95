/*
 * Owns the party members shown in battle and keeps them in the order of their value 1001, a slot
 * number starting at 1. Members are drawn through one sprite batch from the adventurer atlas,
 * which is rebuilt with each member's icon. A change to membership or order renumbers slots where
 * needed, saves the list through GameDataStore and queues an atlas task on the GLSurfaceView.
 * applyStatus toggles value 1000 between 1 and 2, and refreshStates resets it to 1 when no state-0
 * member holds 1. Blocks that edit, draw or rasterize the list lock it, because uploadAtlas runs
 * from queued GL tasks.
 */
package jp.melnozo.amber_project_1.battle2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.common.util.GlContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;

public final class SpriteManager {
   private jp.melnozo.graphics.SpriteBatch batch;
   private List sprites = new ArrayList();
   private boolean enabled = true;
   private GameSession selected;

   /**
    * Uses GlContext.gl for the upload, so the editing methods queue it on the GL thread instead of
    * calling it themselves.
    */
   final void uploadAtlas(jp.melnozo.graphics.TextureManager textures) {
      Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
      Bitmap base = jp.melnozo.graphics2.ResourceHelper.loadBitmap(R.drawable.atlas_adventurer);
      Bitmap atlas = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(atlas);
      canvas.drawBitmap(base, 0.0F, 0.0F, paint);
      synchronized(this.sprites) {
         Iterator iterator = this.sprites.iterator();

         // Each member's icon goes into its own 68px slot along the top of the atlas.
         while(iterator.hasNext()) {
            GameSession sprite = (GameSession)iterator.next();
            // The slot is value 1001 minus one, so a member with 1001 = 3 lands at x = 2 * 68 + 4
            // = 140.
            int slot = sprite.getValue(1001) - 1;
            byte[] data = sprite.getData();
            Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);
            canvas.drawBitmap(icon, slot * 68.0F + 4.0F, 4.0F, paint);
            icon.recycle();
         }
      }

      base.recycle();
      GL10 gl = GlContext.gl;
      // texSubImage2D overwrites the texture loaded by initBuffer from its origin, so initBuffer
      // has to run first.
      gl.glBindTexture(GL10.GL_TEXTURE_2D, textures.getTextureId(R.drawable.atlas_adventurer));
      GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, atlas);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      atlas.recycle();
   }

   // When no member in state 0 has value 1000 set to 1, all members get it set to 1.
   private void refreshStates() {
      // Takes no lock itself; its only callers, applyStatus and removeSprite, call it inside their
      // synchronized blocks.
      boolean noneActive = true;
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         GameSession sprite = (GameSession)iterator.next();
         if(sprite.isState(0) && sprite.isAlive()) {
            noneActive = false;
            break;
         }
      }

      if(noneActive) {
         Iterator resetIterator = this.sprites.iterator();

         while(resetIterator.hasNext()) {
            ((GameSession)resetIterator.next()).putValue(1000, 1);
         }
      }

   }

   public final int getCount() {
      return this.sprites.size();
   }

   // Toggles value 1000 between 1 and 2 for the member with the given id; -1 if there is none.
   public final int applyStatus(GameDataStore store, int id) {
      // Stays -1 when no member has the id, but refreshStates and the save still run.
      int status = -1;
      synchronized(this.sprites) {
         Iterator iterator = this.sprites.iterator();

         while(true) {
            if(iterator.hasNext()) {
               GameSession sprite = (GameSession)iterator.next();
               if(sprite.getId() != id) {
                  continue;
               }

               // Example: a member holding 1 becomes 2. If that leaves no state-0 member holding
               // 1, refreshStates sets everyone, this member included, back to 1, and the method
               // still returns 2.
               if(sprite.isAlive()) {
                  status = 2;
               } else {
                  status = 1;
               }

               sprite.putValue(1000, status);
            }

            // Reached both after the first match and when the list runs out, so only the first
            // member with the id is changed.
            this.refreshStates();
            break;
         }
      }

      store.saveItemList(this.sprites);
      return status;
   }

   /**
    * Returns the first member with the id, or null, and reads the list without taking its lock.
    */
   public final GameSession findSprite(int id) {
      Iterator iterator = this.sprites.iterator();

      GameSession sprite;
      do {
         if(!iterator.hasNext()) {
            sprite = null;
            break;
         }

         sprite = (GameSession)iterator.next();
      } while(sprite.getId() != id);

      return sprite;
   }

   public final void applyScale(float scale) {
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         ((GameSession)iterator.next()).setScale(scale);
      }

   }

   public final void renderAll(GL10 gl, jp.melnozo.graphics.TextureManager textures) {
      // Nothing is drawn after disable(); otherwise the batch from initBuffer must exist.
      if(this.enabled) {
         textures.bindTexture(gl, R.drawable.atlas_adventurer);
         this.batch.begin();
         synchronized(this.sprites) {
            Iterator iterator = this.sprites.iterator();

            while(iterator.hasNext()) {
               GameSession sprite = (GameSession)iterator.next();
               sprite.render(this.batch);
            }
         }

         this.batch.end(gl);
         jp.melnozo.graphics.TextureManager.disableTexture(gl);
      }

   }

   public final void addSprite(GameDataStore store, jp.melnozo.graphics.TextureManager textures, GLSurfaceView view, int id) {
      GameSession sprite = store.loadItem(id);
      // The slot comes from the size before adding, so the new member always goes last; a third
      // member gets 1001 = 3.
      sprite.putValue(1001, 1 + this.sprites.size());
      sprite.initLayout();
      synchronized(this.sprites) {
         this.sprites.add(sprite);
      }

      store.saveItemList(this.sprites);
      // Queued so that the atlas, now with the new icon, is rebuilt on the GL thread.
      view.queueEvent(new AtlasDrawTask(this, textures));
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         ((GameSession)iterator.next()).resetBlink();
      }

   }

   /**
    * order[position] is the current list index of the member that takes slot position + 1. If the
    * array length differs from the member count, the call does nothing.
    */
   public final void reorderSprites(GameDataStore store, jp.melnozo.graphics.TextureManager textures, GLSurfaceView view, int[] order) {
      if(order.length == this.sprites.size()) {
         synchronized(this.sprites) {
            int length = order.length;

            for(int position = 0; position < length; ++position) {
               ((GameSession)this.sprites.get(order[position])).putValue(1001, 1 + position);
            }

            // Example: order {2, 0, 1} gives the member at index 2 slot 1, index 0 slot 2 and
            // index 1 slot 3, so after sorting the list reads old 2, old 0, old 1.
            Collections.sort(this.sprites, new ZOrderComparator());
            Iterator iterator = this.sprites.iterator();

            while(iterator.hasNext()) {
               ((GameSession)iterator.next()).initLayout();
            }
         }

         store.saveItemList(this.sprites);
         view.queueEvent(new AtlasRebuildTask(this, textures));
      }

   }

   /**
    * The first member that reports a hit becomes the selection; a miss leaves the earlier
    * selection in place.
    */
   public final boolean hitTest(float x, float y) {
      Iterator iterator = this.sprites.iterator();

      GameSession sprite;
      do {
         if(!iterator.hasNext()) {
            return false;
         }

         sprite = (GameSession)iterator.next();
      } while(!sprite.hitTest(x, y));

      this.selected = sprite;
      return true;
   }

   public final List getSprites() {
      return this.sprites;
   }

   public final void initBuffer(jp.melnozo.graphics.TextureManager textures) {
      textures.loadResource(R.drawable.atlas_adventurer);
      // The batch capacity is fixed at 36 and is not resized as members change.
      this.batch = new jp.melnozo.graphics.SpriteBatch(36, true, true);
   }

   public final void setSprites(jp.melnozo.graphics.TextureManager textures, GameSession[] members) {
      synchronized(this.sprites) {
         this.sprites.clear();
         // A null array leaves the list empty and returns before uploadAtlas, so the texture keeps
         // the atlas that was last uploaded.
         if(members == null) {
            return;
         }

         int length = members.length;

         for(int index = 0; index < length; ++index) {
            members[index].initLayout();
            this.sprites.add(members[index]);
         }
      }

      // Called directly, not queued, so the caller must already be on the thread that owns
      // GlContext.gl.
      this.uploadAtlas(textures);
   }

   public final void releaseBuffer(jp.melnozo.graphics.TextureManager textures) {
      if(this.batch != null) {
         this.batch.dispose();
         this.batch = null;
      }

      textures.unloadResource(R.drawable.atlas_adventurer);
   }

   public final void removeSprite(GameDataStore store, jp.melnozo.graphics.TextureManager textures, GLSurfaceView view, int id) {
      synchronized(this.sprites) {
         Iterator iterator = this.sprites.iterator();

         // Only the first member with the id is removed. An unknown id removes nothing, but the
         // slots are still renumbered.
         while(iterator.hasNext()) {
            if(((GameSession)iterator.next()).getId() == id) {
               iterator.remove();
               break;
            }
         }

         // Renumbering from 1 in list order keeps the slots contiguous; removing slot 2 of 3 turns
         // the old slot 3 into slot 2.
         int position = 1;
         Iterator renumberIterator = this.sprites.iterator();

         while(renumberIterator.hasNext()) {
            GameSession sprite = (GameSession)renumberIterator.next();
            sprite.putValue(1001, position);
            sprite.initLayout();
            ++position;
         }

         this.refreshStates();
      }

      store.saveItemList(this.sprites);
      view.queueEvent(new AtlasRefreshTask(this, textures));
   }

   /**
    * Returns null rather than an empty array when there are no members.
    */
   public final int[] getIds() {
      int size = this.sprites.size();
      int[] ids = null;
      if(size > 0) {
         int[] values = new int[size];
         int index = 0;
         Iterator iterator = this.sprites.iterator();

         while(iterator.hasNext()) {
            GameSession sprite = (GameSession)iterator.next();
            values[index] = sprite.getId();
            ++index;
         }

         ids = values;
      }

      return ids;
   }

   /**
    * Adds up value 111 over all members; an empty list gives 0.
    */
   public final int totalWidth() {
      int total = 0;
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         GameSession sprite = (GameSession)iterator.next();
         total += sprite.getValue(111);
      }

      return total;
   }

   /**
    * Adds up value 10001 from each member's values map, not from its effects.
    */
   public final int totalHeight() {
      int total = 0;
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         GameSession sprite = (GameSession)iterator.next();
         total += sprite.getValue(10001);
      }

      return total;
   }

   // Keeps effects 2 and 6 (stored in 20000 and 20001) and drops every other effect.
   public final void applyModifiers() {
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         GameSession sprite = (GameSession)iterator.next();
         int firstValue = sprite.getEffectValue(2);
         sprite.putValue(20000, firstValue);
         int secondValue = sprite.getEffectValue(6);
         sprite.putValue(20001, secondValue);
         sprite.clearEffects();
         // Only positive amounts are added back, each with low 0 and duration -1, while 20000 and
         // 20001 are overwritten even when the amount is zero.
         if(firstValue > 0) {
            sprite.addEffect(2, 0, firstValue, -1);
         }

         if(secondValue > 0) {
            sprite.addEffect(6, 0, secondValue, -1);
         }
      }
   }

   /**
    * Removes every effect and zeroes 20000 and 20001. Members in state 1 also run applySkill(1)
    * and updateGauge and are then put back in state 0 through value 100.
    */
   public final void clearModifiers() {
      Iterator iterator = this.sprites.iterator();

      while(iterator.hasNext()) {
         GameSession sprite = (GameSession)iterator.next();
         sprite.clearEffects();
         sprite.putValue(20000, 0);
         sprite.putValue(20001, 0);
         if(sprite.isState(1)) {
            sprite.applySkill(1);
            sprite.updateGauge();
            sprite.putValue(100, 0);
         }
      }
   }

   public final void clearSelection() {
      this.selected = null;
   }

   public final GameSession getSelected() {
      return this.selected;
   }

   /**
    * enable and disable only gate renderAll and leave the list and atlas untouched.
    */
   public final void enable() {
      this.enabled = true;
   }

   public final void disable() {
      this.enabled = false;
   }
}
