/*
 * Header view for a circle's detail page. setData copies a CirclesData into the name, the post and
 * participant counts, the description, the background image, the follow button, the contributor
 * avatars and a horizontal list of related topics. It also keeps the object for later clicks, so
 * the contributor, group chat and related topic handlers do nothing before setData has run. While
 * the view is attached to a window it listens for follow-state-change events and re-runs
 * followButton.convert.
 */
package com.soldaren.wallpaper.ui.circles.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.common.eventbus.EventInfo;
import com.soldaren.common.eventbus.EventManager;
import com.soldaren.common.eventbus.Observable;
import com.soldaren.common.eventbus.Observer;
import com.soldaren.common.imageloader.GlideImageLoader;
import com.soldaren.common.statistics.StatisticsPage;
import com.soldaren.common.ui.adapter.AdapterListData;
import com.soldaren.common.ui.adapter.CommonAdapter;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.ui.view.recycler.LinearItemDecoration;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.common.utils.ListUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.manager.ChatHelper;
import com.soldaren.wallpaper.model.CirclesData;
import com.soldaren.wallpaper.model.SimpleUserData;
import com.soldaren.wallpaper.model.TopicCollData;
import com.soldaren.wallpaper.ui.circles.CirclesUserListActivity;
import com.soldaren.wallpaper.ui.circles.adapter.RelatedTopicAdapter;
import com.soldaren.wallpaper.ui.topic.TopicConstant;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;
import com.soldaren.wallpaper.utils.CommonUtils;
import com.soldaren.wallpaper.utils.ConvertUtils;
import com.soldaren.wallpaper.view.CircleFollowButton;
import com.soldaren.wallpaper.widget.ImageStackLayout;

import java.util.ArrayList;
import java.util.List;

@StatisticsPage("话题详情")
public class CirclesDetailView extends FrameLayout implements Observer {

	private ImageView bgImage;
	private TextView nameText;
	private TextView postText;
	private TextView descText;
	private CircleFollowButton followButton;

	private ImageStackLayout contributionLayout;
	private RecyclerView relatedTopicList;
	private LinearLayout relatedTopicLayout;

	/**
	 * Holds the last non-null value passed to setData and is null until then; each click handler
	 * checks it before use.
	 */
	private CirclesData circlesData;
	/**
	 * Replaced by a new instance on each setData call that has related topics; the item click
	 * handler reads this field, so it uses the current adapter.
	 */
	private RelatedTopicAdapter relatedTopicAdapter;


	public CirclesDetailView(@NonNull Context context) {
		this(context, null);
	}

