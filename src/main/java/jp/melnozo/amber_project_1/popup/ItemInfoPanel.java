/*
 * Builds an item-detail overlay and sends its button presses back to the popup that opened it. The
 * constructor loads the item from the play data store: MODE_BUY_ALLIES uses loadUnitAt and every
 * other mode uses loadUnitById. From the mode, item flag 100, and score or storage state, it
 * decides whether the card's action button is enabled. It then lays out a title, an ItemCardView,
 * and either a stat ListView or a text label. onButtonClick finds the opener through entry and,
 * for button 0, calls the matching action on it; setActive re-enables the opener and closes this
 * panel from slot. onDetachedFromWindow recycles the frame bitmap and drops the stored references.
 */
package jp.melnozo.amber_project_1.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melnozo.amber_project_1.GameDataStore;
import jp.melnozo.amber_project_1.R;
import jp.melnozo.amber_project_1.battle2.ItemData;
import jp.melnozo.amber_project_1.title.GameState;
import jp.melnozo.engine.GameEngine;
import jp.melnozo.engine.SceneManager;
import jp.melnozo.graphics2.ResourceHelper;
import jp.melnozo.overlay.BaseOverlayLayout;

/**
 * アイテム情報パネル
 */
public final class ItemInfoPanel extends BaseOverlayLayout {

    /** アイテム情報ウィンドウ表示モード */
    static final int MODE_INFO = 0;
    /**
     * Mode values choose how the item is loaded, how the button is enabled, and which action
     * button 0 runs in onButtonClick; an unlisted value loads by id, enables the button, and
     * matches no case in onButtonClick.
     */
    static final int MODE_UNEQUIP = 1;
    static final int MODE_INFO_BAG = 2;
    static final int MODE_THROW = 3;
    static final int MODE_BUY_ALLIES = 4;
    static final int MODE_SELL_PRISONERS = 5;
    static final int MODE_STORE_ITEM = 6;
    static final int MODE_TAKE_OUT_ITEM = 7;

    private Context context;
    /**
     * Source of the play data, scene score, overlay and sound player; nulled in
     * onDetachedFromWindow.
     */
    private GameEngine host;
    private float scale;

    private ItemData item;
    private int mode;
    /**
     * Overlay slot this panel occupies, handed to closeView in setActive to remove it.
     */
    private int slot;
    /**
     * Overlay entry of the opener view; onButtonClick and setActive pass it to getView to reach
     * that view.
     */
    private int entry;

    private TitleView titleView;
    private ItemCardView detailView;
    private ListView listView;

    // 背景フレーム
    private Bitmap frameBitmap;
    private Drawable frameDrawable;

    /**
     * scale multiplies every hard-coded pixel size and margin below; itemId goes to the loader
     * chosen by mode.
     */
    public ItemInfoPanel(Context context, GameEngine host, float scale, int slot, int entry, int mode,
                         int itemId) {
        super(context);

        this.context = context;
        this.host = host;
        this.scale = scale;

        this.slot = slot;
        this.entry = entry;
        this.mode = mode;

        // プレイデータ
        GameDataStore play = (GameDataStore)host.getPlayTimerHost();

        // アイテムをロード
        switch (mode) {
            // Only the buy mode loads through loadUnitAt; all other listed modes and any unknown
            // value reach the default branch and use loadUnitById.
            case MODE_BUY_ALLIES:
                item = play.loadUnitAt(itemId);

                break;

            case MODE_UNEQUIP:
            case MODE_INFO:
            case MODE_THROW:
            case MODE_INFO_BAG:
            case MODE_SELL_PRISONERS:
            case MODE_STORE_ITEM:
            case MODE_TAKE_OUT_ITEM:
            default:
                item = play.loadUnitById(itemId);

                break;
        }

        // The list, card and labels are placed by margins or a BELOW rule, counted from the
        // panel's top left.
        setGravity(Gravity.TOP | Gravity.LEFT);

        // 背景フレーム表示
        frameBitmap = ResourceHelper.loadBitmap(R.drawable.pop_frame_448_320);
        frameDrawable = ResourceHelper.toDrawable(frameBitmap);

        // setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(frameDrawable);
        } else {
            setBackground(frameDrawable);
        }

        // タイトル表示
        titleView = new TitleView(context, this.scale,
                ResourceHelper.getString(R.string.item_info_title));

        // Id 1 is the anchor that the card's BELOW rule refers to further down; both must change
        // together.
        titleView.setId(1);

