/*
 * Lets the user pick how images on the live wallpaper rotate. Two parallel arrays hold the
 * choices: index 0 means switch when the desktop is shown (interval -1), and the other intervals
 * are minutes that match their labels, such as 0.5 for thirty seconds. create reads the current
 * play mode, maps it to an index and shows the list with that row highlighted. On confirm it saves
 * the chosen interval, logs its label, and starts or stops the auto-change service if the
 * selection changed. selectedIndex and originalIndex are static, so the adapter and every dialog
 * share them, and each create call resets them.
 */
package com.soldaren.wallpaper.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.ScreenUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.CurrentLiveWallpaperParamsData;
import com.soldaren.wallpaper.video.LiveWallpaperModule;
import com.soldaren.wallpaper.video.autochange.AutoChangeWallpaperHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 动态桌面图片播放模式选择弹窗
 *
 */
public class ImagePlayModeDialog extends Dialog {
	private static final String[] modeLabels = new String[]{
			"显示桌面时切换","30秒","1分钟","10分钟","30分钟","1小时"};
	/**
	 * Kept in the same order as modeLabels, because confirm reads both arrays with the same index.
	 */
	private static final Float[] modeIntervals = new Float[]{-1f, 0.5f, 1f,10f,30f,60f};
	/**
	 * Static so the static adapter can read it; opening a second dialog overwrites the value used
	 * by the first.
	 */
	private static int selectedIndex;
	private static int originalIndex;

	public ImagePlayModeDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	private static class ModeAdapter extends BaseQuickAdapter<String, BaseViewHolder>{
		private Context context;
		public ModeAdapter(Context context, @Nullable List<String> data) {
			super(R.layout.wallpaperdd_dialog_image_play_mode_list_item, data);
			this.context = context;
		}

		@Override
		protected void convert(BaseViewHolder helper, String item) {
			helper.setText(R.id.mode_tv, item);
			// Only the row whose layout position equals selectedIndex gets the theme color and the
			// check icon; every other row is reset to the plain color, so reused views do not keep
			// a stale highlight.
			int pos = helper.getLayoutPosition();
			if(selectedIndex == pos){
				helper.setTextColor(R.id.mode_tv, ContextCompat.getColor(context, R.color.wallpaperdd_theme_color));
				helper.setVisible(R.id.selected_iv, true);
			}else {
				helper.setTextColor(R.id.mode_tv, ContextCompat.getColor(context, R.color.wallpaperdd_text_black_3_color));
				helper.setVisible(R.id.selected_iv, false);
			}

			// Registers content_rl for child clicks so that taps on the row body reach
			// onItemChildClick.
			helper.addOnClickListener(R.id.content_rl);
		}
	}
	public static class Builder{
		private Context context;
		public Builder(Context context) {
			this.context = context;
		}
		public ImagePlayModeDialog create(){
			ImagePlayModeDialog dialog = new ImagePlayModeDialog(context, R.style.wallpaperdd_MelnoDexDialog);
			View root = View.inflate(context, R.layout.wallpaperdd_dialog_image_play_mode, null);
			// Integer division runs first, so a 1080-pixel screen gives 1080/9=120, and 120*8=960
			// pixels.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth()/9*8, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.addContentView(root, params);

			final List<String> modeLabelList = new ArrayList<>(modeLabels.length);
			Collections.addAll(modeLabelList, modeLabels);
			final List<Float> modeIntervalList = new ArrayList<>(modeIntervals.length);
			Collections.addAll(modeIntervalList, modeIntervals);

			// indexOf compares Float values with equals, so only an exact match such as 10f finds
			// its index (3 here); any value not in the list falls back to index 0.
			originalIndex = modeIntervalList.indexOf(CurrentLiveWallpaperParamsData.getInstance().getImagePlayMode());
			originalIndex = originalIndex == -1 ? 0 : originalIndex;
			selectedIndex = originalIndex;
			RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
			recyclerView.setLayoutManager(new FixLinearLayoutManager(context, RecyclerView.VERTICAL, false));

			final ModeAdapter modeAdapter = new ModeAdapter(context, modeLabelList);
			modeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
				@Override
				public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
					if(selectedIndex != position){
						selectedIndex = position;
						// Sets the same list again to redraw every row, so the old selection loses
						// its highlight and the new one gains it.
						modeAdapter.setNewData(modeLabelList);
					}
				}
			});
			recyclerView.setAdapter(modeAdapter);

			root.findViewById(R.id.leftButton).setOnClickListener(view -> dialog.dismiss());
			root.findViewById(R.id.rightButton).setOnClickListener(view -> {
				// The save and the log use the same index, so the stored interval and the logged
				// label always describe the same choice.
				if(selectedIndex >= 0 && selectedIndex < modeIntervals.length) {
					LiveWallpaperModule.setImagePlayMode(modeIntervals[selectedIndex]);
					UmengEvent.logImagePlayModeSelected(modeLabels[selectedIndex]);
				}
				// The service is toggled only when the choice changed: index 0 closes it and any
				// timed interval starts it. For example, going from 1 minute to 10 minutes calls
				// start again, and the toast appears only on a change.
				if(selectedIndex != originalIndex){
					if(selectedIndex == 0) { // 关闭服务
						AutoChangeWallpaperHelper.closeService();
					}else{ // 开启服务
						AutoChangeWallpaperHelper.startService();
					}
					ToastUtils.showShort("设置成功");
				}
				dialog.dismiss();
			});
			dialog.setCancelable(true);
			// Back cancels the dialog but an outside tap does not, and cancelling leaves the play
			// mode unchanged.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setContentView(root, params);
			return dialog;
		}

		public ImagePlayModeDialog show() {
			ImagePlayModeDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
