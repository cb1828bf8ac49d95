/*
 * Builds a fixed-size information popup on a frame bitmap. It has a TitleView at the top, a
 * PopupButtonBar pinned to the bottom, three left-aligned memo texts stacked under the title in
 * white, yellow and rose pink, and a larger centred note just above the bar. Children are placed
 * with RelativeLayout rules that refer to the ids 1 to 4 set here, so those ids must stay distinct
 * within the popup. Option 0 closes the popup through GameScreen.closeViewWithPending with code
 * 7000003 and true. setActive, which the title's close area also calls, closes it with code
 * 7000000 and false.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class AboutPopupView extends BaseOverlayLayout {
	/**
	 * Engine used here only for the sound player and the overlay screen; cleared on detach.
	 */
	private GameEngine listener;
	private int popupId;
	private Bitmap backgroundBitmap;
	private Drawable backgroundDrawable;
	
	AboutPopupView(Context context, GameEngine listener, float scale, int popupId) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.TOP);
		// This view owns the frame bitmap and recycles it in onDetachedFromWindow, so the bitmap
		// must not be shared with another view.
		backgroundBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
		backgroundDrawable = ResourceHelper.toDrawable(backgroundBitmap);
		// setBackground exists only from API 16 (Jelly Bean), so older releases need the
		// deprecated setBackgroundDrawable.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(backgroundDrawable);
		} else {
			setBackground(backgroundDrawable);
		}
		this.listener = listener;
		this.popupId = popupId;
		TitleView titleView = new TitleView(context, scale, ResourceHelper.getString(R.string.about_option_title));
		// Id 1 is the anchor for the BELOW rule of the first memo text.
		titleView.setId(1);
		addView(titleView, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		PopupButtonBar buttonBar = new PopupButtonBar(context, scale, 30);
		// Id 2 is the anchor for the ABOVE rule of the centred note, which keeps the note clear of
		// the bar.
		buttonBar.setId(2);
		RelativeLayout.LayoutParams lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttonBar, lp);
		
		int margin,width;
		float largeTextSize, textSize;
		TextView textView;
		// Sizes are design pixels times scale, and text sizes are set in raw pixels. At scale 1.5
		// the memo column is 576 px wide with a 48 px left margin and 24 px text.
		margin = (int)(32.0f * scale);
		width = (int)(384f * scale);
		largeTextSize = 18.0f * scale;
		textSize = 16.0f * scale;
		textView = new TextView(context);
		textView.setWidth(width);
		// Id 3 lets the second memo sit below this one. The third memo gets no id because nothing
		// is anchored to it.
		textView.setId(3);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setTextColor(ResourceHelper.getColor(R.color.White));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(ResourceHelper.getString(R.string.about_option_memo_1));
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		lp.setMargins(margin, (int)(12f * scale), 0, 0);
		addView(textView, lp);
		textView = new TextView(context);
		textView.setId(4);
		textView.setWidth(width);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setTextColor(ResourceHelper.getColor(R.color.Yellow));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(ResourceHelper.getString(R.string.about_option_memo_2));
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 3);
		lp.setMargins(margin, (int)(12f * scale), 0, 0);
		addView(textView, lp);
		textView = new TextView(context);
		textView.setWidth(width);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setTextColor(ResourceHelper.getColor(R.color.RosePink));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setText(ResourceHelper.getString(R.string.about_option_memo_3));
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 4);
		lp.setMargins(margin, (int)(12f * scale), 0, 0);
		addView(textView, lp);
		
		// centred note placed just above the button bar
		textView = new TextView(context);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setTextColor(ResourceHelper.getColor(R.color.White));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, largeTextSize);
		textView.setText(ResourceHelper.getString(R.string.about_option_memo_4));
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ABOVE, 2);
		lp.setMargins(0, 0, 0, (int)(12f * scale));
		addView(textView, lp);
	}
	
	/**
	 * Index 0 plays the cancel sound and closes with code 7000003 and true. Any other index goes
	 * through setActive(true), which plays the same sound and closes with code 7000000 and false.
	 */
	public final void onOptionSelected(int index) {
		GameScreen scene = (GameScreen)listener.getOverlay();
		switch(index) {
		case 0:
			listener.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
			scene.closeViewWithPending(popupId, 7000003, true);
			break;
		default:
			setActive(true);
			break;
		}
	}

	@Override
	public final void setActive(boolean enebleTouch) {
		if(enebleTouch) {
			listener.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		GameScreen scene = (GameScreen)listener.getOverlay();
		scene.closeViewWithPending(popupId, 7000000, false);
	}
	
	@Override
	protected final void onDetachedFromWindow(){
		// The background is cleared before the bitmap is recycled, so nothing draws the freed
		// bitmap. Afterwards the popup holds no bitmap or engine and must not be attached again.
		super.onDetachedFromWindow();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
		backgroundDrawable = null;
		backgroundBitmap.recycle();
		backgroundBitmap = null;
		listener = null;
	}
}
