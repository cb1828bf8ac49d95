/*
 * Supplies the rows of the belongings list. Each entry is a Map holding an Integer "masterId" and
 * an Integer "getTotal". getView inflates or reuses a row, loads the item through the
 * GameDataStore taken from the engine, and fills in a name and a group label. Rows whose getTotal
 * is zero or less show placeholder labels in the poor color, and isEnabled reports them as
 * disabled so they cannot be picked. The caller stores the picked row with setSelectedIndex before
 * reading getMasterId or getTotalCount, and calls release when the list is torn down.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;

/**
 * BelongingsListAdapterは持ち物リスト用のアダプター
 */
public final class BelongingsListAdapter extends BaseAdapter implements Releasable {
	/** 持ち物リストのエントリー */
	private List entries;

	/** 選択されたインデックス */
	private int selectedIndex;

	/** GameDataStore */
	private GameDataStore store;

	/** 呼出りレイアウト */
	private LayoutInflater inflater;

	/** テキストサイズ */
	private float textSize;

	/** 上余白付きのレイアウトパラメーター */
	private RelativeLayout.LayoutParams topParams;

	/** 文字列ラベルのレイアウトパラメーター */
	private RelativeLayout.LayoutParams nameParams;

	/** 持ち物の説明のテキストのレイアウトパラメーター */
	private RelativeLayout.LayoutParams memoParams;

	/** 未取得の場合のラベル */
	private String emptyLabel;

	/** 分類が未取得の場合のラベル */
	private String dashLabel;

	/** ゲームエンジン */
	private GameEngine host;

	/** スケール */
	private float scale;

	/**
	 * BelongingsListAdapterのコンストラクタ
	 */
	BelongingsListAdapter(Context context, GameEngine host, float scale, List entries) {
		super();

		// -1 means nothing is selected yet; getMasterId and getTotalCount throw
		// IndexOutOfBoundsException until setSelectedIndex is given a valid row.
		selectedIndex = -1;

		this.host = host;
		// The engine's play timer host is cast to GameDataStore and used by getView to load item
		// data per row, so a host of any other type makes this cast throw ClassCastException.
		store = (GameDataStore)host.getPlayTimerHost();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.scale = scale;

		this.entries = entries;

		emptyLabel = ResourceHelper.getString(R.string.dash_16);
		dashLabel = ResourceHelper.getString(R.string.dash_8);

		// Kept in pixels because getView applies it with COMPLEX_UNIT_PX; for example a scale of
		// 1.5 gives 27 px.
		textSize = 18f * scale;

		topParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topParams.setMargins((int)(8f * scale), (int)(4f * scale), 0, 0);

		// The name label is centered vertically with a left margin of 8 scaled pixels.
		nameParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		nameParams.setMargins((int)(8f * scale), 0, 0, 0);

		// The memo label is centered vertically and pinned to the right edge, mirroring the name
		// label's margin on the right side.
		memoParams = newWrapParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		memoParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		memoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		memoParams.setMargins(0, 0, (int)(8f * scale), 0);
	}

