/*
 * Shows a confirmation with a title, a centred message and a PopupButtonBar, and routes the answer
 * by popupType. Types 0 to 4 act on the popup in screen slot 1, cast to SkillPopup, StatusPopup,
 * ClassSelectPopup or ItemListPopup. They then return touch to that popup and close this one with
 * closeView. Types 5, 6, 7, 9, 100 and -100 close with closeViewWithPending and code 7000003 on
 * index 0, or 7000000 otherwise. Type 8 uses 7000003 and 7000004. The type also picks whether the
 * message is parsed as HTML.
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

public final class TypedPopupView extends BaseOverlayLayout {
	private GameEngine listener;
	private int popupType;
	private int popupId;
	private int targetSlot;
	
	private Bitmap backgroundBitmap;
	private Drawable backgroundDrawable;
	
	TypedPopupView(Context context, GameEngine listener, float scale, int popupId, int popupType, String title, String message) {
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
		this.popupType = popupType;
		// Only types 0 to 4 use slot 1. Every other type keeps targetSlot 0, which is read only in
		// the branches for types 0 to 4.
		switch(this.popupType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			targetSlot = 1;
			break;
		}
		TitleView titleView = new TitleView(context, scale, title);
		titleView.setId(1);
		addView(titleView, createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		PopupButtonBar buttonBar = new PopupButtonBar(context, scale, 9);
		RelativeLayout.LayoutParams lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(buttonBar,lp);
		// the message fills the space between title and button bar
		int textViewHeight = (int)(320.0f * scale - titleView.getItemHeight() - buttonBar.getBarHeight());
		TextView textView = new TextView(context);
		textView.setTypeface(SceneManager.typeface);
		textView.setLineSpacing(0, 1.1f);
		textView.setHeight(textViewHeight);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(ResourceHelper.getColor(R.color.White));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
		// Types 0 to 3, 6, 7, 8 and 100 parse the message as HTML. Types 4, 5, 9, -100 and any
		// other type show it as plain text.
		switch(popupType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 6:
		case 7:
		case 8:
		case 100:
			textView.setText(Html.fromHtml(message));
			break;
		default:
			textView.setText(message);
		}
		lp = createLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.BELOW, 1);
		addView(textView, lp);
	}
	
	/**
	 * Needs the engine's overlay to be a GameScreen; for a type with no case, every index is
	 * ignored.
	 */
	public final void onOptionSelected(int index) {
		GameScreen scene = (GameScreen)listener.getOverlay();
		// For each type, index 0 runs that type's action and any other index goes through
		// setActive.
		switch(popupType) {
		case 0:
			switch(index) {
			case 0:
				((SkillPopup)scene.getView(targetSlot)).forgetSkill();
				// setActive(false) restores touch on the slot 1 popup and closes this one without
				// playing the cancel sound.
				setActive(false);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		case 1:
			switch(index) {
			case 0:
				((StatusPopup)scene.getView(targetSlot)).applyBuild();
				setActive(false);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		case 2:
			switch(index) {
			case 0:
				((StatusPopup)scene.getView(targetSlot)).applyStatus();
				setActive(false);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		case 3:
			switch(index) {
			case 0:
				((ClassSelectPopup)scene.getView(targetSlot)).applyClass();
				setActive(false);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		case 4:
			switch(index) {
			case 0:
				((ItemListPopup)scene.getView(targetSlot)).releaseCompanion();
				setActive(false);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		case 5:
		case 6:
		case 7:
		case 9:
		case 100:
			switch(index) {
			case 0:
				// Plays the cancel sound before closing with code 7000003; types 8 and -100 close
				// with the same code silently.
				listener.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
				scene.closeViewWithPending(popupId, 7000003, true);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		case 8:
			switch(index) {
			case 0:
				scene.closeViewWithPending(popupId, 7000003, true);
				break;
			default:
				// Type 8 declines with setActive(false), so no sound plays and the popup closes
				// with code 7000004.
				setActive(false);
				break;
			}
			break;
		case -100:
			switch(index) {
			case 0:
				scene.closeViewWithPending(popupId, 7000003, true);
				break;
			default:
				setActive(true);
				break;
			}
			break;
		}
	}

	@Override
	public final void setActive(boolean enable) {
		if(enable) {
			// enable only controls the cancel sound; each listed type closes the popup either way.
			listener.getSoundEffectPlayer().play(SceneManager.SE_CANCEL);
		}
		GameScreen scene = (GameScreen)listener.getOverlay();
		// Types with no branch here only play the sound when enable is true.
		switch(popupType) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// Touch goes back to the slot 1 popup before this one closes.
			scene.getView(targetSlot).enableTouch();
			scene.closeView(popupId, -1, false);
			break;
		case 5:
		case 6:
		case 7:
		case 9:
		case 100:
		case -100:
			scene.closeViewWithPending(popupId, 7000000, false);
			break;
		case 8:
			scene.closeViewWithPending(popupId, 7000004, false);
			break;
		}
	}
	
	@Override
	protected final void onDetachedFromWindow(){
		// The background is cleared before recycling so the view never draws a freed bitmap. With
		// listener nulled, setActive and onOptionSelected must not run after detach.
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
