/*
 * Binds MedalData items into medal cells for a vlayout-based list. In check mode each cell shows a
 * selection mark that follows isChecked, and every medal is drawn without progress. Otherwise,
 * medals not yet got also show their percentage as text and on a MedalMarkView.
 */
package com.soldaren.wallpaper.ui.medal;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.vlayout.LayoutHelper;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.ui.adapter.AdapterData;
import com.soldaren.common.ui.adapter.ViewHolder;
import com.soldaren.common.ui.vlayout.CommonVLAdapter;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.model.medal.MedalData;

public class UserMedalListAdapter extends CommonVLAdapter<MedalData> {
	private boolean isCheckMode = false;

	public UserMedalListAdapter(Activity activity, LayoutHelper layoutHelper, int layoutId,
	                            AdapterData<MedalData> adapterData, boolean showCheck) {
		// The item layout passed to super is fixed, while the layoutId argument goes in another
		// position; the item count is the list size at construction.
		super(activity, layoutHelper, R.layout.wallpaperdd_view_user_medal_type_medal, adapterData.getListSize(), layoutId, adapterData);
		this.isCheckMode = showCheck;
	}

	@Override
	protected void convert(ViewHolder holder, MedalData data, int position) {
		ImageView logoView = (ImageView)holder.getView(R.id.medal_logo_iv);
		TextView percentageTv = (TextView)holder.getView(R.id.medal_progress_tv);
		MedalMarkView medalMarkView = (MedalMarkView)holder.getView(R.id.medal_mark_view);

		if (data != null) {
			holder.setText(R.id.medal_name_tv, data.getName());
			holder.setVisible(R.id.check_iv, isCheckMode);
			if (isCheckMode) {
				holder.setSelected(R.id.check_iv, data.isChecked());
			}

			// Got medals, and all medals in check mode, show only the icon; both branches load the
			// same icon.
			if (data.isGot() || isCheckMode) {
				GlideImageLoader.bindImage(mActivity, data.getIcon(), logoView);
				percentageTv.setVisibility(View.INVISIBLE);
				medalMarkView.setVisibility(View.INVISIBLE);
			} else {
				GlideImageLoader.bindImage(mActivity, data.getIcon(), logoView);
				percentageTv.setVisibility(View.VISIBLE);
				medalMarkView.setVisibility(View.VISIBLE);

				// One value drives both views, e.g. 45 sets the mark progress to 45 and the text
				// to "45%".
				int percentage = data.getPercentageProgress();

				medalMarkView.setProgress(percentage);
				percentageTv.setText(percentage + "%");
			}
		} else {
			// For a null item only the progress views are hidden; the name, check mark and icon
			// keep whatever the recycled view last showed.
			percentageTv.setVisibility(View.INVISIBLE);
			medalMarkView.setVisibility(View.INVISIBLE);
		}
	}
}
