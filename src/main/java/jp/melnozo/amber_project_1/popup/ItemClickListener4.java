/*
 * Handles a tap on a row of the item selection list according to the popup's mode. A sound plays
 * first. In modes 4 and 5 the tapped row becomes the only selection and the popup commits at once,
 * with the mode as status and false so the sound is not played twice. In modes 0 to 3 the tap
 * toggles the row. The status bar then switches to a layout for that mode with its flags set, or
 * to mode 100. The listener reads and writes the popup's package-private fields directly.
 */
package jp.melnozo.amber_project_1.popup;

import android.view.View;
import android.widget.AdapterView;

import jp.melnozo.amber_project_1.SceneManager;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.title.GameState;

/**
 * アイテム選択ポップアップのリストがタップされたことを
 * 処理するためのリスナです。
 */
final class ItemClickListener4 implements AdapterView.OnItemClickListener {
    ItemClickListener4(ItemSelectPopup2 owner) {
        this.popup =
                owner;
    }

    /**
     * The owning popup. Every field this listener reads or changes (game, list, mode, statusBar,
     * warehouseCount) belongs to it.
     */
    private ItemSelectPopup2 popup;

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        popup.game.getSoundEffectPlayer().play(SceneManager.SE_USE);
        BelongingsAdapter adapter = (BelongingsAdapter)popup.list.getAdapter();
        switch (popup.mode) {
            // The early return skips the status bar repaint and adapter refresh at the end, since
            // commit passes the choice on straight away.
            case 4 : {
                adapter.setSelectedIndex(position);
                popup.commit(4, false);
                return;
            }
            case 3: {
                // A true result switches the status bar to this mode's layout. False resets it to
                // mode 100, the same state refresh sets.
                boolean result = adapter.toggleSelection(position);
                if (result == true) {
                    popup.statusBar.setMode(3);
                    // In every toggle mode, flag 1 is set only when the tapped row is the first
                    // one (position 0).
                    if (position == 0) {
                        popup.statusBar.setSelected(1, true);
                    } else {
                        popup.statusBar.setSelected(1, false);
                    }
                } else {
                    popup.statusBar.setMode(100);
                }
                break;
            }
            case 5: {
                adapter.setSelectedIndex(position);
                popup.commit(5, false);
                return;
            }
            case 2 : {
                boolean result = adapter.toggleSelection(position);
                if (result == true) {
                    popup.statusBar.setMode(2);
                    if (position == 0) {
                        popup.statusBar.setSelected(1, true);
                    } else {
                        popup.statusBar.setSelected(1, false);
                    }
                    ItemData candidate = adapter.getSelectedEntry();
                    // In use mode, flag 0 follows flag 100 of the entry now selected in the
                    // adapter.
                    if (candidate.getFlag(100)) {
                        popup.statusBar.setSelected(0, true);
                    } else {
                        popup.statusBar.setSelected(0, false);
                    }
                } else {
                    popup.statusBar.setMode(100);
                }
                break;
            }
            case 0: {
                boolean result = adapter.toggleSelection(position);
                if (result == true) {
                    popup.statusBar.setMode(4);
                    // In store mode, flag 0 is set once the warehouse holds 100 or more units.
                    // This is the same cap the title shows and storeItem checks.
                    if (popup.warehouseCount >= 100) {
                        popup.statusBar.setSelected(0, true);
                    } else {
                        popup.statusBar.setSelected(0, false);
                    }
                    if (position == 0) {
                        popup.statusBar.setSelected(1, true);
                    } else {
                        popup.statusBar.setSelected(1, false);
                    }
                } else {
                    popup.statusBar.setMode(100);
                }
                break;
            }
            case 1: {
                boolean result = adapter.toggleSelection(position);
                if (result == true) {
                    popup.statusBar.setMode(5);
                    GameState score = ((jp.melnozo.engine.SceneManager)popup.game
                            .getSceneManager()).getScore();
                    // In take-out mode, flag 0 follows the score's isAheadOrTied result, as
                    // takeOutItem does after each removal.
                    if (score.isAheadOrTied()) {
                        popup.statusBar.setSelected(0, true);
                    } else {
                        popup.statusBar.setSelected(0, false);
                    }
                    if (position == 0) {
                        popup.statusBar.setSelected(1, true);
                    } else {
                        popup.statusBar.setSelected(1, false);
                    }
                } else {
                    popup.statusBar.setMode(100);
                }
                break;
            }
        }
        // The status bar and the list are repainted only in toggle modes, once all flags are
        // final.
        popup.statusBar.invalidate();
        adapter.notifyDataSetChanged();
    }
}
