/*
 * Holds an image resource id, a display name and a MAC string as public fields set by the
 * constructor.
 */
package com.vellenia.SHMask.home.bean;

public class Item {

    public Item(int imageRed,String name,String mac){
        this.imageRes=imageRed;
        this.name=name;
        this.mac=mac;
    }

    public int imageRes;
    public String name;
    public String mac;

}
