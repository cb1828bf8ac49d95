/*
 * Fills the equipment list. items holds ItemData elements, and a null element stands for an empty
 * slot. getView inflates or reuses a row, draws an icon cropped from one shared sprite bitmap, and
 * writes the item name in a rarity color plus an optional usage count. Icons are built once per
 * position and kept in the scene manager's texture cache under "equip_icon_" keys, so later binds
 * reuse them. A single enabled flag given at construction decides whether rows can be picked, and
 * release empties the cache and recycles the sprite, after which the adapter must not draw again.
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
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.BitmapCache;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * EquipListAdapterは装備リスト用のアダプター
 */
public final class EquipListAdapter extends BaseAdapter implements Releasable {
	/** アイテム情報のリスト */
	private List items;

	/** レイアウト呼出り */
	private LayoutInflater inflater;

	/** 使用可能フラグ */
	private boolean enabled;

	/** アイコンのサイズ */
	private int iconSize;

	/** 描画用ペイント */
	private Paint paint;

	/** アイコンのベースビットマップ */
	private Bitmap iconBitmap;

	/** アイコン画像の表示領域 */
	private Rect iconRect;

	/** テキストサイズ */
	private float textSize;

	/** アイコンのレイアウトパラメーター */
	private RelativeLayout.LayoutParams iconParams;

	/** 素材名称のレイアウトパラメーター */
	private RelativeLayout.LayoutParams nameParams;

	/** 素材使用回数のレイアウトパラメーター */
	private RelativeLayout.LayoutParams usageParams;

	/** レアリティレベルのテーブル */
	private final int[] rarityLevels = {0, 1, 10, 11, 20, 21};

	/** ゲームエンジン */
	private GameEngine host;

	/** スケール */
	private float scale;

	/**
	 * EquipListAdapterのコンストラクタ
	 */
	EquipListAdapter(Context context, GameEngine host, float scale, boolean enabled, List items) {
		this.host = host;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scale = scale;
		this.enabled = enabled;
		this.items = items;

		// Icons are drawn into a square of 24 scaled pixels; the same iconRect is the destination
		// for every crop, so scale 2.0 gives 48 by 48.
		iconSize = (int)(24f * scale);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The sprite holds 64 by 64 pixel cells in one row, and getView crops one cell per list
        // position.
        iconBitmap = ResourceHelper.loadBitmap(R.drawable.icon_equip);
        iconRect = new Rect(0, 0, iconSize, iconSize);

		textSize = 18f * scale;

		iconParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		iconParams.setMargins((int)(8f * scale), (int)(4f * scale), 0, (int)(4f * scale));

		nameParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The name is placed right of the view with id imageIcon, so the inflated row must contain
		// a view with that id.
		nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.imageIcon);
		nameParams.setMargins((int)(4f * scale), 0, 0, 0);

		usageParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		usageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		usageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		usageParams.setMargins(0, 0, (int)(8f * scale), 0);
	}

	/**
	 * 指定したパラメータから新しくRelativeLayout.LayoutParamsを作成します。
	 *
	 * @param width レイアウトの幅
	 * @param height レイアウトの高さ
	 * @return 作成したRelativeLayout.LayoutParams
	 */
	private static RelativeLayout.LayoutParams newWrapParams(int width, int height) {
		// A new instance per call keeps each parameter field independent of the others.
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * グレードに応じてテキストの色を設定します。
	 *
	 * @param rarityLevel レアリティレベル
	 * @param textView カラーを設定するView
	 */
	private static void setRarityColor(int rarityLevel, TextView textView) {
		// Values 1 to 5 pick the common, uncommon, rare, unique and legend colors in that order;
		// any other value, including the 0 used for empty slots, falls back to the poor color.
		switch (rarityLevel) {
		case 1:
			textView.setTextColor(ResourceHelper.getColor(R.color.commonColor));
			break;
		case 2:
			textView.setTextColor(ResourceHelper.getColor(R.color.uncommonColor));
			break;
		case 3:
			textView.setTextColor(ResourceHelper.getColor(R.color.rareColor));
			break;
		case 4:
			textView.setTextColor(ResourceHelper.getColor(R.color.uniqueColor));
			break;
		case 5:
			textView.setTextColor(ResourceHelper.getColor(R.color.legendColor));
			break;
		default:
			textView.setTextColor(ResourceHelper.getColor(R.color.poorColor));
			break;
		}
	}

	@Override
	public int getCount() {
		return items.size();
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
		EquipViewHolder holder;
		// Fresh rows are searched once and tagged with their holder; recycled rows reuse the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_equipped_list, parent, false);
			holder = new EquipViewHolder();
			holder.baseLayout = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
			holder.iconView = (ImageView)convertView.findViewById(R.id.imageIcon);
			holder.nameText = (TextView)convertView.findViewById(R.id.textItemName);
			holder.usageText = (TextView)convertView.findViewById(R.id.textItemUsage);
			convertView.setTag(holder);
		} else {
			holder = (EquipViewHolder)convertView.getTag();
		}
		// A null element is allowed and is drawn as an empty slot further down.
		ItemData item = (ItemData)items.get(position);

		RelativeLayout baseLayout = holder.baseLayout;
		ViewGroup.LayoutParams baseLayoutParams = baseLayout.getLayoutParams();

		// Row size is set on every bind so recycled rows keep the scaled size of 392 by 52.
		baseLayoutParams.width = (int)(392f * scale);
		baseLayoutParams.height = (int)(52f * scale);
		baseLayout.setLayoutParams(baseLayoutParams);

		ImageView imageView = holder.iconView;
		Bitmap decoratedBitmap = null;
		// The key depends only on position, so each position builds its icon once and reuses it on
		// every later bind.
		String textureKey = "equip_icon_" + position;
		BitmapCache cache = ((SceneManager)host.getSceneManager()).getTextures();
		if (cache.containsBitmap(textureKey)) {
			// キャッシュにある場合はそれを使う
			decoratedBitmap = cache.getBitmap(textureKey);
		} else {
			// キャッシュにない場合は作る
			// インデックスによってクロップ画像を変える
			decoratedBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(decoratedBitmap);
			int x = 0;
			// Positions 0 and 1 use cells 0 and 1, positions 2 and 3 share cell 2, and every later
			// position uses cell 3.
			switch (position) {
			case 0:
				x = 0;
				break;
			case 1:
				x = 1;
				break;
			case 2:
			case 3:
				x = 2;
				break;
			default:
				x = 3;
				break;
			}
			// x << 6 is x times 64, the width of one cell; for position 2, x is 2 and the crop is
			// (128, 0, 192, 64), scaled into iconRect.
			Rect cropRect = new Rect(x << 6, 0, (x << 6) + 64, 64);
			canvas.drawBitmap(iconBitmap, cropRect, iconRect, paint);
			// Stored under the position key so the next bind at this position skips the drawing.
			cache.putBitmap(textureKey, decoratedBitmap);
		}
		imageView.setImageBitmap(decoratedBitmap);

		imageView.setLayoutParams(iconParams);

		holder.nameText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.nameText.setLayoutParams(nameParams);

		holder.usageText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.usageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.usageText.setLayoutParams(usageParams);

		// Filled slots take their color from the item's value at index 10. Only items with flag 0
		// set show a count formatted from value 600; other rows clear the usage text so a recycled
		// row does not keep an old count.
		if (item != null) {
			setRarityColor(item.getValue(10), holder.nameText);
			holder.nameText.setText(item.getDisplayName());
			if (item.getFlag(0)) {
				int usageTimes = item.getValue(600);
				holder.usageText.setText(ResourceHelper.formatStringInt(R.string.usage_times_format, usageTimes));
			} else {
				holder.usageText.setText("");
			}
		} else {
			// For an empty slot, rarity 0 falls through to the poor color and the name becomes the
			// dash_8 placeholder string.
			setRarityColor(0, holder.nameText);
			holder.nameText.setText(ResourceHelper.getString(R.string.dash_8));
			holder.usageText.setText("");
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Gives the same answer for every row, taken from the constructor flag.
		return enabled;
	}

	// ▲▲▲ BaseAdapter ここまで ▲▲▲

	/**
	 * 素材マスターデータの項目IDを返します。
	 *
	 * @param position
	 * @return 素材マスターデータの項目ID
	 */
	public int getItemType(int position) {
		// Returns the item id, or -1 for an empty slot; a position outside the list throws
		// IndexOutOfBoundsException.
		ItemData item = (ItemData)items.get(position);
		return (item != null) ? item.getItemId() : -1;
	}

	@Override
	public void release() {
		((SceneManager)host.getSceneManager()).getTextures().clear();
		// The sprite is recycled only after the cache is emptied; with host, items and sprite
		// gone, getView must not run again.
		iconBitmap.recycle();
		iconBitmap = null;
		items = null;
		host = null;
	}

	/**
	 * 素材リストを設定します。
	 *
	 * @param fuels 素材データのリスト
	 */
	public void setItems(List fuels) {
		// Replaces the list read by getCount, getView and getItemType; cached icons stay because
		// they depend on position, not on the items.
		this.items = fuels;
	}

	/**
	 * 指定したインデックスのレアリティレベルを返します。
	 *
	 * @param rarityIndex インデックス
	 * @return レアリティレベル
	 */
	public int getRarityLevel(int rarityIndex) {
		// Maps an index from 0 to 5 to the table value, for example 3 gives 11; any other index
		// throws ArrayIndexOutOfBoundsException.
		return rarityLevels[rarityIndex];
	}
}
