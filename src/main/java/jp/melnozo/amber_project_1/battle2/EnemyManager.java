/*
 * Keeps the enemy units of a battle, lays their images out in a shared enemy atlas and draws them
 * through one sprite batch. addEnemies must run first: it appends the units, loads the atlas
 * texture, builds the batch, places each unit in the alive or defeated row and queues an
 * EnemyRedrawTask to paint the atlas on the GL thread. renderEnemies then draws defeated units
 * before alive ones each frame. releaseEnemies or releaseBuffer dispose the batch and unload the
 * texture.
 */
package jp.melnozo.amber_project_1.battle2;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.R;

public final class EnemyManager {
   List enemies = new ArrayList();
   private jp.melnozo.graphics.SpriteBatch vertexBuffer;

   public final List getEnemies() {
      return this.enemies;
   }

   /**
    * Makes two passes over the same list so that every defeated unit is drawn before any alive
    * unit within one batch; it needs the batch that addEnemies creates.
    */
   public final void renderEnemies(GL10 gl, jp.melnozo.graphics.TextureManager textures) {
      textures.bindTexture(gl, R.drawable.atlas_enemy_body);
      this.vertexBuffer.begin();
      Iterator iterator = this.enemies.iterator();

      EnemyUnit enemy;
      while(iterator.hasNext()) {
         enemy = (EnemyUnit)iterator.next();
         if(!enemy.isAlive()) {
            enemy.drawDefeated(this.vertexBuffer);
         }
      }

      Iterator aliveIterator = this.enemies.iterator();

      while(aliveIterator.hasNext()) {
         enemy = (EnemyUnit)aliveIterator.next();
         if(enemy.isAlive()) {
            enemy.drawAlive(this.vertexBuffer);
         }
      }

      this.vertexBuffer.end(gl);
      jp.melnozo.graphics.TextureManager.disableTexture(gl);
   }

   /**
    * Unlike releaseBuffer, this also empties the enemy list, so a later addEnemies starts with no
    * units.
    */
   public final void releaseEnemies(jp.melnozo.graphics.TextureManager textures) {
      textures.unloadResource(R.drawable.atlas_enemy_body);
      if(this.vertexBuffer != null) {
         this.vertexBuffer.dispose();
         this.vertexBuffer = null;
      }

      this.enemies.clear();
   }

   public final void addEnemies(jp.melnozo.graphics.TextureManager textures, GLSurfaceView view, EnemyUnit[] units) {
      int length = units.length;

      EnemyUnit enemy;
      for(int index = 0; index < length; ++index) {
         enemy = units[index];
         this.enemies.add(enemy);
      }

      textures.loadResource(R.drawable.atlas_enemy_body);
      // Capacity counts every unit now in the list, including ones added by earlier calls, plus
      // one.
      this.vertexBuffer = new jp.melnozo.graphics.SpriteBatch(1 + this.enemies.size(), true, true);
      // Alive units are packed along the row at y=4, the others along the row at y=516.
      float defeatedX = 4.0F;
      float aliveX = 4.0F;
      Iterator iterator = this.enemies.iterator();

      while(iterator.hasNext()) {
         enemy = (EnemyUnit)iterator.next();
         if(enemy.isAlive()) {
            // The value setPosition returns becomes the x where the next unit in the same row
            // starts.
            float nextAliveX = enemy.setPosition(aliveX, 4.0F);
            aliveX = nextAliveX;
         } else {
            float nextDefeatedX = enemy.setPosition(defeatedX, 516.0F);
            defeatedX = nextDefeatedX;
         }

         enemy.determinePosition();
      }

      // Queued only after every unit has been placed, because the task draws each body at the
      // coordinates the unit reports.
      view.queueEvent(new EnemyRedrawTask(this, textures));
   }

   public final void releaseBuffer(jp.melnozo.graphics.TextureManager textures) {
      if(this.vertexBuffer != null) {
         this.vertexBuffer.dispose();
         this.vertexBuffer = null;
      }

      textures.unloadResource(R.drawable.atlas_enemy_body);
   }
}
