/*
 * Handles a tap on a row of the item list. It plays the select sound and toggles that row in the
 * adapter, then sets the popup's footer mode and flags from the result, redraws the footer and
 * refreshes the list.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.ItemData;

final class ItemSelectClickListener implements AdapterView.OnItemClickListener {
    private ItemSelectPopup popup;
    
    ItemSelectClickListener(ItemSelectPopup popup) {
        this.popup = popup;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.host.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
        BelongingsAdapter adapter = (BelongingsAdapter) popup.itemList.getAdapter();
        // When toggleSelection returns false the footer switches to mode 100. Otherwise the tapped
        // entry's id is compared with the popup's selectedId, which picks mode 1 for a match and
        // mode 0 for any other id.
        if (adapter.toggleSelection(position)) {
            ItemData dat = adapter.getSelectedEntry();
            if (popup.selectedId == dat.getItemId()) {
                popup.footer.setMode(1);// 装備中
            } else {
                popup.footer.setMode(0);// 装備可能な状態
                if (dat.getFlag(100)) {
                    popup.footer.setSelected(0, true);
                } else {
                    popup.footer.setSelected(0, false);
                }
            }
            // Footer flag 1 is set only for row 0, where the popup places selectedId whenever it
            // is non-negative.
            if (position == 0) {// 装備中からの移動
                popup.footer.setSelected(1, true);
            } else {
                popup.footer.setSelected(1, false);
            }
        } else {
            popup.footer.setMode(100);// 移動のみ
        }
        popup.footer.invalidate();
        adapter.notifyDataSetChanged();
    }
}
