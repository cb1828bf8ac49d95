/*
 * Builds an overlay listing ids of one type, with a header chosen by type, a footer of actions and
 * a scaled list between them. The list holds the current id first, when it is non-negative,
 * followed by the ids the data store returns for the type. Taps go to ItemSelectClickListener,
 * which reads host, itemList, footer and selectedId directly. Footer actions arrive through
 * onAction: equip or unequip hands the selected id to view 1 when it is a CompanionOverlay,
 * move-up swaps entries in both adapter and store, and take/discard opens the info view. Closing
 * goes through setActive, and detaching frees the frame bitmap and the adapter.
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
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

public final class ItemSelectPopup extends BaseOverlayLayout {
    private Context context;
    GameEngine host;
    private Bitmap frame;
    private Drawable frameDrawable;
    private TitledMemoButtonView header;
    PopupBelongingsView footer;
    ListView itemList;
    private float scale;
    /**
     * Id placed at row 0 when non-negative, with a negative value meaning none. The click listener
     * compares tapped entries against it.
     */
    int selectedId;
    /**
     * Type passed in by the caller; it chooses the header texts and which ids the store loads.
     */
    private int mode;
    
    ItemSelectPopup(Context context, GameEngine ga, float scale, int type, int init) {
        super(context);
        this.context = context;
        host = ga;
        this.scale = scale;
        mode = type;
        selectedId = init;
        
        setGravity(Gravity.LEFT | Gravity.TOP);
        frame = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
        frameDrawable = ResourceHelper.toDrawable(frame);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(frameDrawable);
        } else {
            setBackground(frameDrawable);
        }
        
        // Types 10 and 11 share one header, and any type other than 0, 1, 10 or 11 falls to the
        // default texts.
        switch (mode) {
        case 0:
            header = new TitledMemoButtonView(context, this.scale,
                    ResourceHelper.getString(R.string.weapon_list_title),
                    ResourceHelper.getString(R.string.select_weapon));
            break;
        case 1:
            header = new TitledMemoButtonView(context, this.scale,
                    ResourceHelper.getString(R.string.armor_list_title),
                    ResourceHelper.getString(R.string.select_armor));
            break;
        case 10:
        case 11:
            header = new TitledMemoButtonView(context, this.scale,
                    ResourceHelper.getString(R.string.acce_list_title),
                    ResourceHelper.getString(R.string.select_acce));
            break;
        default:
            header = new TitledMemoButtonView(context, this.scale,
                    ResourceHelper.getString(R.string.item_list_title),
                    ResourceHelper.getString(R.string.select_tool));
            break;
        }
        // The id 1 lets the list be placed below the header by a layout rule.
        header.setId(1);// ID 1
        addView(header, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        footer = new PopupBelongingsView(context, this.scale);
        RelativeLayout.LayoutParams lp = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(footer, lp);
        
        /* リストビューを表示 */
        int h = (int) (592f * this.scale - header.getItemHeight() - footer.getBarHeight());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching (false), so only the ListView is taken out and then added
        // with its own params.
        itemList = (ListView)inflater.inflate(R.layout.list_inside_overlay, this, false)
                .findViewById(R.id.list_inside_overlay);// リスト取得
        itemList.setDividerHeight((int) (16f * this.scale));
        itemList.setPadding(0, (int) (12f * this.scale), 0, (int) (8f * this.scale));
        lp = createLayoutParams((int) (400f * this.scale), h);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.BELOW, 1);
        addView(itemList, lp);
        
        // アイテム周り
        int init_i = -1;
        List<Integer> list = new ArrayList<Integer>();
        if (selectedId >= 0) {
            list.add(selectedId);
            init_i = 0;
        }
        GameDataStore store = (GameDataStore) host.getPlayTimerHost();
        // A null result leaves the list holding only the current id, or nothing.
        int[] ids = store.loadUnitIdsByType(mode);
        if (ids != null) {
            for (int id : ids) {
                list.add(id);
            }
        }
        BelongingsAdapter adapter = new BelongingsAdapter(context, host, this.scale,
                0, list, init_i);
        itemList.setAdapter(adapter);
        itemList.setOnItemClickListener(new ItemSelectClickListener(this));
        
        // Mirrors what the listener does on a tap of the current id's row, so the footer matches
        // the preselected row before any tap.
        if (init_i == 0) {
            footer.setMode(1);
            footer.setSelected(1, true);
            footer.invalidate();
        }
    }
    
    /**
     * Type 0 equips when stackTop is true and unequips otherwise. Type 1 moves the selected entry
     * up. Type 2 opens the item info view, passing 0 or 1 by stackTop. Any other type does
     * nothing.
     */
    public final void onAction(int type, boolean stackTop) {
        switch (type) {
        case 0:// 装備、外す
            if (stackTop) {
                confirmEquip(false);
            } else {
                confirmUnequip(false);
            }
            break;
        case 1:// 上へ移動
            host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
            BelongingsAdapter adapter = (BelongingsAdapter) itemList.getAdapter();
            // [0]: iのとき
            // [1]: 元位置
            // [2]: 新位置
            int[] swap = adapter.moveSelectedUp();
            // A null swap means nothing moved, so the store and the footer are left unchanged.
            if (swap == null) break;
            GameDataStore store = (GameDataStore) host.getPlayTimerHost();
            // The store swaps the two positions reported at [1] and [2] so that its order keeps
            // matching the list's.
            store.swapUnitTimes(swap[1], swap[2]);
            adapter.notifyDataSetChanged();
            // A negative swap[0] sets footer mode 100. Otherwise flag 1 is set only when swap[0]
            // is 0.
            if (swap[0] >= 0) {
                if (swap[0] == 0) {
                    footer.setSelected(1, true);
                } else {
                    footer.setSelected(1, false);
                }
            } else {// 装備中から装備中へ
                footer.setMode(100);
            }
            break;
        case 2:// 取る、捨てる
            host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
            adapter = (BelongingsAdapter) itemList.getAdapter();
            // 選択中のID
            int id = adapter.getSelectedItem();
            // The touch check and disableTouch share one lock, so two quick taps open the info
            // view only once. Touch is left disabled here.
            synchronized (this) {
                if (!isTouchEnabled()) {
                    return;
                }
                disableTouch();
                GameScreen mgr = (GameScreen) host.getOverlay();
                if (stackTop) {
                    mgr.showItemInfo(3, 2, 0, id);
                } else {
                    mgr.showItemInfo(3, 2, 1, id);
                }
            }
            break;
        }
    }
    
    /**
     * The check and disable run under the same lock as onAction. The sound plays only when visible
     * is true. Touch is re-enabled on view 1 before view 2 is closed.
     */
    @Override
    public final void setActive(boolean visible) {
        synchronized (this) {
            if (!isTouchEnabled()) {
                return;
            }
            if (visible) {
                host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
            }
            disableTouch();
            GameScreen mgr = (GameScreen) host.getOverlay();
            BaseOverlayLayout view = mgr.getView(1);
            if (view != null) {
                view.enableTouch();
            }
            mgr.closeView(2, -1, false);
        }
    }
    
    /**
     * Calls swapSkills with the selected id and mode when view 1 is a CompanionOverlay. With force
     * it also deactivates view 3 if that is an ItemInfoPanel, then closes through
     * setActive(false), which plays no sound.
     */
    public final void confirmEquip(boolean force) {
        // 選択中のID
        BelongingsAdapter adapter = (BelongingsAdapter) itemList.getAdapter();
        int id = adapter.getSelectedItem();
        GameScreen mgr = (GameScreen) host.getOverlay();
        BaseOverlayLayout view = mgr.getView(1);
        if (view instanceof CompanionOverlay) {
            ((CompanionOverlay) view).swapSkills(id, mode);
        }
        if (force) {
            view = mgr.getView(3);
            if (view instanceof ItemInfoPanel) {
                ((ItemInfoPanel) view).setActive(false);
            }
        }
        setActive(false);
    }
    
    /**
     * Works like confirmEquip but calls equipSkill with the id only, without the mode.
     */
    public final void confirmUnequip(boolean force) {
        // 選択中のID
        BelongingsAdapter adapter = (BelongingsAdapter) itemList.getAdapter();
        int id = adapter.getSelectedItem();
        GameScreen mgr = (GameScreen) host.getOverlay();
        BaseOverlayLayout view = mgr.getView(1);
        if (view instanceof CompanionOverlay) {
            ((CompanionOverlay) view).equipSkill(id);
        }
        if (force) {
            view = mgr.getView(3);
            if (view instanceof ItemInfoPanel) {
                ((ItemInfoPanel) view).setActive(false);
            }
        }
        setActive(false);
    }
    
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        // The background is cleared before the bitmap is recycled, so the view no longer draws
        // from it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }
        frameDrawable = null;
        frame.recycle();
        frame = null;
        if (itemList != null && itemList.getAdapter() != null) {
            // The adapter is detached from the list before release, so the list does not call it
            // afterwards.
            Releasable target = (Releasable) itemList.getAdapter();
            itemList.setAdapter(null);
            target.release();
        }
        host = null;
        context = null;
    }
}
