/*
 * Shows coin-center tabs and highlights the tab whose id equals selectId. setSelectId notifies
 * every item with a selection payload only when the id changes. The payload overload of convert
 * then updates just the selected state and leaves the name alone, while a full bind sets both.
 */
package com.soldaren.wallpaper.ui.coin.adapter;

import android.app.Activity;
import androidx.annotation.NonNull;

import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.adapter.SimpleTabData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.wallpaper.R;

import java.util.List;

public class GoodsTopTabAdapter extends CommonAdapter<SimpleTabData> {
    /**
     * Starts at -1, so no tab is highlighted until setSelectId is called, unless a tab's own id is
     * -1.
     */
    private int selectId = -1;
    public GoodsTopTabAdapter(Activity activity, @NonNull AdapterData<SimpleTabData> list) {
        super(activity, list, R.layout.wallpaperdd_item_coin_center_tab);
    }

    private final static String payloadUpdateSelectedStatus = "payload_update_selected_status";

    public int getSelectId() {
        return selectId;
    }

    public void setSelectId(int selectId) {
        // Setting the same id again triggers no refresh.
        if (this.selectId != selectId) {
            this.selectId = selectId;
            notifyDataItemRangeChanged(0, getListSize(), payloadUpdateSelectedStatus);
        }
    }

    @Override
    protected void convert(ViewHolder holder, SimpleTabData itemData, int position, List<Object> payloads) {
        // Only the first payload counts. Without the selection marker, the base class overload
        // handles the bind.
        if (!ListUtils.isEmpty(payloads) && payloads.get(0) != null){
            if (itemData == null) {
                return;
            }
            if (payloadUpdateSelectedStatus.equalsIgnoreCase(payloads.get(0).toString())){
                holder.setSelected(R.id.tab_tv, itemData.getId() == selectId);
                return;
            }
        }
        super.convert(holder, itemData, position, payloads);
    }

    @Override
    protected void convert(ViewHolder holder, SimpleTabData itemData, int position) {
        if (itemData == null) {
            return;
        }

        holder.setText(R.id.tab_tv, itemData.getName());
        holder.setSelected(R.id.tab_tv, itemData.getId() == selectId);
    }
}
