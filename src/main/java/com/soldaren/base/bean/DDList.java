package com.soldaren.base.bean;

/**
 * A paged list of the ringtone module (rings, collections...), loaded in the background.
 */
public interface DDList {
    String getListId();

    ListType.LIST_TYPE getListType();

    String getBaseURL();

    int size();

    Object get(int position);

    boolean hasMoreData();

    boolean isRetrieving();

    /** Loads the next page (or the first if there is none yet). */
    void retrieveData();

    /** Loads the list again from the start. */
    void reloadData();
}
