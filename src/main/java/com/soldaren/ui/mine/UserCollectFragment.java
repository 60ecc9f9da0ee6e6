package com.soldaren.ui.mine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.soldaren.core.modulemgr.ModMgr;
import com.soldaren.ui.utils.CollectListAdapter;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.ListClickListener;

/**
 * "My rings" page of the user's collected 精选集 ("collect_ring_list"). In edit mode a tap removes the item
 * instead of opening or playing it.
 */
public class UserCollectFragment extends DDListFragment {
    private boolean editMode = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            setOnItemClickListener(new ListClickListener.CollectClickListener(activity) {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (!editMode) {
                        super.onItemClick(parent, view, position, id);
                    } else {
                        ModMgr.getUserListMgr().deleteRing(position, "collect_ring_list");
                    }
                }
            });
            setListAndAdapter(ModMgr.getUserListMgr().getRingList("collect_ring_list"), new CollectListAdapter(activity));
        }
    }

    public boolean getEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
