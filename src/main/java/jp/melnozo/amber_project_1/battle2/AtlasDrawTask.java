/*
 * Runnable that SpriteManager.addSprite queues on the GL thread; it rebuilds and uploads the
 * adventurer atlas through uploadAtlas.
 */
package jp.melnozo.amber_project_1.battle2;

final class AtlasDrawTask implements Runnable {
   private SpriteManager manager;
   private jp.melnozo.graphics.TextureManager target;

   AtlasDrawTask(SpriteManager manager, jp.melnozo.graphics.TextureManager target) {
      this.manager = manager;
      this.target = target;
   }

   @Override
   public final void run() {
      this.manager.uploadAtlas(this.target);
   }
}
