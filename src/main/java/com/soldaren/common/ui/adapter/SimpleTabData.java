package com.soldaren.common.ui.adapter;

/**
 * A tab known by id and name. TabFragmentData extends it with the tab's fragment; a plain
 * SimpleTabData is a tab whose pages are switched by the caller.
 */
public class SimpleTabData {
    private int id;
    private String name;

    protected SimpleTabData() {
    }

    public SimpleTabData(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    /** The name, "" if none was given. */
    public String getName() {
        return name == null ? "" : name;
    }
}
