/*
 * Shows the store's save slots in a framed overlay with a header, a one-button footer and a scaled
 * list. Each slot becomes a map of slotId, timeData and clearFlg strings for SaveSlotListAdapter.
 * Taps go to SaveSlotClickListener, which switches the footer between modes 1 and 2 through
 * updateFooter. onConfirmSlot either selects the chosen slot in the store and closes with pending
 * code 7000001, or opens the delete dialog. reloadSlots deletes the selected slot and rebuilds the
 * rows, and onOption starts a page animation. setActive closes with code 7000000, and detaching
 * frees the frame bitmap and the adapter.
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
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class SaveSlotPopup extends BaseOverlayLayout {
    /**
     * Read directly by SaveSlotClickListener for the sound player; set to null on detach.
     */
    GameEngine activity;
    ListView slotList;
    private Bitmap frame;
    private Drawable frameDrawable;
    private TitledMemoButtonView header;
    private PopupButtonBar footer;
    
    SaveSlotPopup(Context context, GameEngine ga, float scale) {
        super(context);
        activity = ga;
        
        setGravity(Gravity.LEFT | Gravity.TOP);
        frame = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
        frameDrawable = ResourceHelper.toDrawable(frame);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(frameDrawable);
        } else {
            setBackground(frameDrawable);
        }
        
        header = new TitledMemoButtonView(context, scale,
                ResourceHelper.getString(R.string.select_save_slot_title),
                ResourceHelper.getString(R.string.select_save_slot_memo));
        header.setId(1);// ID 1
        addView(header, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        footer = new PopupButtonBar(context, scale, 1);
        RelativeLayout.LayoutParams lp = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(footer, lp);
        
        /* リストビューを表示 */
        int h = (int) (592f * scale - header.getItemHeight() - footer.getBarHeight());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        slotList = (ListView)inflater.inflate(R.layout.list_inside_overlay, this, false)
                .findViewById(R.id.list_inside_overlay);// リスト取得
        slotList.setPadding(0, (int) (8f * scale), 0, (int) (8f * scale));
        slotList.setDividerHeight((int) (14f * scale));
        lp = createLayoutParams((int) (400f * scale), h);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.BELOW, 1);
        addView(slotList, lp);
        
        // セーブデータ周り
        GameDataStore store = (GameDataStore) activity.getPlayTimerHost();
        // Each row holds, in order: slot id, creation time in ms, play time in ms and clear flag.
        // When the result is null, no adapter or listener is set.
        long[][] dat = store.loadSaveList();
        if (dat != null) {
            final int S = dat.length;
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            Map<String, String> map;
            for (int i = 0; i < S; i++) {
                map = new HashMap<String, String>();
                map.put("slotId", Long.toString(dat[i][0]));
                map.put("timeData", formatTime(dat[i][1], dat[i][2]));
                map.put("clearFlg", Long.toString(dat[i][3]));
                data.add(map);
            }
            SaveSlotListAdapter adapter = new SaveSlotListAdapter(context, activity, scale, data);
            slotList.setAdapter(adapter);
            slotList.setOnItemClickListener(new SaveSlotClickListener(this));
        }
    }
    
    /**
     * Calendar.MONTH is zero-based, hence the +1, and the date uses the default time zone. Play
     * time is split into whole hours and leftover minutes, and seconds are dropped. For example,
     * 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes.
     */
    private static String formatTime(long generationTime, long playTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(generationTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        
        int hours = (int) TimeUnit.MILLISECONDS.toHours(playTime);
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(playTime) - (int) TimeUnit.HOURS.toMinutes(hours);
        return ResourceHelper.formatSaveSlotTime(R.string.select_save_slot_time_data, year, month, day, hour, min, hours, minutes);
    }

    final void updateFooter(int mode) {
        footer.setMode(mode);
    }
    
    /**
     * Acts only when the selected slot id is positive. It deletes that save, rebuilds the rows
     * from a fresh load and returns the footer to mode 1, the mode the listener uses when a toggle
     * returns false.
     */
    public final void reloadSlots() {
        SaveSlotListAdapter adapter = (SaveSlotListAdapter) slotList.getAdapter();
        int id = adapter.getSelectedSlotId();
        if (id > 0) {
            GameDataStore store = (GameDataStore) activity.getPlayTimerHost();
            store.deleteSave(id);
            List<Map<String, String>> data = new ArrayList<Map<String, String>>();
            Map<String, String> map;
            long[][] dat = store.loadSaveList();
            // A null load leaves the adapter with an empty list.
            if (dat != null) {
                final int S = dat.length;
                for (int i = 0; i < S; i++) {
                    map = new HashMap<String, String>();
                    map.put("slotId", Long.toString(dat[i][0]));
                    map.put("timeData", formatTime(dat[i][1], dat[i][2]));
                    map.put("clearFlg", Long.toString(dat[i][3]));
                    data.add(map);
                }
            }
            adapter.updateSlots(data);
            adapter.notifyDataSetChanged();
            updateFooter(1);
        }
    }
    
    public final void onOption(int option) {
        switch (option) {
        case 0:
            activity.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
            GameScreen mgr = (GameScreen) activity.getOverlay();
            // Without the full version and with at least one save, the page animation gets 200
            // instead of 10.
            if (!SceneManager.isFullVersion() && ((GameDataStore) activity.getPlayTimerHost()).countSaves() >= 1) {
                mgr.startPageAnimation(1, 200);
            } else {
                mgr.startPageAnimation(1, 10);
            }
            break;
        }
    }
    
    @Override
    public final void setActive(boolean visible) {
        if (visible) {
            activity.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
        }
        GameScreen mgr = (GameScreen) activity.getOverlay();
        // Closes with code 7000000 whether visible is true or false; only the sound depends on it.
        mgr.closeViewWithPending(1,
                7000000,
                true);
    }
    
    public final void onConfirmSlot(int option) {
        switch (option) {
        case 0:
            activity.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
            SaveSlotListAdapter adapter = (SaveSlotListAdapter) slotList.getAdapter();
            int id = adapter.getSelectedSlotId();
            // A non-positive id shows a short error message and leaves the popup open.
            if (id <= 0) {
                activity.getHelper().showShort(ResourceHelper.getString(R.string.error_103), 17);
                return;
            }
            GameDataStore store = (GameDataStore) activity.getPlayTimerHost();
            // The slot is selected in the store before the view closes with code 7000001.
            store.selectSave(id);
            GameScreen mgr = (GameScreen) activity.getOverlay();
            mgr.closeViewWithPending(1,
                    7000001,
                    true);
            break;
        case 1:// 消去実行
            activity.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
            adapter = (SaveSlotListAdapter) slotList.getAdapter();
            id = adapter.getSelectedSlotId();
            if (id > 0) {
                // The same lock pattern as elsewhere keeps a double tap from opening two dialogs.
                // A non-positive id does nothing beyond the sound.
                synchronized (this) {
                    if (!isTouchEnabled()) {
                        return;
                    }
                    disableTouch();
                    GameScreen mgr2 = (GameScreen) activity.getOverlay();
                    mgr2.openIndexDialog(id);
                }
            }
            break;
        }
    }
    
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }
        frameDrawable = null;
        frame.recycle();
        frame = null;
        // Checked because no adapter is set when the save list loaded as null.
        if (slotList.getAdapter() != null) {
            Releasable target = (Releasable) slotList.getAdapter();
            slotList.setAdapter(null);
            target.release();
        }
        activity = null;
    }
}
