/*
 * Shows a title and a message on a frame bitmap, with a PopupButtonBar at the bottom and the
 * message filling the space between them. In the constructor, popupType decides whether the
 * message is parsed as HTML, whether it is left-aligned at a fixed width, and which screen slot
 * gets touch back. In setActive it decides how the popup closes. Types that hand back to slot 1
 * re-enable touch on that view and close with closeView. The other listed types close with
 * closeViewWithPending and code 7000000. setActive is also reached from the title's close area.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import jp.melnozo.amber_project_1.SceneManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class MessagePopupView extends BaseOverlayLayout {
	private GameEngine listener;
	private int popupType;
	private int popupId;
	
	private int horizontalGravity;
	private int verticalGravity;
	private int textWidth;
	/**
	 * GameScreen slot whose view gets touch back in setActive; it stays 0 unless the type sets it.
	 */
	private int targetSlot;
	private boolean useHtml;
	
	private Bitmap backgroundBitmap;
	private Drawable backgroundDrawable;
	
	MessagePopupView(Context context, GameEngine listener, float scale, int popupId, int popupType, String title, String message) {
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
		this.popupType = popupType;
		this.popupId = popupId;
		// Defaults are centred both ways, no fixed width, plain text and slot 0.
		verticalGravity = Gravity.CENTER_VERTICAL;
		horizontalGravity = Gravity.CENTER_HORIZONTAL;
		// Types 1, 2, 3 and 7 use slot 1, and types 2 to 5 parse HTML. Type 7 left-aligns the text
		// in a 336 * scale column. Any other type keeps the defaults.
		switch(this.popupType) {
		case 1:
			targetSlot = 1;
			break;
		case 2:
		case 3:
			targetSlot = 1;
			useHtml = true;
			break;
		case 4:
		case 5:
			useHtml = true;
			break;
		case 7:
			targetSlot = 1;
			horizontalGravity = Gravity.LEFT;
			this.textWidth = (int)(336f * scale);
			break;
		}
		TitleView titleView = new TitleView(context, scale, title);
		titleView.setId(1);
		addView(titleView, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		PopupButtonBar buttonBar = new PopupButtonBar(context, scale, 11);
		RelativeLayout.LayoutParams lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttonBar,lp);
		// the message fills the space between title and button bar
		int textViewHeight = (int)(320.0f * scale - titleView.getItemHeight() - buttonBar.getBarHeight());
		TextView textView = new TextView(context);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setHeight(textViewHeight);
		// textWidth stays 0 unless type 7 set it; otherwise the TextView keeps its wrap-content
		// width.
		if(textWidth > 0) {
			textView.setWidth(textWidth);
		}
		textView.setGravity(verticalGravity | horizontalGravity);
		textView.setTextColor(ResourceHelper.getColor(R.color.White));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
		if(useHtml) {
			textView.setText(Html.fromHtml(message));
		} else {
			textView.setText(message);
		}
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(textView, lp);
	}
	
	@Override
	public final void setActive(boolean enebleTouch) {
		if(enebleTouch) {
			listener.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		GameScreen scene = (GameScreen)listener.getOverlay();
		// Types in neither group only play the sound and leave the popup open.
		switch(popupType) {
		case 0:
		case 4:
		case 5:
		case 6:
		case 100:
		case 101:
		case 102:
		case 200:
		case 201:
			scene.closeViewWithPending(popupId, 7000000, false);
			break;
		case 1:
		case 2:
		case 3:
		case 7:
			// The view in targetSlot must exist, and its touch is restored before this popup
			// closes.
			scene.getView(targetSlot).enableTouch();
			scene.closeView(popupId, -1, false);
			break;
		}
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
		backgroundBitmap.recycle();
		backgroundBitmap = null;
		listener = null;
	}
}
