/*
 * Binds a single section header whose text and batch-set button depend on the titleType fixed at
 * construction. Types 3 and 4 show the button and set its state from the listener's current batch
 * type, and a click on the button logs an event and then asks the listener to batch-set with the
 * value paired to that type. Types 2 and 5 set a title and hide the button; any other type only
 * hides it. The listener has to be set before the header binds for the button state to be applied.
 */
package com.soldaren.wallpaper.ui.category.adapter;

import android.app.Activity;
import android.view.View;

import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.VLayoutDelegateAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.video.batch.BatchSetButton;
import com.soldaren.wallpaper.video.batch.BatchSetWallpaperBtnListener;

/**
 * 描述：分类列表中各类型的标题
 */
public class CategoryListTitleAdapter extends VLayoutDelegateAdapter
        implements View.OnClickListener {

    /**
     * Only 2, 3, 4 and 5 have their own branches; -1 and every other value fall into the default
     * branch of onBindViewHolder.
     */
    private int titleType = -1;
    private BatchSetWallpaperBtnListener batchSetListener;

    public CategoryListTitleAdapter(Activity activity, int offsetTotal, int titleType) {
        super(activity, new LinearLayoutHelper(), R.layout.wallpaperdd_item_category_detail_list_type_title,
                1, offsetTotal);
        this.titleType = titleType;
    }

    private void reportBatchSetClick() {
        UmengEvent.logBatchSetBtnClick("分类");
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored, even though types 3 and 4 still show the
        // button.
        if (v.getId() == R.id.batchSetButton && batchSetListener != null) {
            // Type 3 pairs with batch type 102 and type 4 with 101; onBindViewHolder uses the same
            // pairs to decide the button's state.
            if (titleType == 3) {
                reportBatchSetClick();
                batchSetListener.onBatchSetWallpaper(102);
            } else if (titleType == 4) {
                reportBatchSetClick();
                batchSetListener.onBatchSetWallpaper(101);
            }
        }
    }

    public void setOnBatchSetWallpaperListener(BatchSetWallpaperBtnListener listener) {
        batchSetListener = listener;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        switch (titleType) {
            case 2:
                holder.setText(R.id.title_tv, "专题");
                holder.setVisible(R.id.batchSetButton, false);
                break;
            case 3:
                holder.setText(R.id.title_tv, "视频");
                holder.setVisible(R.id.batchSetButton, true);
                holder.setOnClickListener(R.id.batchSetButton, this);
                // If the listener is still null at this point, switchState is skipped and the
                // button keeps its previous state until the header binds again.
                if (null != batchSetListener) {
                    BatchSetButton batchSetButton = holder.getView(R.id.batchSetButton);
                    batchSetButton.switchState(batchSetListener.getBatchSetType() == 102);
                }
                break;
            case 4:
                holder.setText(R.id.title_tv, "壁纸");
                holder.setVisible(R.id.batchSetButton, true);
                holder.setOnClickListener(R.id.batchSetButton, this);
                if (null != batchSetListener) {
                    BatchSetButton batchSetButton = holder.getView(R.id.batchSetButton);
                    batchSetButton.switchState(batchSetListener.getBatchSetType() == 101);
                }
                break;
            case 5:
                holder.setText(R.id.title_tv, "套图");
                holder.setVisible(R.id.batchSetButton, false);
                break;
            // No title text is set here, so a recycled view keeps its old text.
            default:
                holder.setVisible(R.id.batchSetButton, false);
                break;
        }
    }
}
