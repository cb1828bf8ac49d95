/*
 * Draws one fixed-size skill slot tile: the skill name at the top left and a right-aligned usage
 * line showing the target with current and max counts. The constructor reads the SkillData,
 * decides availability, picks the frame and builds the text. onDraw only paints the text and, for
 * an unavailable slot, a translucent dark overlay. The skill listeners read isAvailable and
 * getSkillId.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.SkillData;
import jp.melnozo.graphics2.ResourceHelper;

public final class SkillSlotView extends View {
	
	private float scale;
	private int skillId;
	private int skillLevel;
	private int skillCost;
	private int skillMax;
	private boolean available;
	
	private int width;
	private int height;
	private float nameX;
	private float nameY;
	private float usageX;
	private float usageY;
	private Paint namePaint;
	private Paint usagePaint;
	private String nameText;
	private String usageText;
	private Rect overlayRect;
	private Paint overlayPaint;
	
	public final int getSkillId() {
		return this.skillId;
	}
	public final boolean isAvailable() {
		return this.available;
	}
	
	SkillSlotView(Context context, float scale, boolean locked, SkillData skill) {
		super(context);
		
		if (skill != null) {
			// skill exists
			this.skillId = skill.getValue(0);
			// Value 100 picks the target_ string; getLevel and getMaxLevel give the two counts in
			// the usage text. A null skill sets all four fields to -1.
			this.skillLevel = skill.getValue(100);
			this.skillCost = skill.getLevel();
			this.skillMax = skill.getMaxLevel();
		} else {
			// skill does not exist
			this.skillId = -1;
			this.skillLevel = -1;
			this.skillCost = -1;
			this.skillMax = -1;
		}
		
		// PROCESS AVAILABILITY
		if (locked) {
			// LOCKED
			this.available = false;
		} else {
			// NOT LOCKED
			if (this.skillId < 0) {
				// NO SKILL
				this.available = false;
			} else {
				// A slot is available only when it is not locked, holds a skill and that skill's
				// max is above 0. For example, a locked slot or a skill with max 0 stays dark even
				// with a skill present.
				if (this.skillMax <= 0) {
					// MAX LEVEL IS 0
					this.available = false;
				} else {
					// OK
					this.available = true;
				}
			}
		}
		
		// SET BACKGROUND
		Drawable btnImg;
		// Available slots get the normal frame and the rest get the unavailable frame.
		if (this.available) {
			btnImg = ResourceHelper.getDrawable(R.drawable.selector_skill_item_frame);
		} else {
			btnImg = ResourceHelper.getDrawable(R.drawable.selector_skill_item_unavailable_frame);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(btnImg);
		} else {
			setBackground(btnImg);
		}
		
		// The tile is always 240 x 70 scaled, which onMeasure reports and the overlay covers.
		this.scale = scale;
		this.width = (int)(240f * scale);
		this.height = (int)(70f * scale);
		this.nameX = 14f * scale;
		this.nameY = 30f * scale;
		this.usageY = 52f * scale;
		
		// NAME PAINT
		namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		namePaint.setTypeface(SceneManager.typeface);
		namePaint.setTextSize(18f * scale);
		namePaint.setColor(Color.rgb(255, 255, 255));
		
		// USAGE PAINT
		usagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		usagePaint.setTypeface(SceneManager.typeface);
		usagePaint.setTextSize(16f * scale);
		usagePaint.setColor(Color.rgb(255, 255, 255));
		
		// GENERATE TEXTS
		if (this.skillId >= 0) {
			// Value 0 of the skill is the index for both the skill_name_ and skill_des_ strings.
			this.nameText = ResourceHelper.getStringByNameIndex("skill_name_", this.skillId);
			// The target string is indexed by skillLevel, with the uses left (skillCost) and
			// skillMax filled into the format.
			this.usageText = ResourceHelper.formatTargetUsage(R.string.target_usage_current_max_format, ResourceHelper.getStringByNameIndex("target_", this.skillLevel), this.skillCost, this.skillMax);
		} else {
			this.nameText = ResourceHelper.getString(R.string.dash_16);
			this.usageText = ResourceHelper.getString(R.string.dash_8);
		}
		// The usage text is measured after it is built so that it ends at 224 * scale; at scale 1,
		// text 80 px wide starts at x 144.
		this.usageX = 224f * scale - usagePaint.measureText(this.usageText);
		
		// OVERLAY
		if (!this.available) {
			// RECT PAINT
			this.overlayPaint = new Paint();
			// Alpha 153 of 255 is about 60% black over the tile.
			this.overlayPaint.setColor(Color.argb(153, 0, 0, 0));
			
			// RECTAREA
			this.overlayRect = new Rect(0, 0, width, height);
		}
	}
	/**
	 * Removes the background drawable when the tile leaves the window.
	 */
	@Override
	protected final void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's measure specs are ignored.
		setMeasuredDimension(this.width, this.height);
	}
	@Override
	protected final void onDraw(Canvas canvas) {
		canvas.drawText(this.nameText, this.nameX, this.nameY, this.namePaint);
		canvas.drawText(this.usageText, this.usageX, this.usageY, this.usagePaint);
		// overlayRect is set only for unavailable slots.
		if (this.overlayRect != null) {
			canvas.drawRect(this.overlayRect, this.overlayPaint);
		}
	}

}
