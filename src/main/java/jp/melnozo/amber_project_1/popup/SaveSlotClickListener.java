/*
 * Handles a tap on a save slot row: plays the select sound and toggles the row in the adapter. It
 * then sets the popup's footer to mode 2 when the toggle returns true, or mode 1 otherwise, and
 * refreshes the list.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.SceneManager;

final class SaveSlotClickListener implements AdapterView.OnItemClickListener {
    private SaveSlotPopup popup;
    
    SaveSlotClickListener(SaveSlotPopup popup) {
        this.popup = popup;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        popup.activity.getSoundEffectPlayer().play(SceneManager.SE_SELECT);
        SaveSlotListAdapter adapter = (SaveSlotListAdapter) popup.slotList.getAdapter();
        if (adapter.toggleSelection(position)) {
            popup.updateFooter(2);
        } else {
            popup.updateFooter(1);
        }
        adapter.notifyDataSetChanged();
    }
}
