/*
 * Builds tab containers, each with a fixed list of tab labels and a factory lambda that turns a
 * tab's label into its page fragment. Pages are chosen by label text, not by index, so a label
 * string and its branch must change together. Each lambda is cast to an intersection with
 * Serializable, which makes it serializable. A label with no branch yields null.
 */
package com.soldaren.wallpaper.ui.base;

import com.soldaren.wallpaper.ui.category.CategoryDetailListFragment;
import com.soldaren.wallpaper.ui.coin.goods.GoodsListFragment;
import com.soldaren.wallpaper.ui.coin.record.CoinRecordFragment;
import com.soldaren.wallpaper.ui.original.OriginListFragment;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonTabFragmentFactory {

    /*****************************************************************************************
     ************************ 原创内页：包含 视频，壁纸，个性装扮 *******************************
     ***************************************************************************************/
    public static CommonTabFragment getOriginFragment(boolean showSubTabStyle) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("视频");
        labels.add("壁纸");
        labels.add("个性装扮");
        // The intersection cast is what makes this lambda serializable; a plain FragmentFactory
        // lambda would not be.
        CommonTabFragment.FragmentFactory factory = (CommonTabFragment.FragmentFactory & Serializable) (index, name) -> {
            if ("视频".equalsIgnoreCase(name)) {
                // Video and wallpaper tabs share OriginListFragment and differ only in this
                // boolean: true for "视频", false for "壁纸".
                return OriginListFragment.newInstance(true);
            } else if ("壁纸".equalsIgnoreCase(name)) {
                return OriginListFragment.newInstance(false);
            } else if ("个性装扮".equalsIgnoreCase(name)) {
                return GoodsListFragment.newInstance(2);
            }
            // Reached only if a label is added to the list above without a matching branch here.
            return null;
        };
        // The sub-tab style ignores adjust mode. Both variants prefetch 2, which with three tabs
        // keeps every page loaded from any position.
        if (showSubTabStyle) {
            return CommonSubTabFragment.newInstance("原创", labels, factory, 2);
        } else {
            return CommonTabFragment.newInstance("原创", labels, factory, 2);
        }
    }

    /*****************************************************************************************
     *********************************** 多多币记录内页 ****************************************
     ***************************************************************************************/
    public static CommonTabFragment getCoinLogFragment() {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("全部记录");
        labels.add("获取记录");
        labels.add("支出记录");
        // Adjust mode true gives equal-width tabs. Prefetch 2 keeps all three record pages loaded.
        return CommonTabFragment.newInstance("多多币记录", labels, (CommonTabFragment.FragmentFactory & Serializable) (index, name) -> {
            // Each label maps to a record code passed to CoinRecordFragment: "全部记录" gives -1,
            // "获取记录" gives 1, "支出记录" gives 0.
            if ("全部记录".equalsIgnoreCase(name)) {
                return CoinRecordFragment.newInstance(-1);
            } else if ("获取记录".equalsIgnoreCase(name)) {
                return CoinRecordFragment.newInstance(1);
            } else if ("支出记录".equalsIgnoreCase(name)) {
                return CoinRecordFragment.newInstance(0);
            }
            return null;
        }, 2, true);
    }

    /*****************************************************************************************
     ************************ 分类详情中一个标签的内页：最热、最新 ******************************
     ***************************************************************************************/
    public static CommonTabFragment getCategoryListFragment(int classId, String className, int labelId, String labelName) {
        ArrayList<String> labels = new ArrayList<>();
        labels.add("最热");
        labels.add("最新");
        // The lambda captures classId, className, labelId and labelName, so both pages share them;
        // only the last argument differs, true for "最新" and false for "最热".
        CommonTabFragment.FragmentFactory factory = (CommonTabFragment.FragmentFactory & Serializable) (index, name) ->
                CategoryDetailListFragment.newInstance(classId, className, labelId, labelName, "最新".equalsIgnoreCase(name));
        // The container's title is the label name. With two tabs, a prefetch of 1 keeps the other
        // page loaded.
        return CommonSubTabFragment.newInstance(labelName, labels, factory, 1);
    }
}