        addView(titleView, createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // スコア
        GameState scoreData =
                ((SceneManager)host.getSceneManager()).getScore();

        // ボタン有効可否
        boolean isButtonEnabled = false;

        // Decides whether the card's action button is enabled. Example: in MODE_BUY_ALLIES, with
        // isAheadOrTied false, score value 2 of 500 against item value 30 of 400 enables it, while
        // 300 would leave it disabled.
        switch (mode) {
            // MODE_INFO has no break, so it shares the MODE_INFO_BAG rule: the button is enabled
            // only while item flag 100 is clear.
            case ItemInfoPanel.MODE_INFO:

            case ItemInfoPanel.MODE_INFO_BAG:
                isButtonEnabled = item.getFlag(100) ? false : true;

                break;

            case ItemInfoPanel.MODE_UNEQUIP:
                isButtonEnabled = true;

                break;

            case ItemInfoPanel.MODE_BUY_ALLIES:
                // While isAheadOrTied is true buying stays disabled; otherwise score value 2 must
                // be at least item value 30.
                if (scoreData.isAheadOrTied()) {
                    isButtonEnabled = false;

                } else {
                    isButtonEnabled = ((scoreData.getValue(2) >= item
                            .getValue(30)) ? true : false);
                }

                break;

            case ItemInfoPanel.MODE_SELL_PRISONERS:
                isButtonEnabled = true;

                break;

            case ItemInfoPanel.MODE_STORE_ITEM:

                // Counts units in state -2 in the play data; 100 or more disables storing.
                int tent_used =
                        ((GameDataStore)host.getPlayTimerHost()).countUnitsInState(-2);

                isButtonEnabled = (tent_used >= 100) ? false : true;

                break;

            case ItemInfoPanel.MODE_TAKE_OUT_ITEM:
                // Taking out uses the same isAheadOrTied test that blocks buying: enabled only
                // while it is false.
                isButtonEnabled = scoreData.isAheadOrTied() ? false : true;

                break;

            default:
                isButtonEnabled = true;

                break;
        }

        // アイテムカード表示
        detailView =
                new ItemCardView(context, this.scale, mode, item, isButtonEnabled);

        RelativeLayout.LayoutParams params =
                createLayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Places the card directly under the view with id 1, the title.
        params.addRule(RelativeLayout.BELOW, 1); // タイトルの下
        addView(detailView, params);

        // With flag 100 set, only the item_des_unknown text is shown. Otherwise item value 20
        // picks the layout: 0, 1 or 2 build the stat list, and anything else shows a description.
        if (!item.getFlag(100)) {
            // アイテム詳細表示
            switch (item.getValue(20)) {
                case 0:
                case 1:
                case 2:
                    LayoutInflater inflater = (LayoutInflater)context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // Inflated with this panel as parent only for layout params (attach is false);
                    // it is added below with its own explicit params.
                    listView =
                            (ListView)inflater.inflate(R.layout.list_inside_overlay, this, false)
                                    .findViewById(R.id.list_inside_overlay);

                    // Four scaled pixels of padding above and below the list rows.
                    listView.setPadding(0, (int)(4f *
                            scale), 0, (int)(4f * scale));

                    // The list box is 254 by 208 scaled, offset 174 right and 86 down from the
                    // panel's top left, since no rule anchors it.
                    params =
                            createLayoutParams((int)(254f * scale),
                                    (int)(208f * scale));

                    params.setMargins((int)(174f * scale),
                            (int)(86f * scale), 0, 0);

                    addView(listView, params);

                    // パラメータ配列
                    int[] p = item.toLevelArray();

                    // p needs at least eight entries here. Indexes 0 and 1 feed the attribute and
                    // range text, 2-4 and 5-7 the two dice strings, and each index from 8 up lands
                    // in strArray[index - 5]. Example: a p of length 12 gives 7 slots: 0 for
                    // range, 1 and 2 for dice, and 3-6 from p[8] to p[11].
                    String[] strArray =
                            new String[p.length - 5];

                    int strLen = strArray.length;

                    // 射程・属性名組み立て
                    if (p[0] >= 0 && p[1] >= 0) {
                        // Built only when both indexes are non-negative; otherwise slot 0 stays
                        // null and the row is skipped below.
                        String range =
                                ResourceHelper.getStringByNameIndex("range_", p[0]);

                        strArray[0] = ResourceHelper.formatStringPair(R.string.dash_2_elements, // xx-xx
                                ResourceHelper.getStringByNameIndex("attribute_", p[1]),
                                range);
                    }

                    // ダイス表記を組み立て（1つ目）
                    if (p[2] != 0 || p[3] != 0 || p[4] != 0) {
                        // Dice text is count d sides with a signed modifier: 2, 6, 3 gives 2d6+3;
                        // 2, 6, -1 gives 2d6-1, because Integer.toString supplies the minus; 2, 6,
                        // 0 gives 2d6. All three zero leave the slot null.
                        if (p[4] > 0) {
                            strArray[1] = p[2] + "d" + p[3] + "+" + p[4];
                        } else if (p[4] < 0) {
                            strArray[1] = p[2] + "d" + p[3] + Integer.toString(p[4]);
                        } else {
                            strArray[1] = p[2] + "d" + p[3];
                        }
                    }

                    // ダイス表記を組み立て（2つ目）
                    if (p[5] != 0 || p[6] != 0 || p[7] != 0) {
                        // Same format for the second dice triple, into slot 2.
                        if (p[7] > 0) {
                            strArray[2] = p[5] + "d" + p[6] + "+" + p[7];
                        } else if (p[7] < 0) {
                            strArray[2] = p[5] + "d" + p[6] + Integer.toString(p[7]);
                        } else {
                            strArray[2] = p[5] + "d" + p[6];
                        }
                    }

                    // 追加パラメータ組み立て
                    for (int i = 3; i < strLen; i++) {
                        // Zero values stay null and produce no row.
                        if (p[i + 5] != 0) {
                            strArray[i] = Integer.toString(p[i + 5]);
                        }
                    }

                    // リストに表示する文字列
                    List<Map<String, Object>> strList =
                            new ArrayList<Map<String, Object>>();

                    // 属性・範囲
                    if (strArray[0] != null) {
                        // Each row is a map with state, colorId, labelId and value keys, the shape
                        // StatusListAdapter receives below.
                        Map<String, Object> map =
                                new HashMap<String, Object>();

                        // 項目状態
                        map.put("state", 1);

                        // 色設定
                        map.put("colorId", 1);

                        // ラベル
                        map.put("labelId", -1); // ラベル無し

                        // 表示する値
                        map.put("value", strArray[0]);

                        strList.add(map);
                    }

                    // パラメータ
                    for (int i = 1; i < strLen; i++) {
                        // labelId is the slot index minus one, so the first dice row gets label 0
                        // and the row from p[8] gets label 2. Null slots are skipped without
                        // shifting the labels of later rows.
                        if (strArray[i] != null) {
                            Map<String, Object> map = new HashMap<String, Object>();

                            // 項目状態
                            map.put("state", 1);

                            // 色設定
                            map.put("colorId", 1);

                            // ラベル
                            map.put("labelId", i - 1);

                            // 表示する値
                            map.put("value", strArray[i]);

                            strList.add(map);
                        }
                    }

                    // 追加パラメータを取得
                    int addCount = 0; // リスト項目の数
                    // A null result is treated as no extra rows.
                    int[] ep = item.getExtraStats();

                    if (ep != null) {
                        addCount = ep.length;
                    }

                    if (addCount > 0) {
                        // リストに表示する文字列
                        strArray = new String[addCount];

                        // 追加パラメータ組み立て
                        for (int i = 0; i < addCount; i++) {
                            // Zero extras stay null; labels below follow the raw index i, so each
                            // stays tied to its position in ep.
                            if (ep[i] != 0) {
                                strArray[i] = Integer.toString(ep[i]);
                            }
                        }

                        // Extra rows use state 2, with colorId 2 for positive values and -1
                        // otherwise; since zeros were skipped, -1 marks negatives. Example: ep {3,
                        // 0, -2} yields rows labelled 0 with colorId 2 and 2 with colorId -1.
                        for (int i = 0; i < addCount; i++) {
                            if (strArray[i] != null) {
                                Map<String, Object> map = new HashMap<String, Object>();

                                // 色設定（正の値かどうか）
                                if (Integer.parseInt(strArray[i]) > 0) {
                                    map.put("colorId", 2);
                                } else {
                                    map.put("colorId", -1);
                                }

                                // 項目状態
                                map.put("state", 2);

                                // ラベル
                                map.put("labelId", i);

                                // 表示する値
                                map.put("value", strArray[i]);

                                strList.add(map);
                            }
                        }
                    }

                    // アダプタ登録
                    listView.setAdapter(new StatusListAdapter(context, this.scale, strList));

                    break;

                // Item value 20 outside 0-2: the text is the item_des_ string indexed by item
                // value 0.
                default: // アイテム説明文
                    TextView label = new TextView(context);

                    label.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
                    label.setLineSpacing(0f, 1.1f);

                    // サイズ適用
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            18f * scale);

                    label.setTextColor(Color.rgb(255, 255, 255));

                    label.setText(ResourceHelper.getStringByNameIndex("item_des_",
                            item.getValue(0)));

                    // A 236 by 200 scaled box at 178, 90; the unknown-item label below uses the
                    // same box and style.
                    params = createLayoutParams((int)(236f * scale), (int)(200f * scale));

                    params.setMargins((int)(178f * scale),
                            (int)(90f * scale), 0, 0);

                    addView(label, params);
            }

        } else {
            // アイテム詳細表示
            TextView label = new TextView(context);

            label.setTypeface(jp.melnozo.amber_project_1.SceneManager.typeface);
            label.setLineSpacing(0f, 1.1f);

            // サイズ適用
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    18f * scale);

