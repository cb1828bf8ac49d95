/*
 * Keeps a grid map as five int layers (vertical walls, horizontal walls, floors, decorations,
 * objects) and draws a 21 by 21 cell window of it from one texture atlas through a SpriteBatch,
 * with a blinking cursor at the window centre. The constructor loads the atlas, and initialize
 * must run next to create the batch and the layers, each cell set to -1 for empty. setTile,
 * loadTiles and fillAt fill the layers, and fillAt also sets the window origin and cursor
 * direction that draw reads. update drives the blink, release frees the batch and atlas, and
 * toBytes writes the layers in the same order loadTiles reads them.
 */
package jp.melnozo.amber_project_1.corner;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.melnozo.graphics.SpriteBatch;
import jp.melnozo.graphics.TextureManager;
import jp.melnozo.graphics.TextureRegion;
import jp.melnozo.amber_project_1.R;

public final class TileMapRenderer {

	private SpriteBatch batch;
	
	private int width;
	private int height;
	private int originX;
	private int originY;
	private int direction;
	
	/**
	 * Vertical walls get width + 1 columns and horizontal walls height + 1 rows, because a row of
	 * n cells has n + 1 edges.
	 */
	private int[][] verticalWalls;
	private int[][] horizontalWalls;
	private int[][] floors;
	private int[][] decorations;
	private int[][] objects;
	
	private boolean blinkOn;
	private boolean animating;
	
	private float blinkTimer;
	private float drawX;
	private float drawY;
	
	private final TextureRegion[] regions = {
			new TextureRegion(0.015625f, 0.015625f, 0.125f, 0.125f), // index 0...back-ground
			new TextureRegion(0.171875f, 0.015625f, 0.125f, 0.125f), // index 1...floor
			new TextureRegion(0.015625f, 0.1796875f, 0.125f, 0.140625f), // index 2...vertical wall
			new TextureRegion(0.171875f, 0.1796875f, 0.125f, 0.140625f), // index 3...vertical wall
			new TextureRegion(0.0078125f, 0.359375f, 0.140625f, 0.125f), // index 4...horizontal wall
			new TextureRegion(0.1640625f, 0.359375f, 0.140625f, 0.125f), // index 5...horizontal wall
			new TextureRegion(0.3203125f, 0.359375f, 0.140625f, 0.125f), // index 6...horizontal wall
			new TextureRegion(0.4765625f, 0.359375f, 0.140625f, 0.125f), // index 7...horizontal wall
			new TextureRegion(0.328125f, 0.1796875f, 0.125f, 0.140625f), // index 8...vertical wall
			new TextureRegion(0.484375f, 0.1796875f, 0.125f, 0.140625f), // index 9...vertical wall
			new TextureRegion(0.328125f, 0.015625f, 0.125f, 0.125f), // index 10...object
			new TextureRegion(0.484375f, 0.015625f, 0.125f, 0.125f), // index 11...object
			new TextureRegion(0.640625f, 0.015625f, 0.125f, 0.125f), // index 12...object
			new TextureRegion(0.015625f, 0.53125f, 0.125f, 0.125f) // index 13...cursor
	};
	
	// コンストラクタ
	public TileMapRenderer(TextureManager manager) {
		manager.loadResource(R.drawable.atlas_map_tip);
	}
	
	// 更新処理
	public final void update(float delta) {
		
		// The timer subtracts 0.6 instead of resetting, so the leftover carries over: 0.5 plus a
		// delta of 0.2 gives 0.7, toggles, and keeps 0.1. A single delta of 1.2 or more still
		// toggles only once.
		if (animating) {
			blinkTimer += delta;
			if (blinkTimer >= 0.6f) {
				blinkTimer -= 0.6f;
				blinkOn = !blinkOn;
			}
		}
	}
	
