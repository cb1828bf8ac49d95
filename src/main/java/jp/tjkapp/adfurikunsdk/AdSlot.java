/*
 * Plain record of one slot's position, unit ID, size, label, name and the container view that
 * renders it.
 */
package jp.tjkapp.adfurikunsdk;

/**
 * 広告スロットの情報を保持するクラス
 *
 */
public final class AdSlot {

    public int index;
    public String unitId = "";
    public int width = 1;
    public int height;
    public String label = "";
    public String name = "";
    public AdContainerView adView;  //View所有
}