            label.setTextColor(Color.rgb(255, 255, 255));

            label.setText(ResourceHelper.getString(R.string.item_des_unknown));

            params = createLayoutParams((int)(236f * scale), (int)(200f * scale));

            params.setMargins((int)(178f * scale),
                    (int)(90f * scale), 0, 0);

            addView(label, params);
        }
    }

    /**
     * ボタンを押した処理
     * 
     * @param buttonRef 押されたボタンの番号
     */
    public final void onButtonClick(int buttonRef) {
        // 呼び出し元のビュー
        BaseOverlayLayout view = ((GameScreen)host.getOverlay()).getView(entry);

        // Button 0 runs the mode's action on the opener, but only when getView(entry) returns the
        // expected popup type. Any other button index calls setActive(true), which plays the
        // select sound and closes this panel. In MODE_INFO, MODE_UNEQUIP and MODE_INFO_BAG, button
        // 0 does not call setActive. The other four modes follow the action with setActive(false),
        // which closes the panel without sound.
        switch (mode) {
            case ItemInfoPanel.MODE_INFO:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup) {
                            ((ItemSelectPopup)view).confirmEquip(true);
                        }

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_UNEQUIP:

                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup) {
                            ((ItemSelectPopup)view).confirmUnequip(true);
                        }

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_INFO_BAG:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup2) {
                            ((ItemSelectPopup2)view).useItem(true);
                        }

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_THROW:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup2) {
                            ((ItemSelectPopup2)view).dropItem(true);
                        }

                        setActive(false);

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_BUY_ALLIES:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup2) {
                            ((ItemSelectPopup2)view).buySelected();
                        }

                        setActive(false);

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_SELL_PRISONERS:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup2) {
                            ((ItemSelectPopup2)view).sellSelected();
                        }

                        setActive(false);

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_STORE_ITEM:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup2) {
                            ((ItemSelectPopup2)view).storeItem(true);
                        }

                        setActive(false);

                        break;

                    default:
                        setActive(true);
                }

                break;

            case ItemInfoPanel.MODE_TAKE_OUT_ITEM:
                switch (buttonRef) {
                    case 0:
                        if (view instanceof ItemSelectPopup2) {
                            ((ItemSelectPopup2)view).takeOutItem(true);
                        }

                        setActive(false);

                        break;

                    default:
                        setActive(true);
                }

                break;
        }
    }

    /** リソース破棄 */
    @Override
    protected final void onDetachedFromWindow() {
        // The background is cleared before recycle so the frame drawable is no longer set on this
        // view when its bitmap is freed.
        super.onDetachedFromWindow();

        // ビットマップと背景リソース破棄
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(null);
        } else {
            setBackground(null);
        }

        frameDrawable = null;

        frameBitmap.recycle();
        frameBitmap = null;

        // listView exists only when the stat list was built, so it can be null here.
        if (listView != null) {
            listView.setAdapter(null);
        }

        item = null;

        host = null;
        context = null;
    }

    /**
     * Closes this panel: on true it plays the select sound, then re-enables touch on the opener
     * found by entry if getView still returns one. It then closes slot through closeView.
     */
    @Override
    public final void setActive(boolean isActive) {
        // 選択時音
        if (isActive) {
            host.getSoundEffectPlayer().play(jp.melnozo.amber_project_1.SceneManager.SE_SELECT);
        }

        GameScreen sp =
                (GameScreen)host.getOverlay();

        BaseOverlayLayout view = sp.getView(entry);

        if (view != null) {
            // 呼び出し元のビューを再び有効化
            view.enableTouch();
        }

        // 自身の表示を解除
        sp.closeView(slot, -1, false);
    }
}
