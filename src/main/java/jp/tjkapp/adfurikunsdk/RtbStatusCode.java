/*
 * Integer status holder with no setter; both the field default and the no-argument constructor
 * give 0.
 */
package jp.tjkapp.adfurikunsdk;

final class RtbStatusCode {

    /**
     * Constructor.
     */
    public RtbStatusCode() {
    }

    public RtbStatusCode(int code) {
        this.code = code;
    }

    private int code = 0;

    public final int getCode() {
        return this.code;
    }

}
