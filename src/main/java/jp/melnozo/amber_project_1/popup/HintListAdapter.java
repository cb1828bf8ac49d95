/*
 * Fills the hint list from two parallel lists: enabledFlags holds a Boolean per row and hintTexts
 * holds the heading String at the same position. getView inflates or reuses a row and shows one of
 * two icons cropped from a shared hint bitmap. It sets the heading in the common color for enabled
 * hints or the poor color for disabled ones. isEnabled returns the same flag, so only enabled
 * hints can be picked. The two icons are built once into the scene manager's texture cache, and
 * release empties that cache and recycles the source bitmap.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * HintListAdapterはヒントリスト用のアダプター
 */
public final class HintListAdapter extends BaseAdapter implements Releasable {
	/** ヒントフラグのリスト */
	private List enabledFlags;

	/** ヒントテキストのリスト */
	private List hintTexts;

	/** 描画用ペイント */
	private Paint paint;

	/** レイアウト呼出り */
	private LayoutInflater inflater;

	/** リスト項目アイコンのサイズ */
	private int iconSize;

	/** ヒントアイコンのベースビットマップ */
	private Bitmap iconBitmap;

	/**
	 * [ヒントアイコンにクロップする矩形]
	 * <p>
	 * 0：ヒント有効イメージにクロップする矩形
	 * 1：ヒント無効イメージにクロップする矩形
	 * </p>
	 */
	private Rect[] cropRects = new Rect[2];

	/** アイコン画像を描画する矩形 */
	private Rect iconRect;

	/** テキストサイズ */
	private float textSize;

	/** アイコンのレイアウトパラメーター */
	private RelativeLayout.LayoutParams iconParams;

	/** テキストのレイアウトパラメーター */
	private RelativeLayout.LayoutParams textParams;

	/** ゲームエンジン */
	private GameEngine host;

	/** スケール */
	private float scale;

	/**
	 * HintListAdapterのコンストラクタ
	 */
	HintListAdapter(Context context, GameEngine host, float scale, List enabledFlags, List hintTexts) {
		this.host = host;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scale = scale;
		// enabledFlags must hold at least as many elements as hintTexts, because getCount uses the
		// size of hintTexts and getView reads both lists at the same position.
		this.enabledFlags = enabledFlags;
		this.hintTexts = hintTexts;

		iconSize = (int)(24f * scale);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        iconBitmap = ResourceHelper.loadBitmap(R.drawable.icon_hint);
        // A destination square of 24 scaled pixels; each crop below is shrunk into it.
        iconRect = new Rect(0, 0, iconSize, iconSize);

        // The source bitmap holds the enabled icon in its left 64 by 64 cell and the disabled icon
        // in the cell to its right.
        cropRects[0] = new Rect(0, 0, 64, 64);
        cropRects[1] = new Rect(64, 0, 128, 64);

		textSize = 18f * scale;

		iconParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconParams.setMargins((int)(8f * scale), (int)(4f * scale), 0, (int)(4f * scale));

		textParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The heading sits right of the view with id imageIcon, so the row layout must contain
		// that id.
		textParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageIcon);
		textParams.setMargins((int)(4f * scale), 0, 0, 0);
	}

	/**
	 * 指定したパラメータから新しくRelativeLayout.LayoutParamsを作成します。
	 *
	 * @param width レイアウトの幅
	 * @param height レイアウトの高さ
	 * @return 作成したRelativeLayout.LayoutParams
	 */
	private static RelativeLayout.LayoutParams newWrapParams(int width, int height) {
		// A new instance per call keeps the icon and text parameters independent.
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void release() {
		((SceneManager)host.getSceneManager()).getTextures().clear();
		// The whole texture cache is emptied first so no cached icon outlives the release; with
		// host null, getView must not run again.
		iconBitmap.recycle();
		iconBitmap = null;
		host = null;
	}

	// ▲▲▲ Releasable ここまで ▲▲▲

	@Override
	public int getCount() {
		return hintTexts.size();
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
		// Unboxing a null flag throws NullPointerException, so every position needs a Boolean.
		boolean enabled = (Boolean)enabledFlags.get(position);
		String hintText = (String)hintTexts.get(position);

		HintViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_hint_list, parent, false);
			holder = new HintViewHolder();
			holder.baseLayout = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
			holder.iconView = (ImageView)convertView.findViewById(R.id.imageIcon);
			holder.subjectText = (TextView)convertView.findViewById(R.id.textSubject);
			convertView.setTag(holder);
		} else {
			holder = (HintViewHolder)convertView.getTag();
		}

		RelativeLayout baseLayout = holder.baseLayout;
		ViewGroup.LayoutParams baseLayoutParams = baseLayout.getLayoutParams();

		baseLayoutParams.width = (int)(392f * scale);
		baseLayoutParams.height = (int)(52f * scale);
		baseLayout.setLayoutParams(baseLayoutParams);

		ImageView imageView = holder.iconView;
		Bitmap decoratedBitmap = null;
		// Only two keys exist, one per state, so all rows in the same state share one cached
		// bitmap.
		String textureKey = enabled ? "hint_icon_0" : "hint_icon_1";
		BitmapCache cache = ((SceneManager)host.getSceneManager()).getTextures();
		if (cache.containsBitmap(textureKey)) {
			// キャッシュにある場合はそれを使う
			decoratedBitmap = cache.getBitmap(textureKey);
		} else {
			// キャッシュにない場合は作る
			decoratedBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(decoratedBitmap);

			if (enabled) {
				canvas.drawBitmap(iconBitmap, cropRects[0], iconRect, paint);
			} else {
				canvas.drawBitmap(iconBitmap, cropRects[1], iconRect, paint);
			}
			cache.putBitmap(textureKey, decoratedBitmap);
		}
		imageView.setImageBitmap(decoratedBitmap);

		holder.iconView.setLayoutParams(iconParams);

		holder.subjectText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.subjectText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.subjectText.setLayoutParams(textParams);
		holder.subjectText.setText(hintText);
		// The heading color follows the same flag as the icon, giving enabled and disabled rows a
		// consistent look.
		if (enabled) {
			holder.subjectText.setTextColor(ResourceHelper.getColor(R.color.commonColor));
		} else {
			holder.subjectText.setTextColor(ResourceHelper.getColor(R.color.poorColor));
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disabled hints are still drawn but cannot be selected.
		return (Boolean)enabledFlags.get(position);
	}
}
