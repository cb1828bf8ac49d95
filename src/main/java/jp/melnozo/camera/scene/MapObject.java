/*
 * Keeps a map object's type and cell coordinates as public, changeable fields; only type, x and y
 * are kept.
 */
package jp.melnozo.camera.scene;

/**
 * A thing that stands on a map cell: type 1 up stairs, 2 down stairs, 3 a person. Every caller
 * passes 0 as z, the floor.
 */
public final class MapObject {
    public int type;
    public int x;
    public int y;

    public MapObject(int type, int x, int y, int z) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