	/**
	 * 指定したパラメータから新しくRelativeLayout.LayoutParamsを作成します。
	 *
	 * @param width レイアウトの幅
	 * @param height レイアウトの高さ
	 * @return 作成したRelativeLayout.LayoutParams
	 */
	private static RelativeLayout.LayoutParams newWrapParams(int width, int height) {
		// Each call returns a new object, so the parameter fields never share one instance and
		// rules added to one do not leak into another.
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	// ▲▲▲ コンストラクタとプロパティ ここまで ▲▲▲

	// ▲▲▲ 初期化と終了処理 ▲▲▲

	@Override
	public void release() {
		((SceneManager)host.getSceneManager()).getTextures().clear();
		// The cache emptied on the line above is the whole texture cache held by the scene
		// manager, not only entries made here; with store and host dropped, getView must not run
		// again.
		store = null;
		host = null;
	}

	/**
	 * 選択されたエントリーのインデックスを設定します。
	 *
	 * @param ptr 選択された持ち物のインデックス
	 */
	public void setSelectedIndex(int ptr) {
		selectedIndex = ptr;
	}

	/**
	 * 選択されたアイテムのIDを取得します。
	 *
	 * @return 選択されたアイテムのID
	 */
	public int getMasterId() {
		// Unboxes the selected entry's "masterId"; a missing key yields null and the unboxing
		// throws NullPointerException.
		return (Integer)((Map)entries.get(selectedIndex)).get("masterId");
	}

	/**
	 * 選択されたアイテムの獲得総数を取得します。
	 *
	 * @return 選択されたアイテムの獲得総数
	 */
	public int getTotalCount() {
		// Same lookup as getMasterId but for "getTotal", the count that also decides whether a row
		// is enabled and shows its real name.
		return (Integer)((Map)entries.get(selectedIndex)).get("getTotal");
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as objects; callers identify a row by its position, which getItemId
		// returns unchanged.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map entry = (Map)entries.get(position);

		BelongingsViewHolder holder;
		// A null convertView means no recycled row is available, so one is inflated and its three
		// child views are stored in a holder tag; later reuse reads the tag and skips
		// findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_belongings_list, parent, false);
			holder = new BelongingsViewHolder();
			holder.baseLayout = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
			holder.nameText = (TextView)convertView.findViewById(R.id.textItemName);
			holder.memoText = (TextView)convertView.findViewById(R.id.textItemMemo);
			convertView.setTag(holder);
		} else {
			holder = (BelongingsViewHolder)convertView.getTag();
		}

		int masterId = (Integer)entry.get("masterId");
    	// Item data is loaded for every row, but it is only read when getTotal is above zero.
    	ItemData unitData = store.loadUnitAt(masterId);

		RelativeLayout baseLayout = holder.baseLayout;
		ViewGroup.LayoutParams baseLayoutParams = baseLayout.getLayoutParams();

		// Row size is set on every bind so recycled rows keep the scaled size; at scale 2.0 this
		// is 784 by 104 pixels.
		baseLayoutParams.width = (int)(392f * scale);
		baseLayoutParams.height = (int)(52f * scale);
		baseLayout.setLayoutParams(baseLayoutParams);

        RelativeLayout frameLayout = holder.baseLayout;
        // setBackground only exists from API level 16 (Jelly Bean); older devices use
        // setBackgroundDrawable with the same gray frame drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
	        frameLayout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_gray_1dp));
        } else {
	        frameLayout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_gray_1dp));
        }

		holder.nameText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Obtained items (getTotal above zero) show their display name in the common color;
		// otherwise the placeholder label is shown in the poor color.
		if ((Integer)entry.get("getTotal") > 0) {
			holder.nameText.setTextColor(ResourceHelper.getColor(R.color.commonColor));
			holder.nameText.setText(unitData.getDisplayName());
		} else {
			holder.nameText.setTextColor(ResourceHelper.getColor(R.color.poorColor));
			holder.nameText.setText(emptyLabel);
		}
		holder.nameText.setLayoutParams(nameParams);

		holder.memoText.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
		holder.memoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		// Uses the same getTotal test as the name, so a row shows either both real labels or both
		// placeholders.
		if ((Integer)entry.get("getTotal") > 0) {
			holder.memoText.setTextColor(ResourceHelper.getColor(R.color.commonColor));
			// The group label is looked up by the resource name prefix "item_group_" together with
			// the item's value at index 21.
			holder.memoText.setText(ResourceHelper.getStringByNameIndex("item_group_", unitData.getValue(21)));
		} else {
			holder.memoText.setTextColor(ResourceHelper.getColor(R.color.poorColor));
			holder.memoText.setText(dashLabel);
		}
		holder.memoText.setLayoutParams(memoParams);
		holder.memoText.setPadding(0, 0, 0, (int)(2f * scale));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// Must match the getTotal test in getView so that only rows drawn with real names can be
		// selected.
		return (Integer)((Map)entries.get(position)).get("getTotal") > 0;
	}
}
