/*
 * Base for screens that show one of the user's wallpaper lists as a two-column grid, an
 * empty-state panel and a footer button. onCreateView takes the list id from the host activity's
 * intent extra LIST_ID, fetches that list from WallpaperListManager, makes this fragment its
 * listener and wires a WallpaperListAdapter with delete, click and footer handling. List changes
 * come back through onListUpdate, which redraws on the UI thread. Subclasses must supply
 * setupEmptyView, and they may set footerText in onCreate and replace showClearDialog.
 */
package com.soldaren.wallpaper.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.activity.AlertDialogHelper;
import com.soldaren.wallpaper.activity.WallpaperActivity;
import com.soldaren.wallpaper.activity.WallpaperBaseFragment;
import com.soldaren.wallpaper.adapter.WallpaperListAdapter;
import com.soldaren.wallpaper.adapter.base.WallpaperAdapter;
import com.soldaren.wallpaper.model.BaseData;
import com.soldaren.common.duoduolist.MelnodexList;
import com.soldaren.common.duoduolist.IMelnodexListListener;
import com.soldaren.wallpaper.data.WallpaperListManager;
import com.soldaren.wallpaper.kernel.App;
import com.soldaren.wallpaper.my.list.WallpaperListBase;
import com.soldaren.wallpaper.utils.DelegateFactory;
import com.soldaren.wallpaper.utils.TouchDelegate;
import com.soldaren.wallpaper.utils.analytics.EventTracker;
import com.soldaren.wallpaper.view.SpacingItemDecoration;

import java.util.HashMap;

/**
 * 用户列表基类，只负责列表容器的显示
 */

