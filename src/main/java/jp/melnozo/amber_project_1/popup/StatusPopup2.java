/*
 * Popup where the player rolls a character, inside a 592-unit frame. It holds a header with a
 * memo, a StatView with the current roll, a list of stat descriptions and a bottom button bar.
 * handleOption maps the buttons to using the roll, rerolling or picking a class, and `mode`
 * chooses which page ids the overlay opens. Using the roll copies StatView's eight values into
 * Preferences before starting a page animation. StatView calls showClassInfo when its class area
 * is tapped, and onDetachedFromWindow frees the frame bitmap and the list adapter.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Preferences;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class StatusPopup2
extends BaseOverlayLayout
{
	private Bitmap background;
	private Drawable backgroundDrawable;
	/**
	 * Engine used for sounds, preferences and the GameScreen overlay; it is set to null on detach.
	 */
	private GameEngine screen;
	
	private TitledMemoButtonView titleView;
	private PopupButtonBar actionBar;
	private StatView statView;
	private ListView listView;
	
	/**
	 * Selects a branch of handleOption; any value other than 0 or 1 makes every option do nothing.
	 */
	private int mode;
	
	StatusPopup2(Context context, GameEngine screen, float scale, int mode)
	{
		super(context);
		this.setGravity(Gravity.LEFT | Gravity.TOP);

        // ビットマップ読み込み
        background = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
        backgroundDrawable = ResourceHelper.toDrawable(background);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        	this.setBackgroundDrawable(backgroundDrawable);
        else
        	this.setBackground(backgroundDrawable);
        
        this.screen = screen;
		this.mode = mode;
        
		// タイトル＆メモ
		titleView = new TitledMemoButtonView(context, scale, ResourceHelper.getString(R.string.confirm_status_title), ResourceHelper.getString(R.string.confirm_status_memo));
		// Id 1, together with StatView's id 2, anchors the BELOW rules of the StatView and the
		// list.
		titleView.setId(1);
		RelativeLayout.LayoutParams titleParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(titleView, titleParams);
		
		// アクションバー
		actionBar = new PopupButtonBar(context, scale, 7);
		RelativeLayout.LayoutParams actionBarParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		actionBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		addView(actionBar, actionBarParams);
		
		// 能力値表示
		statView = new StatView(context, scale);
		statView.setId(2);
		RelativeLayout.LayoutParams statViewParams = super.createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		statViewParams.addRule(RelativeLayout.BELOW, 1);
		addView(statView, statViewParams);
		
		// リストビュー
		int listViewHeight = (int)(592f * scale - titleView.getItemHeight() - actionBar.getBarHeight() - 144f * scale);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with this popup as parent only to build layout params; the list
		// is added explicitly below.
		listView = (ListView)inflater.inflate(R.layout.list_inside_overlay, this, false).findViewById(R.id.list_inside_overlay);
		listView.setDividerHeight((int)(14f * scale));
		listView.setPadding(0, (int)(12f * scale), 0, (int)(8f * scale));
		// The list is 400 units wide and gets what is left of the 592-unit frame after the title,
		// the button bar and the 144-unit StatView.
		RelativeLayout.LayoutParams listViewParams = super.createLayoutParams((int)(400f * scale), listViewHeight);
		listViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		listViewParams.addRule(RelativeLayout.BELOW, 2);
		addView(listView, listViewParams);
		
		String[][] list = {
				{ResourceHelper.getString(R.string.hp_des)},
				{ResourceHelper.getString(R.string.class_des)},
				{ResourceHelper.getString(R.string.status_des_0)},
				{ResourceHelper.getString(R.string.status_des_1)},
				{ResourceHelper.getString(R.string.status_des_2)},
				{ResourceHelper.getString(R.string.status_des_3)},
				{ResourceHelper.getString(R.string.status_des_4)},
				{ResourceHelper.getString(R.string.status_des_5)}
		};
		
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// Eight rows, one per string above, each a map with a single "description" key for the
		// adapter.
		for (int i = 0; i < 8; i++)
		{
			Map<String, String> row = new HashMap<String, String>();
			row.put("description", list[i][0]);
			data.add(row);
		}
		
		listView.setAdapter(new StatusListAdapter2(context, screen, scale, data));
	}
	
	private void rerollStats()
	{
        // Rerolling only changes the values shown; nothing is stored until option 0 is chosen.
        screen.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		statView.reroll();
	}
	
	private void selectClass(int itemId)
	{
        screen.getSoundEffectPlayer().play(SceneManager.SE_DECIDE);
        GameScreen overlay = (GameScreen)screen.getOverlay();
        // itemId is handed to the overlay's page animation; mode 0 passes 11 and mode 1 passes 21.
        overlay.startPageAnimation(1, itemId);
	}
	
	/**
	 * The sound plays on every call, but the dialog opens only while touch is enabled. Touch is
	 * disabled first, so further taps do nothing until it is re-enabled.
	 */
	public synchronized void showClassInfo(int classId)
	{
        screen.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
		if (isTouchEnabled())
		{
			disableTouch();
			// Title and memo are looked up by name prefix plus the class id taken from StatView's
			// stats.
			String title = ResourceHelper.getStringWithArg(R.string.about_something, ResourceHelper.getStringByNameIndex("class_name_", classId));
			String memo = ResourceHelper.getStringByNameIndex("class_des_", classId);
			GameScreen overlay = (GameScreen)screen.getOverlay();
			overlay.openAltDialog(2, 7, title, memo, false);
        }
    }
	
	@Override
	public void setActive(boolean active)
	{
        if (active)
    		screen.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
        GameScreen overlay = (GameScreen)screen.getOverlay();
        // The flag only decides the select sound; this popup, view 1, is closed in both cases.
        overlay.closeViewWithPending(1, 7000000, true);
	}
	
	public void handleOption(int optionId)
	{
		// Both modes offer the same options and differ only in page ids: 100 or 101 after using
		// the roll, 11 or 21 for class selection.
		switch (mode)
		{
		case 0:
			switch (optionId)
			{
			case 0:
				// 使う
                screen.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
                int[] stats = statView.getStats();
                // All eight values, including the class id and HP, are stored under these keys
                // before the page changes.
                Preferences p = screen.getPrefs();
                p.setInt("rollStr", stats[0]);
                p.setInt("rollInt", stats[1]);
                p.setInt("rollVit", stats[2]);
                p.setInt("rollMnd", stats[3]);
                p.setInt("rollDex", stats[4]);
                p.setInt("rollAGI", stats[5]);
                p.setInt("rollClassId", stats[6]);
                p.setInt("rollHp", stats[7]);
                GameScreen overlay = (GameScreen)screen.getOverlay();
                overlay.startPageAnimation(1, 100);
                break;
			case 1:
				// 振り直す
				rerollStats();
				break;
			case 2:
				selectClass(11);
				break;
			}
			break;
		case 1:
			switch (optionId)
			{
			case 0:
				// 使う
                screen.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
                int[] stats = statView.getStats();
                Preferences p = screen.getPrefs();
                p.setInt("rollStr", stats[0]);
                p.setInt("rollInt", stats[1]);
                p.setInt("rollVit", stats[2]);
                p.setInt("rollMnd", stats[3]);
                p.setInt("rollDex", stats[4]);
                p.setInt("rollAGI", stats[5]);
                p.setInt("rollClassId", stats[6]);
                p.setInt("rollHp", stats[7]);
                GameScreen overlay = (GameScreen)screen.getOverlay();
                overlay.startPageAnimation(1, 101);
				break;
			case 1:
				// 振り直す
				rerollStats();
				break;
			case 2:
				selectClass(21);
				break;
			}
			break;
		}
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
	    backgroundDrawable = null;
        // The background is cleared above before the recycle, so the frame bitmap is no longer
        // drawn.
        background.recycle();
        background = null;
        
        // リストビュー解放
        if (listView.getAdapter() != null)
        {
        	// The adapter must implement Releasable. It is detached from the list before release,
        	// so the list no longer calls into it.
        	Releasable adapter = (Releasable)listView.getAdapter();
        	listView.setAdapter(null);
        	adapter.release();
        }
        
        screen = null;
	}
	
	
}
