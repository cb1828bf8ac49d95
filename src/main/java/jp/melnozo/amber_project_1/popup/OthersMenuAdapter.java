/*
 * Fills the "Others" popup menu list from entries, a list of Maps whose "menuLabel" value is the
 * CharSequence shown on each row. Every row is sized to 400 by 72 scaled pixels, and its label is
 * stretched to the same size and centered with a 28 scaled pixel font. It holds no bitmaps or
 * cache entries, so release has nothing to free.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.Releasable;

/**
 * OthersMenuAdapterはポップアップ「その他」のリスト用のアダプター
 */
public final class OthersMenuAdapter extends BaseAdapter implements Releasable {
	/** その他のメニュー項目のリスト */
	private List entries;

	/** 呼出りレイアウト */
	private LayoutInflater inflater;

	/** テキストサイズ */
	private float textSize;

	/** メニュー項目ラベルのレイアウトパラメーター */
	private RelativeLayout.LayoutParams labelParams;

	/** 幅 */
	private int width;

	/** 高さ */
	private int height;

	/** スケール */
	private float scale;

	/**
	 * OthersMenuAdapterのコンストラクタ
	 */
	OthersMenuAdapter(Context context, float scale, List entries) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entries = entries;
		this.scale = scale;

		// Computed once and applied to both the row and its label on every bind; at scale 1.5 a
		// row is 600 by 108 pixels.
		width = (int)(400f * scale);
		height = (int)(72f * scale);

		textSize = 28f * scale;

		labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centering in the parent, combined with the full row width and height set in getView,
		// makes the label cover the whole row.
		labelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	}

    // ▲▲▲ コンストラクタ ここまで ▲▲▲

    // ▲▲▲ 初期化と終了処理 ▲▲▲
	@Override
	public void release() {}

	// ▲▲▲ Releasable ここまで ▲▲▲

    // ▲▲▲ BaseAdapter ▲▲▲

	@Override
	public int getCount() {
		return entries.size();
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
		// Entries must be Maps that hold the row's label under "menuLabel".
		Map entry = (Map)entries.get(position);

		OthersMenuViewHolder holder;
		// Fresh rows are inflated and tagged with their holder, while recycled rows reuse the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_others_menu_list, parent, false);
			holder = new OthersMenuViewHolder();
			holder.baseLayout = (RelativeLayout)convertView.findViewById(R.id.baseLayout);
			holder.labelText = (TextView)convertView.findViewById(R.id.textMenu);
			convertView.setTag(holder);
		} else {
			holder = (OthersMenuViewHolder)convertView.getTag();
		}

		RelativeLayout baseLayout = holder.baseLayout;
		ViewGroup.LayoutParams baseLayoutParams = baseLayout.getLayoutParams();

		baseLayoutParams.width = width;
		baseLayoutParams.height = height;
		baseLayout.setLayoutParams(baseLayoutParams);

		holder.labelText.setTypeface(SceneManager.typeface);
		holder.labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		holder.labelText.setWidth(width);
		holder.labelText.setHeight(height);
		// The value under "menuLabel" must be a CharSequence, or this cast throws
		// ClassCastException.
		holder.labelText.setText((CharSequence)entry.get("menuLabel"));
		holder.labelText.setLayoutParams(labelParams);

		return convertView;
	}

    // ▲▲▲ BaseAdapter ここまで ▲▲▲
}
