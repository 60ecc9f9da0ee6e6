package com.soldaren.common.duoduolist;

/**
 * Turns MelnodexList messages into onSuccess/onFail. The boolean is true for the first page (a
 * first load or refresh, cached or fresh) and false for a further page. The begin-load message is
 * ignored.
 */
public abstract class SimpleDDListListener implements IMelnodexListListener {

    @Override
    public void onListUpdate(MelnodexList list, int what) {
        switch (what) {
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_DATA:
                onSuccess(list, true);
                break;
            case MelnodexList.MESSAGE_SUCCESS_RETRIEVE_MORE_DATA:
                onSuccess(list, false);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_DATA:
                onFail(true);
                break;
            case MelnodexList.MESSAGE_FAIL_RETRIEVE_MORE_DATA:
                onFail(false);
                break;
            default:
                break;
        }
    }

    protected void onSuccess(MelnodexList list, boolean isFirstPage) {
    }

    protected void onFail(boolean isFirstPage) {
    }
}
