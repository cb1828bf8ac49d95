/*
 * Paints every enemy's body image onto a 1024 by 1024 bitmap and copies it into the already loaded
 * enemy atlas texture. Each image comes from the asset file named from the unit's getMaxHp2 value
 * and is drawn at the coordinates getSize returns. The task uses GlContext.gl directly, which is
 * why EnemyManager queues it on the view's GL thread.
 */
package jp.melnozo.amber_project_1.battle2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;

import com.common.util.GlContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.amber_project_1.R;

final class EnemyRedrawTask implements Runnable {
   private jp.melnozo.graphics.TextureManager renderer;
   private EnemyManager manager;

   EnemyRedrawTask(EnemyManager manager, jp.melnozo.graphics.TextureManager renderer) {
      this.manager = manager;
      this.renderer = renderer;
   }

   @Override
   public final void run() {
      Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
      Bitmap atlas = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(atlas);
      Iterator iterator = this.manager.enemies.iterator();

      while(iterator.hasNext()) {
         EnemyUnit enemy = (EnemyUnit)iterator.next();
         InputStream stream = null;

         // An asset that fails to open or read is logged and skipped, which leaves that unit's
         // area of the freshly created bitmap transparent.
         try {
            stream = jp.melnozo.graphics2.ResourceHelper.openAsset("creature/eb_" + enemy.getMaxHp2() + ".png");
            Bitmap body = BitmapFactory.decodeStream(stream);
            float[] position = enemy.getSize();
            canvas.drawBitmap(body, position[0], position[1], paint);
            body.recycle();
         } catch (IOException e) {
            e.printStackTrace();
         } finally {
            if(stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }

      GL10 gl = GlContext.gl;
      gl.glBindTexture(GL10.GL_TEXTURE_2D, this.renderer.getTextureId(R.drawable.atlas_enemy_body));
      // texSubImage2D writes into the existing texture from its origin rather than creating one,
      // so the loadResource call in addEnemies has to run first.
      GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, atlas);
      gl.glDisable(GL10.GL_TEXTURE_2D);
      atlas.recycle();
   }
}
