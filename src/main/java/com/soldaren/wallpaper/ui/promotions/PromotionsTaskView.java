/*
 * Builds the reward grid that heads the task list. Every reward of every task is parsed from its
 * JSON content into a goods, medal or simple reward item. Each item is tagged with whether its
 * task's reward was claimed, and all items are shown through one grid adapter. Tapping an item
 * logs the raw reward, then opens a screen or dialog chosen by the item's parsed type. initData
 * needs the grid that initView finds, and the fragment creates a new view and calls initData each
 * time it rebuilds the list.
 */
package com.soldaren.wallpaper.ui.promotions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.common.ui.base.BaseView;
import com.soldaren.common.utils.ActivityUtils;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.kernel.UmengEvent;
import com.soldaren.wallpaper.model.coin.GoodsData;
import com.soldaren.wallpaper.model.medal.MedalData;
import com.soldaren.wallpaper.model.promotions.PromotionsRewardData;
import com.soldaren.wallpaper.model.promotions.PromotionsTaskData;
import com.soldaren.wallpaper.model.promotions.SimpleRewardData;
import com.soldaren.wallpaper.ui.coin.freead.FreeAdDetailActivity;
import com.soldaren.wallpaper.ui.coin.goods.CoinShopActivity;
import com.soldaren.wallpaper.ui.coin.pendant.PendantShowDialog;
import com.soldaren.wallpaper.ui.coin.skin.SkinDetailActivity;
import com.soldaren.wallpaper.ui.level.UserLevelActivity;
import com.soldaren.wallpaper.ui.medal.MedalShowDialog;

import java.util.ArrayList;
import java.util.List;

public class PromotionsTaskView extends BaseView {
    /**
     * Found in initView; initData does nothing while it is null.
     */
    private GridView rewardGrid;
    /**
     * Replaced on each initData call; the click handler reads items from it by grid position.
     */
    private PromotionsRewardAdapter rewardAdapter;
    public PromotionsTaskView(Context context) {
        super(context);
    }

    public PromotionsTaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PromotionsTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_view_promotions_task_reward;
    }

    @Override
    protected void initView() {
        rewardGrid = findViewById(R.id.grid_reward);
    }

    /**
     * Listeners are attached in initData instead, because the click handler needs the raw reward
     * list built there.
     */
    @Override
    protected void initListener() {

    }
    /**
     * Does nothing once the host activity is destroyed. dataList is the raw list built in step
     * with the adapter's items, so the same position indexes both.
     */
    private void onRewardItemClick(List<PromotionsRewardData> dataList, AdapterView<?> parent, View view, int position, long id) {
        FragmentActivity activity = getFragmentActivity();
        if (ActivityUtils.isDestroy(activity)) {
            return;
        }
        // Positions past the raw list are ignored.
        if (dataList != null && position >= 0 && position < dataList.size()) {
            UmengEvent.logPromotionsRewardClick(dataList.get(position));
        }
        // Dispatch uses the parsed item; a goods item that is not a skin, free-ad or pendant good
        // does nothing here.
        Object object = rewardAdapter.getData(position);
        if (object instanceof GoodsData) {
            GoodsData goodsData = (GoodsData) object;
            if (goodsData.isSkinGoods()) {
                SkinDetailActivity.start(activity, goodsData);
            } else if (goodsData.isFreeAdGoods()) {
                FreeAdDetailActivity.start(activity, goodsData);
            } else if (goodsData.isPendantGoods()) {
                List<GoodsData> pendantList = new ArrayList<>();
                pendantList.add(goodsData);
                // The pendant dialog is opened with a one-item list.
                PendantShowDialog.show(activity, 0, pendantList);
            }
        } else if (object instanceof MedalData) {
            List<MedalData> medalDataList = new ArrayList<>();
            medalDataList.add((MedalData) object);
            // The medal dialog likewise gets a single-item list.
            MedalShowDialog.newInstance(medalDataList, 0).show(activity.getSupportFragmentManager());
        } else if (object instanceof SimpleRewardData) {
            SimpleRewardData simpleData = (SimpleRewardData) object;
            // A claimed simple reward opens a screen for reward types 1002 and 1001 and otherwise
            // shows an already-claimed toast; an unclaimed one prompts the user to finish the
            // tasks.
            if (simpleData.isGotPromotions()) {
                int rewardType = simpleData.getRewardType();
                if (rewardType == 1002) {
                    CoinShopActivity.start(activity);
                } else if (rewardType == 1001) {
                    UserLevelActivity.start(activity);
                } else {
                    ToastUtils.showShort("您已领取该奖励");
                }
            } else {
                ToastUtils.showShort("完成下面任务领取奖励");
            }
        }
    }

    /**
     * Flattens rewards across tasks, skipping null tasks, tasks with no reward list, rewards whose
     * content fails to parse and simple rewards with an empty icon. Example: a claimed task with
     * [goods, medal whose JSON fails] and an unclaimed task with [simple without icon, simple with
     * icon] give items [goods (claimed), simple (unclaimed)], with raw rewards at the same two
     * positions.
     */
    public void initData(List<PromotionsTaskData> promotionsTaskList) {
        if (rewardGrid == null || promotionsTaskList == null) {
            return;
        }
        // dataList and rawRewardData are appended together, and only when an item is kept, so
        // their indexes stay aligned.
        List<Object> dataList = new ArrayList<>();
        List<PromotionsRewardData> rawRewardData = new ArrayList<>();
        for (PromotionsTaskData item : promotionsTaskList) {
            if (item == null) {
                continue;
            }
            List<PromotionsRewardData> rewardList = item.getRewardList();
            if (rewardList == null) {
                continue;
            }
            // The claim state belongs to the task, so all of its rewards share it.
            boolean isTaskGot = item.isGot();
            for (PromotionsRewardData reward : rewardList) {
                if (reward.isGoodsReward()) {
                    GoodsData goodsData = GsonUtils.jsonToBean(reward.getContent(), GoodsData.class);
                    if (goodsData != null) {
                        goodsData.setGotPromotions(isTaskGot);
                        dataList.add(goodsData);
                        rawRewardData.add(reward);
                    }
                } else if (reward.isMedalReward()) {
                    MedalData medalData = GsonUtils.jsonToBean(reward.getContent(), MedalData.class);
                    if (medalData != null) {
                        medalData.setGotPromotions(isTaskGot);
                        dataList.add(medalData);
                        rawRewardData.add(reward);
                    }
                } else if (reward.isSimpleReward()) {
                    SimpleRewardData rewardData = GsonUtils.jsonToBean(reward.getContent(), SimpleRewardData.class);
                    if (rewardData != null && !StringUtils.isEmpty(rewardData.getIcon())) {
                        rewardData.setGotPromotions(isTaskGot);
                        dataList.add(rewardData);
                        rawRewardData.add(reward);
                    }
                }
            }
        }

        rewardAdapter = new PromotionsRewardAdapter(getContext(), dataList);
        rewardGrid.setAdapter(rewardAdapter);
        // The lambda captures this call's raw list, which matches the adapter created just above.
        rewardGrid.setOnItemClickListener((parent, view, position, id) ->
                onRewardItemClick(rawRewardData, parent, view, position, id));
    }
}
