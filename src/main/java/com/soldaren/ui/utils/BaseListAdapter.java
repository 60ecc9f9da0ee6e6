package com.soldaren.ui.utils;

import android.widget.BaseAdapter;

import com.soldaren.base.bean.DDList;

/**
 * Adapter of a DDList shown by DDListFragment; it is told the list and which item plays.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public BaseListAdapter() {
        super();
    }

    public abstract void setList(DDList list);

    /** Position of the current (playing or selected) item, -1 for none. */
    public abstract void setCurPos(int curPos);

    public abstract void setInPlay(boolean inPlay);
}
