/*
 * Feeds the battle item picker's list with one ItemSlotView per entry of the item list it is
 * given, building a new cell unless a recycled one is already tagged with the same item. The list
 * and context are held until release() drops them; after that, getCount, getItem and getView meet
 * a null list, so release belongs after the list view stops asking.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.engine.Releasable;

/**
 * The battle item picker's six cells, one ItemSlotView per equipped slot; a null slot is an empty
 * cell. Whether an item can be used is the cell's own decision, so the dazed flag the picker
 * passes is not needed here.
 */
final class ItemSelectAdapter extends BaseAdapter implements Releasable {
	private Context context;
	private List<ItemData> items;
	private final float scale;

	ItemSelectAdapter(final Context context, final float scale, final List<ItemData> items, final boolean buildTime) {
		this.context = context;
		this.scale = scale;
		this.items = items;
	}

	@Override
	public final void release() {
		items = null;
		context = null;
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled cell is kept only when it already shows this slot's item.
		final ItemData item = items.get(position);
		// The tag is compared by identity, so an equal but separate ItemData object gets a new
		// cell, and a null slot reuses any recycled cell whose tag is null.
		if (convertView != null && convertView.getTag() == item) {
			return convertView;
		}
		final ItemSlotView view = new ItemSlotView(context, scale, item);
		// This tag is what the recycle check above compares against on the next call.
		view.setTag(item);
		return view;
	}
}
