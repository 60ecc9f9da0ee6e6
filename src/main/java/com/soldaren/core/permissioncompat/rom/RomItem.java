package com.soldaren.core.permissioncompat.rom;

/**
 * One ROM of the catalog: its id (which permission list applies), name and matching rules.
 */
public class RomItem {
    private int id;
    private String name;
    private FeatureInfoList featureList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FeatureInfoList getFeatureList() {
        return featureList;
    }

    public void setFeatureList(FeatureInfoList featureList) {
        this.featureList = featureList;
    }
}
