/*
 * Keeps an ordered list of ad slots, each paired with its own AdContainerView keyed by the slot's
 * unit ID. addSlot appends a slot whose index equals its list position, so getSlot can find a slot
 * by that index. isSlotReady asks that slot's view whether it holds a cached ad. clearSlots
 * destroys every view before emptying the list.
 */
package jp.tjkapp.adfurikunsdk;

import android.content.Context;
import android.text.TextUtils;

import com.common.storage.AdSizePreferences;

import java.util.ArrayList;

/**
 * Adfurikun広告スロットの管理を行うクラス
 *
 */
public final class AdSlotManager {

    /**
     * Raw list holding only AdSlot entries; position i holds the slot whose index field is i.
     */
    private ArrayList slots = null;

    /**
     * コンストラクタ
     */
    public AdSlotManager() {

        slots = new ArrayList();
    }

    /**
     * 広告スロットを解放する
     */
    protected final void clearSlots() {

        AdSlot slot;
        int slotSize = slots.size();
        for (int i=0; i<slotSize; i++) {
            slot = (AdSlot)slots.get(i);
            // Each view is destroyed and dropped before the list is cleared, so no removed slot
            // keeps a live view.
            if (slot.adView != null) {
                slot.adView.destroy();
                slot.adView = null;
            }
        }
        slots.clear();
    }

    /**
     * 広告スロットをセットする
     *
     * @param context アプリケーションコンテキスト
     * @param uid 広告枠のID
     * @param slotName スロット名
     * @param width バナー幅
     * @param height バナー高さ
     * @param slotLabel スロットラベル
     */
    protected final void addSlot(Context context, String uid, String slotName, int width, int height, String slotLabel) {

        AdSlot info = new AdSlot();

        info.index = slots.size();
        info.unitId = uid;
        // Negative sizes are stored as 0, and an empty or null name or label becomes an empty
        // string.
        if (width <= 0)
            width = 0;
        info.width = width;
        if (height <= 0)
            height = 0;
        info.height = height;
        if (TextUtils.isEmpty(slotName))
            slotName = "";
        info.name = slotName;
        if (TextUtils.isEmpty(slotLabel))
            slotLabel = "";
        info.label = slotLabel;

        // The stored size for this slot, keyed as index, underscore, unit ID (for example "0_"
        // plus the ID for the first slot), has its height zeroed each time the slot is added.
        String key = info.index + "_" + uid;
        AdSize adSize = AdSizePreferences.load(context, key);
        adSize.height = 0;
        AdSizePreferences.save(context, key, adSize);

        slots.add(info);
        // The view is created after the slot joins the list and carries the unit ID as its key.
        info.adView = new AdContainerView(context,true);
        info.adView.setKey(uid);
    }

    /**
     * 広告スロットの広告が取得済みか判定する
     *
     * @param slotId スロット番号
     * @return 広告が取得済みか否かの判定
     */
    protected final boolean isSlotReady(int slotId) {

        AdSlot slot = getSlot(slotId);
        // A missing slot or view reports not ready.
        if (slot != null && slot.adView != null) {
            return slot.adView.isCached();
        }

        return false;
    }

    /**
     * 指定の広告スロットの情報を返す
     *
     * @param slot_id スロット番号
     * @return スロット情報クラスのAdSlotインスタンス
     */
    protected final AdSlot getSlot(int slot_id) {

        AdSlot slot = null;
        // An index outside 0 to size − 1 yields null rather than throwing.
        if (slot_id >= 0 && slot_id < slots.size()) {
            slot = (AdSlot)slots.get(slot_id);
        }
        return slot;
    }
}