	public CirclesDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CirclesDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Inflates the header layout into this view itself, so it must run before initViews looks
		// up the children with findViewById.
		inflate(context, R.layout.wallpaperdd_view_circles_detail_head_layout, this);
		initViews();
		initListeners();
	}

	private void initViews() {
		bgImage = findViewById(R.id.circles_bg_iv);
		nameText = findViewById(R.id.circles_name_tv);
		postText = findViewById(R.id.circles_post_tv);
		descText = findViewById(R.id.circles_desc_tv);
		followButton = findViewById(R.id.circles_follow_btn);
		relatedTopicList = findViewById(R.id.related_topic_rv);
		relatedTopicLayout = findViewById(R.id.related_topic_ll);
		contributionLayout = findViewById(R.id.contribution_user_layout);

		relatedTopicList.setHasFixedSize(true);
		relatedTopicList.setLayoutManager(new FixLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		// The same 12dp value, converted to pixels, is passed for all three spacing arguments of
		// the decoration.
		int spaceSpace = (int) DensityUtils.dp2px(12);
		relatedTopicList.addItemDecoration(new LinearItemDecoration(spaceSpace, spaceSpace, spaceSpace));
	}

	private void initListeners() {
		// 话题贡献用户
		View contributionView = findViewById(R.id.contribution_ll);
		contributionView.setOnClickListener(v -> {
			// isFastClick filters rapid repeated taps; circlesData is still null before setData,
			// when there is no id to open.
			if (CommonUtils.isFastClick() || this.circlesData == null) {
				return;
			}

			// The Activity is resolved from the view's context; if that yields null, the tap is
			// ignored and nothing is logged.
			Activity activity = ActivityUtils.getActivityByContext(getContext());
			if (activity != null) {
				UmengEvent.logCirclesUserButtonClick(circlesData.getId(), circlesData.getName());
				CirclesUserListActivity.start(activity, circlesData.getId());
			}
		});

		// 话题群聊
		View groupChatView = findViewById(R.id.group_chat_ll);
		groupChatView.setOnClickListener(v -> {
			if (CommonUtils.isFastClick() || this.circlesData == null) {
				return;
			}

			List<String> groupList = circlesData.getGroupIdList();
			// Only the first group id is ever used; a null or empty list shows a short toast
			// instead of opening the chat.
			if (groupList == null || groupList.size() == 0) {
				ToastUtils.showShort("群聊id为空");
				return;
			}

			Activity activity = ActivityUtils.getActivityByContext(getContext());
			if (activity != null) {
				UmengEvent.logCirclesTopGroupButtonClick(circlesData.getId(), circlesData.getName());
				ChatHelper.getInstance().chatGroup(activity, groupList.get(0), circlesData.getName());
			}
		});

		// Click handling is left to the follow button itself; setData later hands it the circle id
		// through convert.
		followButton.clickAction();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registering here and unregistering in onDetachedFromWindow ties the listener to the
		// window lifetime; this event name must match the string checked in update.
		EventManager.getInstance().registerEvent("event_circles_follow_state_change", this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventManager.getInstance().unregisterEvent("event_circles_follow_state_change", this);
	}

	public void setData(CirclesData circlesData) {
		// A null argument leaves the stored data and every view unchanged.
		if (circlesData == null) {
			return;
		}

		this.circlesData = circlesData;

		nameText.setText(circlesData.getName());
		// Both counts go through convertToWCount before being formatted into the "posts /
		// participants" line.
		postText.setText(String.format("%1$s发帖  %2$s人参与",
				ConvertUtils.convertToWCount(circlesData.getPostCnt()),
				ConvertUtils.convertToWCount(circlesData.getParticipator())));
		if (StringUtils.isEmpty(circlesData.getDesc())) {
			descText.setText("还没有话题描述哦~");
		} else {
			descText.setText(circlesData.getDesc());
		}

		GlideImageLoader.bindImage(getContext().getApplicationContext(), circlesData.getIcon(), bgImage);

		followButton.convert(circlesData.getId());

		List<SimpleUserData> contributionUserList = circlesData.getContritionUserList();
		// The avatar row is only ever made visible here; with an empty list its visibility stays
		// as the layout or an earlier call left it.
		if (!ListUtils.isEmpty(contributionUserList)) {
			// 贡献用户头像
			contributionLayout.setData(getPicList(contributionUserList));
			contributionLayout.setVisibility(VISIBLE);
		}

		// 相关话题
		List<TopicCollData> topicList = circlesData.getTopicList();
		// With no related topics the whole section is hidden; otherwise a fresh adapter is built
		// over the topic list and attached.
		if (ListUtils.isEmpty(topicList)) {
			relatedTopicLayout.setVisibility(GONE);
		} else {
			relatedTopicLayout.setVisibility(VISIBLE);
			Activity appActivity = ActivityUtils.getActivityByContext(getContext());
			relatedTopicAdapter = new RelatedTopicAdapter(appActivity, new AdapterListData<>(circlesData.getTopicList()));
			relatedTopicList.setAdapter(relatedTopicAdapter);

			relatedTopicAdapter.setOnItemClickListener(new CommonAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
					if (CommonUtils.isFastClick()) {
						return;
					}

					Activity appActivity = ActivityUtils.getActivityByContext(getContext());
					if (appActivity == null || relatedTopicAdapter == null) {
						return;
					}

					// The position is read back from the adapter's own data, and a null entry is
					// skipped without navigating.
					TopicCollData data = relatedTopicAdapter.getListData(position);
					if (data != null) {
						UmengEvent.logCirclesRelatedTopicClick(data.getId(), data.getName());
						TopicDetailActivity.start(appActivity, data.getId(), data.getName(), TopicConstant.PAGE_SRC_CIRCLES);
					}
				}

				@Override
				public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
					return false;
				}
			});
		}
	}

	/**
	 * Collects getPic of each non-null user in order, so the result can be shorter than the input;
	 * it returns null only for a null list.
	 */
	private List<String> getPicList(List<SimpleUserData> userDataList) {
		if (userDataList == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		for (SimpleUserData data : userDataList) {
			if (data != null) {
				list.add(data.getPic());
			}
		}
		return list;
	}

	@Override
	public void update(Observable observable, EventInfo eventInfo) {
		// An event with no bundle is dropped even when its name matches.
		Bundle bundle = eventInfo.getBundle();
		if (bundle == null) {
			return;
		}

		// Names are compared ignoring case, and only the follow-state event refreshes the button,
		// using the currently stored circle id.
		if ("event_circles_follow_state_change".equalsIgnoreCase(eventInfo.getEventName())) {
			if (followButton != null && this.circlesData != null) {
				followButton.convert(this.circlesData.getId());
			}
		}
	}
}
