package com.soldaren.base.bean;

/**
 * A singer with a ring list.
 */
public class ArtistData {
    public String id = "";
    public String name = "";
    public String pic = "";
    /** Representative work, as shown. */
    public String work = "";
    /** Sales (downloads) count. */
    public int sale;

    public ArtistData() {
    }
}
