/*
 * Builds an overlay that lists the player's units or shop items for one of six operations picked
 * by mode, then carries out the chosen operation on the GameDataStore. The constructor stacks a
 * title bar, a status bar pinned to the bottom and a ListView sized to fill the space between
 * them, then loads the ids for the mode into a BelongingsAdapter. Taps go through
 * ItemClickListener4, which updates the selection and the status bar or calls commit. commit hands
 * the selected id to GameScreen.showItemInfo, and the choice made there comes back through the
 * on*Chosen methods and the item actions. commit, useItem and setActive check the base layout's
 * touch flag under this object's lock, and the first caller disables it so later calls do nothing.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.Releasable;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * 倉庫への預け入れ/引き出し, アイテムの使用/破棄,
 * ショップでのアイテム購入/売却でアイテムを選ぶための
 * ポップアップビューです。
 */
public final class ItemSelectPopup2 extends BaseOverlayLayout {
    // 0:預け入れ 1:引き出し 2:使用 3:破棄 4:購入 5:売却
    int mode;
    /**
     * list, statusBar, warehouseCount, game and mode are package-private because
     * ItemClickListener4 reads and updates them directly.
     */
    ListView list;
    PopupBelongingsView statusBar;
    /**
     * warehouseCount is loaded only in modes 0 and 1. After that, storeItem and takeOutItem keep
     * it in step by adding or subtracting one rather than recounting.
     */
    int warehouseCount;
    GameEngine game;

    private Context context;
    private float scale;
    private Bitmap frame;
    private Drawable frameDrawable;
    private TitledMemoButtonView titleBar;

