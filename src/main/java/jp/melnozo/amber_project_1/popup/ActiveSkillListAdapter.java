/*
 * Backs a list of skill rows for a popup. `items` holds integer ids, and each row looks its id up
 * in `GameDataStore` through one of two loaders chosen by `mode`. The row shows the name on the
 * left and a figure that depends on `mode` on the right, or dashes when the id is negative or the
 * lookup returns null. One selected row, tracked by position, is drawn with a rose frame;
 * `toggleSelection` and `moveSelectionUp` change it, and `filterMode` decides which rows accept
 * clicks. `release` must come last, since it drops the host and store that `getView` and
 * `getSkillAt` read.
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

import java.util.Collections;
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;

public final class ActiveSkillListAdapter extends BaseAdapter implements Releasable {
	private GameEngine host;
	private GameDataStore repository;
	private LayoutInflater inflater;
	/**
	 * Display scale that multiplies every design size below, such as 8 for margins, 18 for text
	 * and 392×52 for a row.
	 */
	private float scale;
	/**
	 * 0 picks `loadEnemyById` and a level/max label; any other value picks `loadEnemy`, with 1
	 * showing money and the rest a usage count.
	 */
	private int mode;
	/**
	 * Chooses the `isEnabled` rule; values 0 to 4 are handled, and any other value leaves every
	 * row disabled.
	 */
	private int filterMode;
	/**
	 * Integer skill ids in display order; a negative id is a row with no skill, drawn with
	 * placeholders.
	 */
	private List items;
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;
	/**
	 * Built once in the constructor and handed to every row's name and figure TextView, so all
	 * rows share the same margins and alignment.
	 */
	private RelativeLayout.LayoutParams nameParams;
	private RelativeLayout.LayoutParams etcParams;
	private float textSize;
	/**
	 * Placeholder texts shown in place of the name (long) and the figure (short) when a row has no
	 * skill.
	 */
	private String dashLabelLong;
	private String dashLabelShort;

	ActiveSkillListAdapter(Context p_context, GameEngine p_host, float p_scale, int p_mode, int p_filterMode, List p_items) {
		super();
		host = p_host;
		// The engine's play-timer host is cast to the game data store that every skill lookup goes
		// through.
		repository = (GameDataStore) host.getPlayTimerHost();
		inflater = (LayoutInflater) p_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		scale = p_scale;
		mode = p_mode;
		filterMode = p_filterMode;
		items = p_items;
		dashLabelShort = ResourceHelper.getString(R.string.dash_8);
		dashLabelLong = ResourceHelper.getString(R.string.dash_16);

		// Text size in pixels, e.g. 27px at scale 1.5; it is later applied with `COMPLEX_UNIT_PX`
		// so Android does not scale it a second time.
		textSize = 18f * scale;
		nameParams = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		nameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The name sits 8 design units from the left edge and the figure (`etcParams`) 8 from the
		// right, both centred vertically.
		nameParams.setMargins((int)(8f * scale), 0, 0, 0);
		etcParams = createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		etcParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		etcParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		etcParams.setMargins(0, 0, (int)(8f * scale), 0);
	}

	private static RelativeLayout.LayoutParams createLayoutParams(int p_width, int p_height) {
		return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void release() {
		((jp.melnozo.engine.SceneManager) host.getSceneManager()).getTextures().clear();
		repository = null;
		host = null;
	}

	public void setMode(int p_mode) {
		// Nothing is reloaded or redrawn here; the new mode applies from the next `getView` or
		// `getSkillAt`.
		mode = p_mode;
	}
	
	public void setItems(List p_items) {
		// Reset because the old position would point at a different id, or past the end, in the
		// new list.
		selectedPosition = -1;
		items = p_items;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setFilterMode(int p_filterMode) {
		filterMode = p_filterMode;
	}
	
	/**
	 * Choosing the selected row again clears the selection and returns false; any other position
	 * becomes the selection and returns true. The position is not range-checked.
	 */
	public boolean toggleSelection(int p_position) {
		boolean selected = false;
		if(selectedPosition == p_position) {
			selectedPosition = -1;
			selected = false;
		} else {
			selectedPosition = p_position;
			selected = true;
		}
		return selected;
	}
	
	public int[] moveSelectionUp() {
		int[] result;
		// Row 0 never moves and row 1 cannot move above it, so a selection of -1, 0 or 1 returns
		// null and changes nothing.
		if(selectedPosition <= 1) {
			result = null;
		} else {
			Collections.swap(items, selectedPosition, selectedPosition - 1);
			selectedPosition -= 1;
			// Example: with selection 3 and ids [a,b,c,d], the list becomes [a,b,d,c], the
			// selection becomes 2, and the result is {2, d, c}: the new position, the moved id and
			// the displaced id. The adapter does not call `notifyDataSetChanged` here.
			result = new int[] {
					selectedPosition,
					(Integer) items.get(selectedPosition),
					(Integer) items.get(selectedPosition + 1)
			};
		}
		return result;
	}
	
	public SkillData getSkillAt(int p_index) {
		SkillData skill;
		// Unlike `getView`, this does not check for a negative id before the lookup.
		switch(mode) {
		case 0:
			skill = repository.loadEnemyById((Integer) items.get(p_index));
			break;
		default:
			skill = repository.loadEnemy((Integer) items.get(p_index));
			break;
		}		
		return skill;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int p_index) {
		// Row data is not exposed through `getItem`; callers read it through `getSkillAt` or the
		// id list.
		return null;
	}

	@Override
	public long getItemId(int p_index) {
		return p_index;
	}

	@Override
	public View getView(int p_index, View p_view, ViewGroup p_parent) {
		EquipRowHolder holder;
		// A recycled row already carries its EquipRowHolder in its tag.
		if (p_view == null) {
			p_view = inflater.inflate(R.layout.adapter_activeskill_list, p_parent, false);
			holder = new EquipRowHolder();
			holder.layout = (RelativeLayout) p_view.findViewById(R.id.baseLayout);
			holder.nameText = (TextView) p_view.findViewById(R.id.textName);
			holder.usageText = (TextView) p_view.findViewById(R.id.textEtc);
			p_view.setTag(holder);
		} else {
			holder = (EquipRowHolder) p_view.getTag();
		}

		// Row size is set again on every bind: 392×52 design units, e.g. 588×78px at scale 1.5.
		RelativeLayout layout = holder.layout;
		ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();		
		layoutParams.width = (int)(392f * scale);
		layoutParams.height = (int)(52f * scale);
		layout.setLayoutParams(layoutParams);
		// The background is reapplied each time because a recycled row may carry the other frame.
		// `setBackground` exists only from Jelly Bean on, so older versions use
		// `setBackgroundDrawable`.
		if(p_index == selectedPosition) {			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_rose_2dp));
			} else {
				layout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_rose_2dp));
			}
		} else {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(ResourceHelper.getDrawable(R.drawable.shape_frame_gray_1dp));
			} else {
				layout.setBackground(ResourceHelper.getDrawable(R.drawable.shape_frame_gray_1dp));
			}
		}
		
		SkillData skill = null;
		int id = (Integer) items.get(p_index);
		// A negative id skips the store and leaves `skill` null, so the row falls through to the
		// placeholder branch.
		if(id >= 0) {
			switch(mode) {
			case 0:
				skill = repository.loadEnemyById(id);
				break;
			default:
				skill = repository.loadEnemy(id);
				break;
			}
		}
		
		// Colour, typeface, size and layout params are set in both branches, so nothing from a
		// recycled row's earlier binding carries over.
		if(skill != null) {
			holder.nameText.setTextColor(ResourceHelper.getColor(R.color.White));
			holder.nameText.setTypeface(SceneManager.typeface);
			// dp → px
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.nameText.setText(skill.getName());
			holder.nameText.setLayoutParams(nameParams);
			holder.usageText.setTextColor(ResourceHelper.getColor(R.color.White));
			holder.usageText.setTypeface(SceneManager.typeface);
			// dp → px
			holder.usageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.usageText.setLayoutParams(etcParams);

			// The right-hand figure is level over max level in mode 0, value 1 as money in mode 1,
			// and value 2 as a usage count otherwise.
			switch(mode) {
			case 0:
				holder.usageText.setText(ResourceHelper.formatTwoInts(R.string.usage_current_max_format, skill.getLevel(), skill.getMaxLevel()));
				break;
			// 金額
			case 1:
				holder.usageText.setText(ResourceHelper.formatStringInt(R.string.money_format, skill.getValue(1)));
				break;
			default:
				holder.usageText.setText(ResourceHelper.formatStringInt(R.string.usage_times_format, skill.getValue(2)));
				break;
			}
		} else {
			holder.nameText.setTextColor(ResourceHelper.getColor(R.color.White));
			holder.nameText.setTypeface(SceneManager.typeface);
			// dp → px
			holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.nameText.setText(dashLabelLong);
			holder.nameText.setLayoutParams(nameParams);
			holder.usageText.setTextColor(ResourceHelper.getColor(R.color.White));
			holder.usageText.setTypeface(SceneManager.typeface);
			// dp → px
			holder.usageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			holder.usageText.setLayoutParams(etcParams);
			holder.usageText.setText(dashLabelShort);
		}

		return p_view;
	}
	

	@Override
	public boolean isEnabled(int p_index) {
		// Starts false, so filter modes outside 0–4 disable every row.
		boolean enabled = false;
		switch(filterMode) {
		case 0:
		case 3:
			// 0 <= id
			if((Integer) items.get(p_index) >= 0) {
				enabled = true;
			}
			break;
		// すべて無効
		case 1:
			enabled = false;
			break;
		case 2:
			// id < 0
			if((Integer) items.get(p_index) < 0) {
				enabled = true;
			}
			break;
		case 4:
			// 先頭行を除き 0 <= id
			if(p_index != 0 && (Integer) items.get(p_index) >= 0) {
				enabled = true;
			}
			break;
		}
		return enabled;
	}
}