	// マップの初期化
	public final void initialize(int capacity, int width, int height) {
		// The layers are null until this runs, so every other layer method must come after it.
		batch = new SpriteBatch(capacity, false, true);
		this.width = width;
		this.height = height;
		
		// For width 3 and height 2, vertical walls are 2 by 4, horizontal walls 3 by 3 and the
		// other three layers 2 by 3, which is 35 ints in all.
		verticalWalls = new int[this.height][this.width + 1];
		horizontalWalls = new int[this.height + 1][this.width];
		floors = new int[this.height][this.width];
		decorations = new int[this.height][this.width];
		objects = new int[this.height][this.width];
		
		// -1 marks an empty cell. fillAt only writes cells that are still negative, and draw skips
		// -1 because no case matches it.
		for (int i = 0; i < verticalWalls.length; i++) {
			for (int j = 0; j < verticalWalls[i].length; j++) verticalWalls[i][j] = -1;
		}
		for (int i = 0; i < horizontalWalls.length; i++) {
			for (int j = 0; j < horizontalWalls[i].length; j++) horizontalWalls[i][j] = -1;
		}
		for (int i = 0; i < floors.length; i++) {
			for (int j = 0; j < floors[i].length; j++) floors[i][j] = -1;
		}
		for (int i = 0; i < decorations.length; i++) {
			for (int j = 0; j < decorations[i].length; j++) decorations[i][j] = -1;
		}
		for (int i = 0; i < objects.length; i++) {
			for (int j = 0; j < objects[i].length; j++) objects[i][j] = -1;
		}
	}
	
	/**
	 * Layers 0 to 4 are written as [y][x] and any other layer value is ignored. x may reach width
	 * only on layer 0 and y may reach height only on layer 1; other indices past the grid throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public final void setTile(int layer, int x, int y, int tile) {
		
		switch (layer) {
		case 0:
			verticalWalls[y][x] = tile; // 垂直方向の壁
			break;
		case 1:
			horizontalWalls[y][x] = tile; // 水平方向の壁
			break;
		case 2:
			floors[y][x] = tile; // 床
			break;
		case 3:
			decorations[y][x] = tile; // タイル装飾
			break;
		case 4:
			objects[y][x] = tile; // オブジェクト
			break;
		}
	}
	
	/**
	 * Sprites are sent in a fixed order: background, floors, vertical walls, horizontal walls,
	 * objects, cursor. The decorations layer is not read here.
	 */
	public final void draw(GL10 gl, TextureManager textureManager) {
		
		textureManager.bindTexture(gl, R.drawable.atlas_map_tip);
		
		// 出力を開始
		batch.begin();
		
		// バック・グラウンドを描画
		batch.draw(regions[0], 0f, 0f, 480f, 384f);
		
		// 床を描画
		for (int i = originY; i < originY + 21; i++) {
			// 縦方向の描画範囲外判定
			if (i < 0 || i >= this.height) continue;
			// The window spans 21 cells from the origin and cells outside the grid are skipped.
			// Since fillAt sets the origin to x - 10, the focus cell lands at 10 * 16 + 72 = 232
			// and 10 * 16 + 24 = 184, the same spot the cursor uses.
			for (int j = originX; j < originX + 21; j++) {
				// 横方向の描画範囲外判定
				if (j < 0 || j >= this.width) continue;
				
				// Floor codes 0, 1 and 32 share one atlas region. Any other value, -1 included,
				// draws nothing.
				switch (floors[i][j]) {
				case 0:
				case 1:
				case 32:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[1], drawX, drawY, 16f, 16f);
					break;
				}
			}
		}
		
		// 垂直方向の壁を描画
		for (int i = originY; i < originY + 21; i++) {
			// 縦方向の描画範囲外判定
			if (i < 0 || i >= this.height) continue;
			for (int j = originX; j < originX + 21; j++) {
				// 横方向の描画範囲外判定
				if (j < 0 || j >= this.width + 1) continue;
				
				// Codes 1, 6, 7, 10 to 13 and 33 use region 2, codes 2 and 17 use region 3, and 8
				// and 9 use regions 8 and 9. Other codes draw nothing.
				switch (verticalWalls[i][j]) {
				case 1:
				case 6:
				case 7:
				case 10:
				case 11:
				case 12:
				case 13:
				case 33:
					drawX = (65f + (float)(j - originX) * 16f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[2], drawX, drawY, 16f, 18f);
					break;
				case 2:
				case 17:
					drawX = (65f + (float)(j - originX) * 16f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[3], drawX, drawY, 16f, 18f);
					break;
				case 8:
					drawX = (65f + (float)(j - originX) * 16f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[8], drawX, drawY, 16f, 18f);
					break;
				case 9:
					drawX = (65f + (float)(j - originX) * 16f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[9], drawX, drawY, 16f, 18f);
					break;
				}
			}
		}
		
