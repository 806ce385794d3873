/*
 * An immutable width and height pair in dp, read through getW and getH.
 */
package com.evrerel.adsinf;

/** An ad size in dp. */
public class AdDimension {

    private final int w;
    private final int h;

    public AdDimension(int w, int h) {
        this.w = w;
        this.h = h;
    }

    public int getW() {
        return w;
    }

    public int getH() {
        return h;
    }
}
