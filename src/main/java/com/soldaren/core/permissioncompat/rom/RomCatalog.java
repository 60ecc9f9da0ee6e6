/*
 * Holds the parsed ROM rule catalog: a version number and ROM items keyed by id, kept in the order
 * the parser inserted them.
 */
package com.soldaren.core.permissioncompat.rom;

import java.util.LinkedHashMap;

class RomCatalog {
    private LinkedHashMap<Integer, RomItem> romItems;
    private int version;

    public LinkedHashMap<Integer, RomItem> getRomItems() {
        return this.romItems;
    }

    public int getVersion() {
        return this.version;
    }

    public void setRomItems(LinkedHashMap<Integer, RomItem> romItems) {
        this.romItems = romItems;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
