/*
 * Builds a confirmation popup on a frame bitmap. A TitleView sits at the top with a FaceStripView
 * below it, a PopupButtonBar is pinned to the bottom, and one centred text fills the space between
 * strip and bar. Option 0 plays the cancel sound and closes with code 7000003 and true. Option 1,
 * like the title's close area, goes through setActive and closes with 7000000 and false; other
 * indexes do nothing. The frame bitmap and engine reference are dropped when the view leaves the
 * window.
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

public final class ConfirmPopupView extends BaseOverlayLayout {
	private GameEngine listener;
	private int popupId;
	private Bitmap backgroundBitmap;
	private Drawable backgroundDrawable;
	
	ConfirmPopupView(Context context, GameEngine listener, float scale, int popupId) {
		super(context);
		setGravity(Gravity.LEFT | Gravity.TOP);
		backgroundBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
		backgroundDrawable = ResourceHelper.toDrawable(backgroundBitmap);
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(backgroundDrawable);
		} else {
			setBackground(backgroundDrawable);
		}
		this.listener = listener;
		this.popupId = popupId;
		TitleView titleView = new TitleView(context, scale, ResourceHelper.getString(R.string.confirm_title));
		titleView.setId(1);
		addView(titleView, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Id 2 lets the message text be placed BELOW the face strip.
		FaceStripView faceStrip = new FaceStripView(context, listener, scale);
		faceStrip.setId(2);
		RelativeLayout.LayoutParams lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(faceStrip, lp);
		// The bar gets no id because no other child is positioned relative to it.
		PopupButtonBar buttonBar = new PopupButtonBar(context, scale, 10);
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttonBar,lp);
		// The text height is whatever remains of the frame's 320 design pixels after the title,
		// face strip and bar, truncated to int. At scale 1 the title takes 56, so a strip of h1
		// and a bar of h2 leave 264 - h1 - h2 px.
		int textViewHeight = (int)(320.0f * scale - titleView.getItemHeight() - faceStrip.getItemHeight() - buttonBar.getBarHeight());
		TextView textView = new TextView(context);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setHeight(textViewHeight);
		// CENTER places the message midway inside that fixed height, between strip and bar.
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(ResourceHelper.getColor(R.color.White));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
		textView.setText(ResourceHelper.getString(R.string.confirm_start_exploration));
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 2);
		addView(textView, lp);
	}
	
	/**
	 * Needs the engine's overlay to be a GameScreen, since both branches close through it.
	 */
	public final void onOptionSelected(int index) {
		switch(index) {
		case 0:
			listener.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
			((GameScreen)listener.getOverlay()).closeViewWithPending(popupId, 7000003, true);
			break;
		case 1:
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
		super.onDetachedFromWindow();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(null);
		} else {
			setBackground(null);
		}
		backgroundDrawable = null;
		// Recycling follows the background reset so the view never draws a freed bitmap.
		backgroundBitmap.recycle();
		backgroundBitmap = null;
		listener = null;
	}
}