    ItemSelectPopup2(Context context, GameEngine game, float scale, int mode) {
        super(context);
        this.context = context;
        this.game = game;
        this.scale = scale;
        this.mode = mode;

        setGravity(Gravity.LEFT | Gravity.TOP);

        frame = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_592);
        frameDrawable = ResourceHelper.toDrawable(frame);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(frameDrawable);
        } else {
            setBackground(frameDrawable);
        }

        GameState dataHolder =
            ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        int itemCurrent = dataHolder.getValue(0);
        int itemMax = dataHolder.getValue(1);
        int currentCash = dataHolder.getValue(2);
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        // mode must be 0 to 5, since titleBar is used right after this switch. Buy and sell titles
        // show cash with bag usage, use and drop show bag usage, and the warehouse titles show the
        // stored count against a fixed cap of 100.
        switch (mode) {
            case 2 :
                titleBar = new TitledMemoButtonView(context, scale,
                    ResourceHelper.getString(R.string.use_item_title),
                    ResourceHelper.formatTwoInts(R.string.item_bag_capacity,
                            itemCurrent, itemMax));
                break;
            case 4 :
                titleBar = new TitledMemoButtonView(context, scale,
                        ResourceHelper.getString(R.string.buy_item_title),
                        ResourceHelper.formatMoneyAndBag(R.string.money_and_bag,
                                currentCash, itemCurrent, itemMax));
                break;
            case 3:
                titleBar = new TitledMemoButtonView(context, scale,
                        ResourceHelper.getString(R.string.drop_item_title),
                        ResourceHelper.formatTwoInts(R.string.item_bag_capacity,
                                itemCurrent, itemMax));
                break;
            case 5:
                titleBar = new TitledMemoButtonView(context, scale,
                        ResourceHelper.getString(R.string.sell_item_title),
                        ResourceHelper.formatMoneyAndBag(R.string.money_and_bag,
                                currentCash, itemCurrent, itemMax));
                break;
            case 0:
                warehouseCount = db.countUnitsInState(-2);
                titleBar = new TitledMemoButtonView(context, scale,
                        ResourceHelper.getString(R.string.warehouse_store_title),
                        ResourceHelper.formatTwoInts(R.string.warehouse_capacity,
                                warehouseCount, 100));
                break;
            case 1:
                warehouseCount = db.countUnitsInState(-2);
                titleBar = new TitledMemoButtonView(context, scale,
                        ResourceHelper.getString(R.string.warehouse_take_out_title),
                        ResourceHelper.formatTwoInts(R.string.warehouse_capacity,
                                warehouseCount, 100));
                break;
        }
        // The list's BELOW rule refers to this id 1, so the two must change together.
        titleBar.setId(1);
        addView(titleBar, createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        statusBar = new PopupBelongingsView(context, scale);
        RelativeLayout.LayoutParams lp = createLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        addView(statusBar, lp);

        // The list takes whatever height is left of the 592-unit frame. For example, at scale 1
        // with a 60-pixel title and an 80-pixel bar it gets 592 - 60 - 80 = 452 pixels.
        final int listHeight =
                (int)(592f * scale - titleBar.getItemHeight()
                        - statusBar.getBarHeight());
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list's look comes from an XML layout. With attachToRoot false, inflate adds nothing
        // to this layout, and the list is added below with computed params.
        View wrapper =
                inflater.inflate(
                        R.layout.list_inside_overlay, this, false);
        list = (ListView)wrapper.findViewById(R.id.list_inside_overlay);
        list.setDividerHeight((int)(16f * scale));
        list.setPadding(0, (int)(12f * scale), 0, (int)(8f * scale));
        lp = createLayoutParams(
                (int)(400f * scale), listHeight);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.BELOW, 1);
        addView(list, lp);

        int[] rawUnits = null;
        int adapterMode = 0;
        // Each popup mode maps to its own adapter mode (use 1, drop 2, store 3, take out 4, buy 5,
        // sell 6) and its own query. Owned units use state -1, with true for drop and sell.
        // Warehouse units use state -2. Buying loads the items up to score counter 100.
        switch (mode) {
            case 2 :
                rawUnits = db.loadUnitIds(-1, false);
                adapterMode = 1;
                break;
            case 4:
                rawUnits = db.loadItemsUpTo(
                        dataHolder.getCounter(100));
                adapterMode = 5;
                break;
            case 3:
                rawUnits = db.loadUnitIds(-1, true);
                adapterMode = 2;
                break;
            case 0:
                rawUnits = db.loadUnitIds(-1, false);
                adapterMode = 3;
                break;
            case 1:
                rawUnits = db.loadUnitIds(-2, false);
                adapterMode = 4;
                break;
            case 5:
                rawUnits = db.loadUnitIds(-1, true);
                adapterMode = 6;
                break;
        }
        // A null query result leaves the list empty instead of failing.
        List<Integer> items = new ArrayList<Integer>();
        if (rawUnits != null) {
            for (int id : rawUnits) {
                items.add(id);
            }
        }
        BelongingsAdapter adapter =
                new BelongingsAdapter(context, game, scale, adapterMode, items);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ItemClickListener4(this));
    }

    /**
     * status tells showItemInfo which action started it. 4 (buy) and 5 (sell) come from the
     * listener; 2, 3, 6 and 7 come from the use, drop, store and take-out choices.
     */
    final void commit(int status, boolean playSound) {
        BelongingsAdapter adapter =
                (BelongingsAdapter)list.getAdapter();
        // The selected id is read before locking. Under the lock, the first caller that finds
        // touch enabled disables it and opens the info view, so a quick double tap opens it only
        // once.
        int idx = adapter.getSelectedItem();
        synchronized (this) {
            if (isTouchEnabled()) {
                if (playSound) {
                    game.getSoundEffectPlayer().play(SceneManager.SE_USE);
                }
                disableTouch();
                ((GameScreen)game.getOverlay())
                    .showItemInfo(2, 1, status, idx);
            }
        }
    }

    /**
     * Reloads the list with the same query the constructor used for this mode and resets the
     * status bar to mode 100. Only use mode rebuilds the title memo; every other mode sets it to
     * the empty string.
     */
    public final void refresh() {
        GameState dataHolder =
                ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        int rawUnits[] = null;
        StringBuffer memo = new StringBuffer();
        switch (mode) {
            case 2 : {
                rawUnits = db.loadUnitIds(-1, false);
                int itemCurrent = dataHolder.getValue(0);
                int itemMax = dataHolder.getValue(1);
                memo.append(ResourceHelper.formatTwoInts(R.string.item_bag_capacity,
                        itemCurrent, itemMax));
                break;
            }
            case 4: {
                rawUnits = db.loadItemsUpTo(
                        dataHolder.getCounter(100));
                break;
            }
            case 3: {
                rawUnits = db.loadUnitIds(-1, true);
                break;
            }
            case 5: {
                rawUnits = db.loadUnitIds(-1, true);
                break;
            }
            case 0: {
                rawUnits = db.loadUnitIds(-1, false);
                break;
            }
            case 1:{
                rawUnits = db.loadUnitIds(-2, false);
                break;
            }

        }

        List<Integer> items = new ArrayList<Integer>();
        if (rawUnits != null) {
            for (int id : rawUnits) {
                items.add(id);
            }
        }
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        titleBar.setMemo(memo.toString());
        titleBar.invalidate();
        statusBar.setMode(100);
        statusBar.invalidate();
    }

    /**
     * Option 0 carries out the use, option 1 moves the selected row up, and option 2 reopens the
     * item info with status 2. The drop, store and take-out handlers below follow the same pattern
     * with statuses 3, 6 and 7.
     */
    public final void onActionChosen(int option) {
        switch (option) {
            case 0: {
                useItem(false);
                break;
            }
            case 1: {
                applySelected();
                break;
            }
            case 2: {
                commit(2, true);
                break;
            }
        }
    }

    public final void onDropChosen(int option) {
        switch (option) {
            case 0:
                dropItem(false);
                break;
            case 1:
                applySelected();
                break;
            case 2:
                commit(3, true);
                break;
        }
    }

    public final void onStoreChosen(int option) {
        switch (option) {
            case 0:
                storeItem(false);
                break;
            case 1:
                applySelected();
                break;
            case 2:
                commit(6, true);
                break;
        }
    }

    public final void onTakeChosen(int option) {
        switch (option) {
            case 0:
                takeOutItem(false);
                break;
            case 1:
                applySelected();
                break;
            case 2:
                commit(7, true);
                break;
        }
    }

    /*
     * 選択中のアイテムの並び順を入れ替えます。
     */
    private void applySelected() {
        game.getSoundEffectPlayer().play(SceneManager.SE_USE);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        // moveSelectedUp returns null when nothing moved, and then nothing else happens. Otherwise
        // element 0 is the new selected position, negative when nothing stays selected, and
        // elements 1 and 2 are handed to swapUnitTimes so the move is stored.
        int[] swapped = adapter.moveSelectedUp();
        if (swapped != null) {
            GameDataStore db = (GameDataStore)game.getPlayTimerHost();
            db.swapUnitTimes(swapped[1], swapped[2]);
            adapter.notifyDataSetChanged();
            // Landing on position 0 sets status flag 1, the same rule the listener applies to a
            // tap on the first row.
            if (swapped[0] >= 0) {
                if (swapped[0] == 0) {
                    statusBar.setSelected(1, true);
                } else {
                    statusBar.setSelected(1, false);
                }
            } else {
                statusBar.setMode(100);
            }
        }
    }

    public final void buySelected() {
        game.getSoundEffectPlayer().play(SceneManager.SE_BUY);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        ItemData item = adapter.getSelectedEntry();
        // A negative value 10 on the selected entry is raised to 1 before the entry is inserted.
        if (item.getValue(10) < 0) {
            item.setValue(10, 1);
        }
        GameState dataHolder =
                ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        // insertUnit gets the score holder, and cash and bag counts for the memo are read from it
        // only after the insert.
        db.insertUnit(item, dataHolder);
        int itemCurrent = dataHolder.getValue(0);
        int itemMax = dataHolder.getValue(1);
        int currentCash = dataHolder.getValue(2);
        titleBar.setMemo(ResourceHelper.formatMoneyAndBag(R.string.money_and_bag,
                currentCash, itemCurrent, itemMax));
        titleBar.invalidate();
        GameScreen sceneMgr = (GameScreen)game.getOverlay();
        sceneMgr.showParty(dataHolder.getScores());
    }

    public final void dropItem(boolean redraw) {
        game.getSoundEffectPlayer().play(SceneManager.SE_DROP);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        int index = adapter.getSelectedItem();
        GameState dataHolder =
                ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        // The store changes first, then the title and party display, and last the adapter row.
        // removeSelected's result picks the status bar state, as in applySelected.
        db.removeUnit(index, dataHolder);
        int itemCurrent = dataHolder.getValue(0);
        int itemMax = dataHolder.getValue(1);
        titleBar.setMemo(ResourceHelper.formatTwoInts(R.string.item_bag_capacity,
                itemCurrent, itemMax));
        titleBar.invalidate();
        GameScreen sceneMgr = (GameScreen)game.getOverlay();
        sceneMgr.refreshParty(dataHolder.getScores());
        int result = adapter.removeSelected();
        adapter.notifyDataSetChanged();
        if (result >= 0) {
            if (result == 0) {
                statusBar.setSelected(1, true);
            } else {
                statusBar.setSelected(1, false);
            }
        } else {
            statusBar.setMode(100);
        }
        // With redraw false, as onDropChosen passes, the status bar changes made above are not
        // repainted here.
        if (redraw) statusBar.invalidate();
    }

    public final void sellSelected() {
        game.getSoundEffectPlayer().play(SceneManager.SE_BUY);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        int index = adapter.getSelectedItem();
        GameState dataHolder =
                ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        // Unlike drop, the list is rebuilt from a fresh sell-mode query instead of removing the
        // adapter row, and the status bar is not touched.
        db.deleteUnitAt(index, dataHolder);
        int[] rawUnits = db.loadUnitIds(-1, true);
        List<Integer> items = new ArrayList<Integer>();
        if (rawUnits != null) {
            for (int id : rawUnits) {
                items.add(id);
            }
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        int itemCurrent = dataHolder.getValue(0);
        int itemMax = dataHolder.getValue(1);
        int currentCash = dataHolder.getValue(2);
        titleBar.setMemo(ResourceHelper.formatMoneyAndBag(R.string.money_and_bag,
                currentCash, itemCurrent, itemMax));
        titleBar.invalidate();
        GameScreen sceneMgr = (GameScreen)game.getOverlay();
        sceneMgr.showParty(dataHolder.getScores());
    }

    public final void storeItem(boolean redraw) {
        game.getSoundEffectPlayer().play(SceneManager.SE_MAP);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        int index = adapter.getSelectedItem();
        GameState dataHolder =
                ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        // The local count goes up by one instead of being recounted. For example, storing at 99
        // makes it 100, which turns status flag 0 on if a row stays selected.
        db.flagUnitRemoved(index, dataHolder);
        ++warehouseCount;
        titleBar.setMemo(ResourceHelper.formatTwoInts(R.string.warehouse_capacity,
                warehouseCount, 100));
        titleBar.invalidate();
        GameScreen sceneMgr = (GameScreen)game.getOverlay();
        sceneMgr.refreshParty(dataHolder.getScores());
        int result = adapter.removeSelected();
        adapter.notifyDataSetChanged();
        if (result >= 0) {
            if (warehouseCount >= 100) statusBar.setSelected(0, true);
            else statusBar.setSelected(0, false);
            if (result == 0) {
                statusBar.setSelected(1, true);
            } else {
                statusBar.setSelected(1, false);
            }
        } else {
            statusBar.setMode(100);
        }
        if (redraw) statusBar.invalidate();
    }

    public final void takeOutItem(boolean redraw) {
        game.getSoundEffectPlayer().play(SceneManager.SE_MAP);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        int index = adapter.getSelectedItem();
        GameState dataHolder =
                ((jp.melnozo.engine.SceneManager)game.getSceneManager()).getScore();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        db.releaseUnit(index, dataHolder);
        // Taking out lowers the local count by one. Flag 0 then follows isAheadOrTied, as in the
        // listener's take-out branch.
        --warehouseCount;
        titleBar.setMemo(ResourceHelper.formatTwoInts(R.string.warehouse_capacity,
                warehouseCount, 100));
        titleBar.invalidate();
        GameScreen sceneMgr = (GameScreen)game.getOverlay();
        sceneMgr.refreshParty(dataHolder.getScores());
        int result = adapter.removeSelected();
        adapter.notifyDataSetChanged();
        if (result >= 0) {
            if (dataHolder.isAheadOrTied()) {
                statusBar.setSelected(0, true);
            } else {
                statusBar.setSelected(0, false);
            }
            if (result == 0) {
                statusBar.setSelected(1, true);
            } else {
                statusBar.setSelected(1, false);
            }
        } else {
            statusBar.setMode(100);
        }
        if (redraw) statusBar.invalidate();
    }

    public final void useItem(boolean redraw) {
        game.getSoundEffectPlayer().play(SceneManager.SE_USE);
        BelongingsAdapter adapter = (BelongingsAdapter)list.getAdapter();
        int idx = adapter.getSelectedItem();
        GameDataStore db = (GameDataStore)game.getPlayTimerHost();
        // If the load returns null, the call does nothing further: no state change and no closing.
        ItemData candidate = db.loadUnitById(idx);
        if (candidate != null) {
            GameState dataHolder = ((jp.melnozo.engine.SceneManager)game.getSceneManager())
                    .getScore();
            // The loaded item is stored on the score holder before any overlay change, so the next
            // view can read it.
            dataHolder.setPlayer(candidate);
            GameScreen s = (GameScreen)game.getOverlay();
            if (redraw) {
                // With redraw true, an ItemInfoPanel shown in slot 2 is deactivated first.
                BaseOverlayLayout statusPanel = s.getView(2);
                if (statusPanel instanceof ItemInfoPanel) {
                    statusPanel.setActive(false);
                }
            }
            // Items without a tertiary skill close the popup and pass on their value 800. Items
            // with one open status view 0 instead. Both paths use the same touch guard as commit.
            boolean hasSkill = candidate.getTertiarySkill() != null;
            if (hasSkill == false) {
                int price = candidate.getValue(800);
                synchronized (this) {
                    if (isTouchEnabled()) {
                        disableTouch();
                        s.closeViewWithPending(1, price, true);
                    }
                }
            } else {
                synchronized (this) {
                    if (isTouchEnabled()) {
                        disableTouch();
                        s.showStatusView(0);
                    }
                }
            }
        }
    }

    /**
     * active only decides whether the sound plays. Either way the popup closes through the same
     * touch guard and passes the fixed value 7000000.
     */
    @Override
    public final void setActive(boolean active) {
        synchronized (this) {
            if (isTouchEnabled()) {
                if (active) {
                    game.getSoundEffectPlayer().play(SceneManager.SE_USE);
                }
                disableTouch();
                ((GameScreen)game.getOverlay())
                        .closeViewWithPending(1, 7000000, true);
            }
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The background is cleared first, so the view no longer holds the drawable when the frame
        // bitmap is recycled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }
        frameDrawable = null;
        frame.recycle();
        frame = null;
        // The adapter must implement Releasable. It is removed from the list before release, so
        // the list no longer holds it once its resources are freed.
        if (list != null) {
            if (list.getAdapter() != null) {
                Releasable r = (Releasable)list.getAdapter();
                list.setAdapter(null);
                r.release();
            }
        }
        // With game and context dropped, no other method here may run after detach.
        game = null;
        context = null;
    }
}