		// 水平方向の壁を描画
		for (int i = originY; i < originY + 21; i++) {
			// 縦方向の描画範囲外判定
			if (i < 0 || i >= this.height + 1) continue;
			for (int j = originX; j < originX + 21; j++) {
				// 横方向の描画範囲外判定
				if (j < 0 || j >= this.width) continue;
				
				// Codes 1, 6, 7, 10 to 13 and 33 use region 4, codes 2 and 17 use region 5, code 8
				// uses region 7 and code 9 uses region 6.
				switch (horizontalWalls[i][j]) {
				case 1:
				case 6:
				case 7:
				case 10:
				case 11:
				case 12:
				case 13:
				case 33:
					drawX = ((float)(j - originX) * 16f + 72f);
					// Row edge i sits 7 pixels below where floor row i begins (17 against 24), and
					// the sprite is 18 pixels wide.
					drawY = ((float)(i - originY) * 16f + 17f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[4], drawX, drawY, 18f, 16f);
					break;
				case 2:
				case 17:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 17f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[5], drawX, drawY, 18f, 16f);
					break;
				case 8:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 17f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[7], drawX, drawY, 18f, 16f);
					break;
				case 9:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 17f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[6], drawX, drawY, 18f, 16f);
					break;
				}
			}
		}
		
		// オブジェクトを描画
		for (int i = originY; i < originY + 21; i++) {
			// 縦方向の描画範囲外判定
			if (i < 0 || i >= this.height) continue;
			for (int j = originX; j < originX + 21; j++) {
				// 横方向の描画範囲外判定
				if (j < 0 || j >= this.width) continue;
				
				// Only object codes 65, 70 and 71 are drawn, using regions 10, 11 and 12.
				switch (objects[i][j]) {
				case 65:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[10], drawX, drawY, 16f, 16f);
					break;
				case 70:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[11], drawX, drawY, 16f, 16f);
					break;
				case 71:
					drawX = ((float)(j - originX) * 16f + 72f);
					drawY = ((float)(i - originY) * 16f + 24f);
					// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
					batch.draw(regions[12], drawX, drawY, 16f, 16f);
					break;
				}
			}
		}
		
		// カーソルを描画 (向きに応じて回転)
		if (blinkOn) {
			// The cursor always sits at the window centre. Direction 1 draws it unrotated, 2 to 4
			// rotate it by 90, 180 and 270, and any other direction draws nothing.
			switch (direction) {
			case 1:
				// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
				batch.draw(regions[13], 232f, 184f, 16f, 16f);
				break;
			case 2:
				// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
				batch.drawRotated(regions[13], 90f, 232f, 184f, 16f, 16f);
				break;
			case 3:
				// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
				batch.drawRotated(regions[13], 180f, 232f, 184f, 16f, 16f);
				break;
			case 4:
				// ロードしたテクスチャのマップチップ部分をスクリーン(x, y)の位置に描画
				batch.drawRotated(regions[13], 270f, 232f, 184f, 16f, 16f);
				break;
			}
		}
		
		// 出力を終了
		batch.end(gl);
		
		// テクスチャの解除
		TextureManager.disableTexture(gl);
	}
	
	// マップの解放
	public final void release(TextureManager manager) {
		// The null check lets release run twice without error. After release, initialize must run
		// again before draw.
		if (batch != null) {
			batch.dispose();
			batch = null;
		}
		manager.unloadResource(R.drawable.atlas_map_tip);
	}
	
	// カーソルの点滅処理を行う
	public final void setAnimating(boolean val) {
		// Turning the blink on restarts the timer and shows the cursor at once. Turning it off
		// hides the cursor until the blink is enabled again.
		if (val) {
			blinkOn = true;
			animating = true;
			blinkTimer = 0f;
		} else {
			blinkOn = false;
			animating = false;
		}
	}
	
	/**
	 * tiles is read as one flat run: vertical walls, horizontal walls, floors, decorations and
	 * objects, each row by row. It must hold at least the full count (35 for width 3 and height
	 * 2), or the loop throws ArrayIndexOutOfBoundsException.
	 */
	public final void loadTiles(int[] tiles) {
		
		int index = 0;
		for (int i = 0; i < verticalWalls.length; i++) {
			for (int j = 0; j < verticalWalls[i].length; j++) {
				verticalWalls[i][j] = tiles[index];
				index++;
			}
		}
		for (int i = 0; i < horizontalWalls.length; i++) {
			for (int j = 0; j < horizontalWalls[i].length; j++) {
				horizontalWalls[i][j] = tiles[index];
				index++;
			}
		}
		for (int i = 0; i < floors.length; i++) {
			for (int j = 0; j < floors[i].length; j++) {
				floors[i][j] = tiles[index];
				index++;
			}
		}
		for (int i = 0; i < decorations.length; i++) {
			for (int j = 0; j < decorations[i].length; j++) {
				decorations[i][j] = tiles[index];
				index++;
			}
		}
		for (int i = 0; i < objects.length; i++) {
			for (int j = 0; j < objects[i].length; j++) {
				objects[i][j] = tiles[index];
				index++;
			}
		}
	}
	
	/**
	 * The origin is moved so that (x, y) sits at offset 10 of the 21-cell window. tiles needs at
	 * least 7 entries, one per edge or layer of this cell. x must be below width and y below
	 * height, since x + 1 and y + 1 index the extra wall column and row.
	 */
	public final void fillAt(int[] tiles, int direction, int x, int y) {
		this.direction = direction;
		this.originX = (x - 10);
		this.originY = (y - 10);
		
		// A value is stored only where the cell is still negative, so cells that already hold a
		// tile are never overwritten.
		if (verticalWalls[y][x] < 0) verticalWalls[y][x] = tiles[0];
		if (verticalWalls[y][x + 1] < 0) verticalWalls[y][x + 1] = tiles[1];
		if (horizontalWalls[y][x] < 0) horizontalWalls[y][x] = tiles[2];
		if (horizontalWalls[y + 1][x] < 0) horizontalWalls[y + 1][x] = tiles[3];
		if (floors[y][x] < 0) floors[y][x] = tiles[4];
		if (decorations[y][x] < 0) decorations[y][x] = tiles[5];
		if (objects[y][x] < 0) objects[y][x] = tiles[6];
	}
	
	public final byte[] toBytes() {
		
		List<Integer> source = new ArrayList<Integer>();
		
		// The order here must match loadTiles so the bytes can be read back into the layers.
		for (int[] vertical : verticalWalls) {
			for (int value : vertical) {
				source.add(value);
			}
		}
		for (int[] horizontal : horizontalWalls) {
			for (int value : horizontal) {
				source.add(value);
			}
		}
		for (int[] floor : floors) {
			for (int value : floor) {
				source.add(value);
			}
		}
		for (int[] decoration : decorations) {
			for (int value : decoration) {
				source.add(value);
			}
		}
		for (int[] object : objects) {
			for (int value : object) {
				source.add(value);
			}
		}
		
		int size = source.size();
		ByteBuffer buf = ByteBuffer.allocate(size << 2); // サイズ*4byte(0バイト目から4バイトごとにintを詰める)
		
		// ByteBuffer is big-endian by default, so each int is written as 4 bytes with the high
		// byte first.
		for (int i = 0; i < size; i++) buf.putInt(source.get(i));
		
		((Buffer) buf).flip(); // position, limitを設定する
		// After flip, position is 0 and limit is size * 4, so get fills the whole array with every
		// byte written.
		byte[] data = new byte[size << 2];
		buf.get(data);
		
		return data;
	}
}
