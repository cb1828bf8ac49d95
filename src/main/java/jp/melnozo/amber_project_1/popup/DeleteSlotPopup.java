/*
 * Builds a confirmation popup for one save slot inside a 320-unit-tall frame scaled by `scale`. It
 * stacks a title, a SaveSlotView preview of the chosen slot, a message and a bottom button bar.
 * onOptionClicked routes the two answers, and both end in setActive, which re-enables touch on
 * overlay view 1 and closes this popup as overlay view 2. onDetachedFromWindow drops the frame
 * bitmap and the engine reference, so the popup cannot be shown again once it leaves the window.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class DeleteSlotPopup
extends BaseOverlayLayout
{
	/**
	 * Engine used for sound effects and for reaching the GameScreen overlay; it is set to null on
	 * detach.
	 */
	private GameEngine screen;
	
	private Bitmap frameBitmap;
	private Drawable frameDrawable;
	
	DeleteSlotPopup(Context context, GameEngine screen, float scale, int slotIndex)
	{
		super(context);
		this.setGravity(Gravity.LEFT | Gravity.TOP);
		
        // ビットマップ読み込み
        frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
        frameDrawable = ResourceHelper.toDrawable(frameBitmap);
        // setBackground exists only from Jelly Bean on, so older releases take the deprecated
        // setter instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        	this.setBackgroundDrawable(frameDrawable);
        else
        	this.setBackground(frameDrawable);
        
        this.screen = screen;
        
        // タイトルビュー
        TitleView titleView = new TitleView(context, scale, ResourceHelper.getString(R.string.confirm_title));
        // Ids 1 and 2 are the anchors that the BELOW rules of the slot view and the message point
        // at; changing one breaks the vertical stacking.
        titleView.setId(1);
        RelativeLayout.LayoutParams titleParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);
        
        // セーブスロットビュー
        SaveSlotView saveSlot = new SaveSlotView(context, screen, scale, slotIndex);
        saveSlot.setId(2);
        RelativeLayout.LayoutParams savedSlotParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        savedSlotParams.addRule(RelativeLayout.BELOW, 1);
        addView(saveSlot, savedSlotParams);
        
        // ボタンバー
        PopupButtonBar actionBar = new PopupButtonBar(context, scale, 12);
        RelativeLayout.LayoutParams actionBarParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bar is pinned to the bottom, and the message takes whatever height is left between
        // the slot view and the bar.
        actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(actionBar, actionBarParams);
        
        // 本文テキスト
        int mainTextHeight = (int)(320f * scale - titleView.getItemHeight() - saveSlot.getSlotHeight() - actionBar.getBarHeight());
        TextView text = new TextView(context);
        text.setTypeface(SceneManager.typeface);
        text.setLineSpacing(0f, 1.1f);
        text.setHeight(mainTextHeight);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ResourceHelper.getColor(R.color.White));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18f * scale);
        text.setText(Html.fromHtml(ResourceHelper.getString(R.string.confirm_delete_save_slot)));
        RelativeLayout.LayoutParams textParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textParams.addRule(RelativeLayout.BELOW, 2);
        addView(text, textParams);
	}
	
	public void onOptionClicked(int optionId)
	{
		switch (optionId)
		{
		// Option 0 plays the decide sound and asks the SaveSlotPopup held as overlay view 1 to
		// reload its slots. It then closes with false, so no select sound follows.
		case 0:
			// はい
            screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
            GameScreen overlay = (GameScreen)screen.getOverlay();
            SaveSlotPopup savePopup = (SaveSlotPopup)overlay.getView(1);
            savePopup.reloadSlots();
			setActive(false);
			break;
		// Option 1 passes true, so the select sound plays before the same close path.
		case 1:
			// いいえ
			setActive(true);
			break;
		}
	}
	
	@Override
	public void setActive(boolean active)
	{
        // The flag only decides whether the select sound plays; re-enabling touch and closing
        // happen in both cases.
        if (active)
    		screen.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
        
        GameScreen overlay = (GameScreen)screen.getOverlay();
        overlay.getView(1).enableTouch();
        // View 1 is re-enabled first so the slot list underneath takes input again once this
        // popup, view 2, is closed.
        overlay.closeView(2, -1, false);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
	    // ビットマップ解放
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
	    	this.setBackgroundDrawable(null);
	    else
	    	this.setBackground(null);
	    frameDrawable = null;
        // The background is cleared above before the recycle, so the view no longer draws from
        // this bitmap.
        frameBitmap.recycle();
        frameBitmap = null;
        
        screen = null;
	}
	
}
