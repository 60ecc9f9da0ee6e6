package com.soldaren.wallpaper.user.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.base.BaseView;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.UserData;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.ui.coin.goods.OriginalGoodsActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;
import com.soldaren.wallpaper.user.adapter.UserDetailGoodsAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal strip of a user's original goods. It hides itself when the user has none.
 */
public class UserDetailGoodsView extends BaseView {
	private RecyclerView goodsRecyclerView;
	private UserDetailGoodsAdapter goodsAdapter;
	private int userSuid;
	private List<GoodsData> pendantGoods;

	public UserDetailGoodsView(Context context) {
		this(context, null);
	}

	public UserDetailGoodsView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UserDetailGoodsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.wallpaperdd_view_user_detail_original_goods;
	}

	@Override
	protected void initListener() {
		findViewById(R.id.more_view).setOnClickListener(this::onMoreClick);
	}

	@Override
	protected void initView() {
		goodsRecyclerView = findViewById(R.id.goods_rv);
		// The strip's own size does not depend on how many goods the adapter holds.
		goodsRecyclerView.setHasFixedSize(true);

		int outSideMargin = (int) DensityUtils.dp2px(12f);
		int inSideMargin = (int) DensityUtils.dp2px(10f);
		goodsRecyclerView.addItemDecoration(new LinearItemDecoration(inSideMargin, outSideMargin, outSideMargin));
		goodsRecyclerView.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
	}

	public void setGoodsData(UserData data) {
		// Stored before the empty check so the "more" click always opens the latest user, or -1
		// when data is null.
		userSuid = data != null ? data.getSuid() : -1;
		if (data == null || ListUtils.isEmpty(data.getOriginalGoods())) {
			if (getVisibility() != GONE) {
				setVisibility(GONE);
			}
			return;
		}

		setVisibility(VISIBLE);
		// The adapter is built only on the first call that has goods. Later calls keep that first
		// goods list.
		if (goodsRecyclerView.getAdapter() == null) {
			goodsAdapter = new UserDetailGoodsAdapter(getActivity(), data.getOriginalGoods());
			goodsRecyclerView.setAdapter(goodsAdapter);
			goodsAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, RecyclerView.ViewHolder holder, int position) {
					// Repeated taps within the fast-click window are dropped so a screen or dialog
					// is not opened twice.
					if (CommonUtils.isFastClick()) {
						return;
					}
					Activity activity = getActivity();
					// The activity may already be destroyed when a delayed click arrives.
					if (goodsAdapter == null || ActivityUtils.isDestroy(activity)) {
						return;
					}
					GoodsData data = goodsAdapter.getListData(position);
					if (data != null) {
						UmengEvent.logUserDetailGoodsListClick(data.getName());
						if (data.isSkinGoods()) {
							SkinDetailActivity.start(activity, data);
						} else if (data.isPendantGoods()) {
							// Goods that are neither skin nor pendant do nothing on click.
							showPendantDialog(data.getId());
						}
					}
				}

				@Override
				public boolean onItemLongClick(View v, RecyclerView.ViewHolder holder, int position) {
					return false;
				}
			});
		}
	}

	private void onMoreClick(View view) {
		Activity activity = ActivityUtils.getActivityByContext(getContext());
		if (activity != null) {
			OriginalGoodsActivity.start(activity, userSuid);
		}
	}

	private void showPendantDialog(String goodsId) {
		if (goodsAdapter == null) {
			return;
		}
		// The pendant subset is built once from the adapter and reused. The dialog gets only
		// pendants, not the full goods list.
		if (pendantGoods == null) {
			pendantGoods = new ArrayList<>();
			GoodsData data;
			for (int i = 0; i < goodsAdapter.getListSize(); i++) {
				data = goodsAdapter.getListData(i);
				if (data != null && data.isPendantGoods()) {
					pendantGoods.add(data);
				}
			}
		}
		// Stays -1 when goodsId matches no pendant, and is passed to the dialog unchanged.
		int index = -1;

		GoodsData data;
		for (int i = 0; i < pendantGoods.size(); i++) {
			data = pendantGoods.get(i);
			if (data != null && StringUtils.equals(data.getId(), goodsId)) {
				index = i;
				break;
			}
		}
		PendantShowDialog.show(ActivityUtils.getFragmentActivityByContext(getContext()), index, pendantGoods);
	}
}
