/*
 * Builds a framed hint popup: a title bar above a scroll area that holds a yellow subject line and
 * white body text, both picked by a hint number. Every size is a base unit multiplied by the scale
 * passed in. Any call to setActive closes overlay view 2 and restores touch on view 1 through the
 * GameScreen. Detaching the view releases its frame bitmap.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class HintPopupView extends BaseOverlayLayout {

	private GameEngine manager;
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	/**
	 * setActive closes the view slot targetIndex (2) and re-enables touch on overlayIndex (1).
	 */
	private int targetIndex;
	private int overlayIndex;
	private int hintIndex;

	public HintPopupView(Context context, GameEngine manager, float scale, int index) {
		super(context);

		this.setGravity(Gravity.LEFT | Gravity.TOP);
		frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		frameDrawable = ResourceHelper.toDrawable(frameBitmap);
		// setBackground needs API 16; older devices use the deprecated setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(frameDrawable);
		} else {
			this.setBackground(frameDrawable);
		}

		this.manager = manager;
		this.targetIndex = 2;
		this.overlayIndex = 1;

		this.hintIndex = index;

		TitleView btnTitle = new TitleView(context, scale, ResourceHelper.getString(R.string.hint_title));  
		// Id 1 is what RelativeLayout.BELOW refers to when the scroll view is placed.
		btnTitle.setId(1);
		addView(btnTitle, createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		// The frame height minus the title and a 24-unit gap: at scale 1, a 60-pixel title gives
		// 592 - 60 - 24 = 508.
		int listHeight = (int)(592.0f * scale - btnTitle.getItemHeight() - 24.0f * scale);
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams layoutParams = createLayoutParams((int)(448.0f * scale), listHeight);
		layoutParams.addRule(RelativeLayout.BELOW, 1);
		addView(scrollView, layoutParams);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);

		String src = ResourceHelper.getStringByNameIndex("hint_subject_", hintIndex);
		TextView textView = new TextView(context);
		textView.setWidth((int)(384.0f * scale));
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0.0f, 1.1f);
		textView.setTextColor(ResourceHelper.getColor(R.color.Yellow));
		// Pixel units keep the text in step with the scaled layout, and the system font scale does
		// not change it.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(18.0f * scale));
		textView.setText(src);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 32-unit indent plus the 384-unit text width leaves 32 units free on the right of the
		// 448-unit frame.
		llParams.setMargins((int)(32.0f * scale), (int)(12.0f * scale), 0, 0);
		linearLayout.addView(textView, llParams);

		src = ResourceHelper.getStringByNameIndex("hint_contents_", hintIndex);
		textView = new TextView(context);
		textView.setWidth((int)(384.0f * scale));
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0.0f, 1.1f);
		textView.setTextColor(ResourceHelper.getColor(R.color.White));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(16.0f * scale));
		textView.setText(src);

		llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.setMargins((int)(32.0f * scale), (int)(4.0f * scale), 0, 0);
		linearLayout.addView(textView, llParams);
}

	/**
	 * The popup closes whatever the value of active; active only decides whether the select sound
	 * plays first. A missing view 1 is skipped.
	 */
	@Override
	public void setActive(boolean active) {
		if (active) {
			manager.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		}

		GameScreen overlay = (GameScreen) manager.getOverlay();
		BaseOverlayLayout overlayLayout;
		overlayLayout = overlay.getView(overlayIndex);
		if (overlayLayout != null) {
			overlayLayout.enableTouch();
		}
		overlay.closeView(targetIndex, -1, false);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackgroundDrawable(null);
		} else {
			this.setBackground(null);
		}
		frameDrawable = null;
		frameBitmap.recycle();
		frameBitmap = null;
		manager = null;
	}
}
