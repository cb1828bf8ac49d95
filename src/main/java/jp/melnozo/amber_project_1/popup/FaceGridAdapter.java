/*
 * Supplies a fixed grid of 50 face icons. Each icon is composed from a background image, one 64 by
 * 64 cell of a face atlas, and a frame that differs for the selected face. The selection starts
 * from the "selectedFaceId" preference and changes through selectFace. getView reads it, giving
 * the selected cell a pink background and its own cache key. Composed icons live in the scene
 * manager's texture cache, and release empties that cache and recycles the four source bitmaps.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * FaceGridAdapterはフェイス選択ポップアップ用のアダプター
 */
public final class FaceGridAdapter extends BaseAdapter implements Releasable {
	/** コンテキスト */
	private Context context;

	/** 描画用ペイント */
	private Paint paint;

	/** フェイスアイコンのアトラスのベースビットマップ */
	private Bitmap atlasBitmap;

	/** フェイスアイコンのフレームのベースビットマップ */
	private Bitmap frameBitmap;

	/** フェイスアイコンの選択フレームのベースビットマップ */
	private Bitmap selectedFrameBitmap;

	/** フェイスアイコンの背景のベースビットマップ */
	private Bitmap backBitmap;

	/** イメージソース矩形 */
	private Rect srcRect;

	/** イメージ出力矩形 */
	private RectF destRect;

	/** 選択されたフェイスID */
	private int selectedId;

	/** パディング */
	private int padding;

	/** ゲームエンジン */
	private GameEngine host;

	/** スケール */
	private float scale;

	/**
	 * FaceGridAdapterのコンストラクタ
	 *
	 * @param magicWord コンテキスト
	 * @param host ゲームエンジン
	 * @param scale スケール
	 */
	FaceGridAdapter(Context magicWord, GameEngine host, float scale) {
		context = magicWord;
		this.host = host;
		this.scale = scale;

		// Applied to all four sides of each cell's ImageView; 4 scaled pixels, so 8 at scale 2.0.
		padding = (int)(4f * scale);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		atlasBitmap = ResourceHelper.loadBitmap(R.drawable.atlas_face);
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.face_frame);
		selectedFrameBitmap = ResourceHelper.loadBitmap(R.drawable.face_frame_selected);
		backBitmap = ResourceHelper.loadBitmap(R.drawable.face_back);

		// srcRect covers one whole 64 by 64 back or frame image, and destRect is that area scaled
		// to match the bitmap built in getView.
		srcRect = new Rect(0, 0, 64, 64);
		destRect = new RectF(0f, 0f, 64f * scale, 64f * scale);

		// A stored id of 0 or more is used as is; a missing or negative value falls back to face
		// 0, so face 0 starts selected.
		int faceId = this.host.getPrefs().getIntValue("selectedFaceId", -1);
		if (faceId >= 0) {
			selectedId = faceId;
		} else {
			selectedId = 0;
		}
	}

	@Override
	public void release() {
		((SceneManager)host.getSceneManager()).getTextures().clear();
		atlasBitmap.recycle();
		atlasBitmap = null;
		frameBitmap.recycle();
		frameBitmap = null;
		selectedFrameBitmap.recycle();
		selectedFrameBitmap = null;
		backBitmap.recycle();
		backBitmap = null;
		context = null;
		host = null;
	}

	// ▼▼▼ フェイスセレクターの場合は本アダプターに定義 ▼▼▼

	/**
	 * 指定したIDのフェイスを選択します。
	 *
	 * @param id
	 * @return 選択IDを変更した場合はtrueを返す
	 */
	public boolean selectFace(int id) {
		// Returns true only when the id actually changes, because only then do the old and new
		// cells need a different frame and cache key in getView.
		boolean result = false;
		if (selectedId != id) {
			selectedId = id;
			result = true;
		}
		return result;
	}

	/**
	 * 選択中のフェイスIDを返します。
	 *
	 * @return 選択中のフェイスID
	 */
	public int getSelectedId() {
		return selectedId;
	}

	// ▲▲▲ フェイスセレクターの場合は本アダプターに定義 ここまで ▲▲▲

	// ▲▲▲ BaseAdapter ▲▲▲

	@Override
	public int getCount() {
		// Fixed at 50, which with 5 columns in the atlas covers atlas rows 0 to 9.
		return 50;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
		} else {
			imageView = (ImageView)convertView;
		}
		imageView.setPadding(padding, padding, padding, padding);

		Bitmap decoratedBitmap = null;
		String textureKey;
		// Selected and unselected versions of a face use different keys, so switching the
		// selection never reuses a bitmap drawn with the other frame.
		if (position == selectedId) {
			textureKey = "face_selected_" + position;
			imageView.setBackgroundColor(ResourceHelper.getColor(R.color.RosePink));
		} else {
			textureKey = "face_" + position;
			imageView.setBackgroundColor(ResourceHelper.getColor(R.color.Black));
		}

        BitmapCache cache = ((SceneManager)host.getSceneManager()).getTextures();
        if (cache.containsBitmap(textureKey)) {
        	// キャッシュにある場合はそれを使う
        	decoratedBitmap = cache.getBitmap(textureKey);
        } else {
        	// キャッシュにない場合は作る
            decoratedBitmap = Bitmap.createBitmap((int)(64f * scale), (int)(64f * scale), Bitmap.Config.ARGB_8888);

		    // Finds the face's cell in the atlas: position 12 gives column 2 and row 2, so the
		    // crop is (128, 128, 192, 192).
		    int w = position % 5;	// 横5列
		    int h = position / 5;
		    Rect srcRect2 = new Rect(w << 6, h << 6, (w << 6) + 64, (h << 6) + 64);
			Canvas canvas = new Canvas(decoratedBitmap);

	    	// Draw order matters: the background goes first, the face on top of it, and the frame
	    	// last so it overlays both.
	    	canvas.drawBitmap(backBitmap, srcRect, destRect, paint);
	    	canvas.drawBitmap(atlasBitmap, srcRect2, destRect, paint);
	    	if (position == selectedId)
	    		canvas.drawBitmap(selectedFrameBitmap, srcRect, destRect, paint);
	    	else
				canvas.drawBitmap(frameBitmap, srcRect, destRect, paint);

			// Stored under the state-specific key so the next bind of this cell in the same state
			// skips the drawing.
			cache.putBitmap(textureKey, decoratedBitmap);
        }
        imageView.setImageBitmap(decoratedBitmap);

		return imageView;
	}
}
