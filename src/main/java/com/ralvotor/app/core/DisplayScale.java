/*
 * Keeps a single scale factor in a static instance that each create call replaces; getInstance
 * returns null until create has run.
 */
package com.ralvotor.app.core;

public class DisplayScale {
    private static DisplayScale instance;
    private float scale;

    private DisplayScale(String str,String str2, float scale){
        this.scale = scale;
    }

    public static DisplayScale getInstance() {
        return instance;
    }

    public static DisplayScale create(String str1,String str2, float scale) {
        instance = new DisplayScale(str1,str2,scale);
        return instance;
    }

    public Float getScale() {
        return scale;
    }
}
