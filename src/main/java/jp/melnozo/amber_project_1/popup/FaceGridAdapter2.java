/*
 * Grid adapter that shows six skill cells as SkillSlotView instances. Each cell reads a SkillData
 * from faces at its position and is tagged with it, so a recycled cell already showing that object
 * is returned unchanged. release drops faces and context, after which getView can no longer build
 * cells.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.engine.Releasable;

//TODO クラス名
public final class FaceGridAdapter2
extends BaseAdapter
implements Releasable {
	private Context context;
	private List faces;
	private float density;
	private boolean selectable;

	FaceGridAdapter2(final Context context, final float density, final List faces, final boolean selectable) {
		this.context = context;
		this.density = density;
		this.faces = faces;
		this.selectable = selectable;
	}

	@Override
	public final void release() {
		faces = null;
		context = null;
	}

	@Override
	public final int getCount() {
		// Fixed at 6 regardless of faces.size(), so faces needs at least six entries.
		return 6;
	}

	@Override
	public final Object getItem(final int position) {
		return null;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		// A recycled cell is returned as it is only when it already shows this skill. Otherwise a
		// new SkillSlotView is built for it.
		final SkillData firstSkill = (SkillData) faces.get(position);
		// The tag test compares references, so an equal but distinct SkillData still gets a new
		// cell.
		if (convertView != null && convertView.getTag() == firstSkill) {
			return convertView;
		}
		final SkillSlotView view = new SkillSlotView(context, density, selectable, firstSkill);
		view.setTag(firstSkill);
		return view;
	}
}