public abstract class UserListFragment extends WallpaperBaseFragment implements IMelnodexListListener,
		TouchDelegate {
	protected View rootView;
	protected WallpaperListBase wallpaperList;
	public static final String LIST_ID = "listid";

	private RecyclerView recyclerView;
	protected View emptyPromptView;

	private WallpaperListAdapter adapter;
	private View footerView = null;
	protected String footerText;

	/**
	 * Stays -1 when the intent lacks the extra; onCreateView then returns no view, and the list,
	 * adapter and touch helper stay null.
	 */
	protected int listId = -1;

	/**
	 * Built from the RecyclerView. It is null when no view was created, and the three
	 * TouchDelegate methods then return false.
	 */
	private TouchDelegate touchHelper;

	@Override
	public void onResume() {
		super.onResume();

		// onResume, like creation and refreshListViews, hides the footer at one item or fewer.
		if (wallpaperList != null) {
			// A size of 0 shows only the empty panel, a size of 1 shows the grid without the
			// footer, and a size of 2 or more shows both.
			if (wallpaperList.getListSize() <= 0) {
				emptyPromptView.setVisibility(View.VISIBLE);
				recyclerView.setVisibility(View.GONE);
				footerView.setVisibility(View.GONE);
			} else {
				emptyPromptView.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				footerView.setVisibility(wallpaperList.getListSize() > 1 ? View.VISIBLE : View.GONE);
			}
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (wallpaperList != null) {
			// Undoes the setListener(this) from onCreateView so later list updates do not reach
			// this destroyed view.
			wallpaperList.setListener(null);
		}
		wallpaperList = null;
		if (footerView != null) {
			footerView = null;
		}
		if (recyclerView != null) {
			recyclerView = null;
		}
		if (adapter != null) {
			adapter = null;
		}
		releaseView(rootView);
		rootView = null;
		System.gc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = null;

		// The id comes from the host activity's intent rather than fragment arguments, so every
		// list fragment in that activity sees the same id.
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			listId = intent.getIntExtra(LIST_ID, -1);
		}

		if (listId != -1) {
			// The cast assumes the manager returns a WallpaperListBase for this id.
			wallpaperList = (WallpaperListBase) WallpaperListManager.getInstance().getWallpaperList(listId);
			wallpaperList.setListener(this);

			rootView = inflater.inflate(R.layout.wallpaperdd_fragment_userwallpaperlist, container, false);
			emptyPromptView = rootView.findViewById(R.id.empty_prompt_rl);
			recyclerView = rootView.findViewById(R.id.list_rv);
			// Inflated without a parent and handed to the adapter as its footer item.
			footerView = inflater.inflate(R.layout.wallpaperdd_user_img_list_footerview,
					null);
			adapter = new WallpaperListAdapter(wallpaperList);
			adapter.setOnDeleteListener(new DeleteItemListener());
			adapter.addFooterView(footerView);
			adapter.setOnItemClickListener(new ItemClickListener());

			recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
			recyclerView.addItemDecoration(new SpacingItemDecoration(App.l, App.l));
			recyclerView.setAdapter(adapter);

			Button clearButton = (Button) footerView.findViewById(R.id.clear_user_list_button);
			// footerText is read here, so subclasses assign it in onCreate, which runs before
			// onCreateView.
			clearButton.setText(footerText);
			clearButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showClearDialog();
				}
			});
			if (wallpaperList.getListSize() <= 1) {
				footerView.setVisibility(View.GONE);
			} else {
				footerView.setVisibility(View.VISIBLE);
			}

			if (wallpaperList.getListSize() == 0) {
				recyclerView.setVisibility(View.GONE);
				emptyPromptView.setVisibility(View.VISIBLE);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				emptyPromptView.setVisibility(View.GONE);
			}
			// Called after emptyPromptView is assigned, which subclass implementations use.
			setupEmptyView();

			view = rootView;

			touchHelper = DelegateFactory.create(recyclerView);
		}

		return view;
	}

	/**
	 * Subclasses fill in the empty-state panel; emptyPromptView is already set when this runs.
	 */
	abstract protected void setupEmptyView();

	/**
	 * Default footer action: once the user confirms, the whole list is cleared and the grid is
	 * redrawn, while cancel only closes the dialog.
	 */
	protected void showClearDialog() {
		new AlertDialogHelper.DialogBuilder(context)
				.setTitle("提示")
				.setMessage("确认要清空吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (wallpaperList != null) {
							wallpaperList.clear();
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	public void onListUpdate(MelnodexList list, int errcode) {
		// Ignores null lists and updates for any other list id.
		if (list != null && listId == list.getListID()) {
			refreshListViews();
		}
	}

	protected void refreshListViews() {
		// runOnUiThread lets a list callback from any thread touch views, and the inner null check
		// covers a view destroyed before the runnable runs.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (wallpaperList != null) {
					if (wallpaperList.getListSize() > 1) {
						footerView.setVisibility(View.VISIBLE);
					} else {
						// Here the footer becomes INVISIBLE and keeps its space, whereas creation
						// and onResume use GONE.
						footerView.setVisibility(View.INVISIBLE);
					}

					if (wallpaperList.getListSize() == 0) {
						recyclerView.setVisibility(View.GONE);
						emptyPromptView.setVisibility(View.VISIBLE);
					} else {
						recyclerView.setVisibility(View.VISIBLE);
						emptyPromptView.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return touchHelper != null && touchHelper.onTouchEvent(e);
	}

	@Override
	public boolean canScrollUp() {
		return touchHelper != null && touchHelper.canScrollUp();
	}

	@Override
	public boolean canScrollDown() {
		return touchHelper != null && touchHelper.canScrollDown();
	}

	private class DeleteItemListener implements WallpaperListAdapter.OnItemDeleteListener {
		@Override
		public void onItemDelete(final BaseData data, final int pos) {
			if (data != null) {
				new AlertDialogHelper.DialogBuilder(context)
						.setTitle("提示")
						.setMessage("确认要移除收藏图片“" + data.name + "”吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (wallpaperList != null) {
									// Removal goes by data.dataid rather than by pos.
									wallpaperList.removeById(data.dataid);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
									dialog.dismiss();
								}
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.show();
			}
		}
	}

	private class ItemClickListener implements WallpaperAdapter.OnItemClickListener {

		@Override
		public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int pos) {
			if (context != null) {
				if (wallpaperList != null) {
					HashMap<String, String> params = new HashMap<>();
					params.put("name", wallpaperList.getName());
					EventTracker.onEvent(context, "CLICK_LIST_ITEM", params);

					EventTracker.onEventSimple(context, "CLICKPIC_IN_LIST_MINE");
					// Opens the viewer at the tapped position within this list, with the three
					// trailing arguments null.
					WallpaperActivity.start(context, wallpaperList.getListID(), pos, null, null, null);
				}
			}
		}

		@Override
		public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int pos) {
			// Returning false leaves long clicks unconsumed.
			return false;
		}
	}
}
