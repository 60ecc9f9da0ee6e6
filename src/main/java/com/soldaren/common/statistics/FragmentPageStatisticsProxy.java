/*
 * Drives page statistics for one Fragment. The page name is parsed from the StatisticsPage
 * annotation the same way as in the Activity proxy, on the first onResume. An annotated page is
 * counted as shown only while its user-visible hint is true and it is not hidden. onResume,
 * onHiddenChanged and setUserVisibleHint each recompute that and call togglePageStatistics, which
 * emits only on a change. Unannotated fragments instead pass visibility changes down to their
 * child fragments. On resume, an annotated fragment whose hint is true is forced invisible if any
 * ancestor's hint is false.
 */
package com.soldaren.common.statistics;

import androidx.fragment.app.Fragment;

import com.soldaren.common.utils.ConvertUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 这个类用于：处理Fragment的页面统计功能。
 * 在Fragment的onResume、onPause和onHiddenChanged中，必须调用此类的同名方法
 * 在setUserVisibleHint方法中，必须调用此类的setUserVisibleHint方法
 */
public class FragmentPageStatisticsProxy {
    private Fragment fragment;
    private boolean pageParsed;    // 页面名称是否已经解析
    private boolean hasStatisticsPage;  // 是否有统计页面
    private String pageName;       // 页面统计名称
    private boolean pageStarted;   // 统计页面已经开始统计

    public FragmentPageStatisticsProxy(Fragment fragment) {
        this.fragment = fragment;
        pageParsed = false;
        hasStatisticsPage = false;
        pageName = null;
        pageStarted = false;
    }

    /**
     * fragment is not null-checked here. hasStatisticsPage is only true after loadPageName ran
     * with a non-null fragment, and onDestroy clears both together.
     */
    public void onResume() {
        if (!pageParsed) {
            // 还未解析，进行解析
            pageParsed = true;
            loadPageName();
        }
        if (hasStatisticsPage) {
            // 有统计页面
            syncParentVisibility();
            
            // syncParentVisibility must run first, because it may clear the hint that this check
            // reads.
            if (fragment.getUserVisibleHint() && !fragment.isHidden()) {
                // 自己可见，启动自己的统计页面统计
                togglePageStatistics(true);
            }
        }
    }

    public void onPause() {
        if (hasStatisticsPage) {
            // 有统计页面，设置统计页面结束
            togglePageStatistics(false);
        }
    }

    /**
     * Showing the fragment starts timing only if its hint is also true. Hiding it always ends
     * timing.
     */
    public void onHiddenChanged(boolean hidden) {
        if (fragment == null) {
            // 参数错误
            return;
        }
        if (hasStatisticsPage) {
            // 有统计页面，根据是否隐藏启动/结束统计页面
            togglePageStatistics(!hidden && fragment.getUserVisibleHint());
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (fragment == null) {
            // 参数错误
            return;
        }
        // Annotated fragments handle their own timing and do not touch their children.
        if (hasStatisticsPage) {
            // 有统计页面，根据是否可见启动/结束统计页面
            togglePageStatistics(isVisibleToUser && !fragment.isHidden());
        } else {
            // 没有统计页面，设置子Fragment可见性
            updateChildFragmentVisibility(isVisibleToUser);
        }
    }

    /**
     * pageParsed stays true, so the annotation is never read again for this proxy.
     */
    public void onDestroy() {
        hasStatisticsPage = false;
        pageName = null;
        fragment = null;
    }

    // 加载统计页面名称，${字段名} 会被替换为该字段的值
    // 此项工作会在onResume()中进行
    private void loadPageName() {
        if (fragment == null) {
            return;
        }
        // Same template expansion as the Activity proxy. Fields are read from the fragment's own
        // class, and a missing or unreadable field throws a RuntimeException.
        StatisticsPage pageName = fragment.getClass().getAnnotation(StatisticsPage.class);
        if (pageName == null) {
            hasStatisticsPage = false;
            return;
        }
        hasStatisticsPage = true;
        String nameTemplate = pageName.value();
        char[] chars = nameTemplate.toCharArray();
        StringBuilder actualPageName = new StringBuilder();
        for (int i = 0; i < chars.length;) {
            if ((chars[i] != '$') || (i + 1 >= chars.length) || (chars[i + 1] != '{')) {
                actualPageName.append(chars[i]);
                ++i;
            } else {
                StringBuilder fieldName;
                fieldName = new StringBuilder();
                i += 2;
                for (; i < chars.length; ++i) {
                    if (chars[i] != '}') {
                        fieldName.append(chars[i]);
                    } else {
                        break;
                    }
                }
                if (i < chars.length) {
                    try {
                        Field field = fragment.getClass().getDeclaredField(fieldName.toString());
                        field.setAccessible(true);
                        actualPageName.append(ConvertUtils.convertToString(field.get(fragment), "null"));
                        fieldName = null;
                    } catch (NoSuchFieldException e) {
                        throw new RuntimeException("No such field " + fieldName);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Cannot access " + fieldName + " field");
                    }
                }
                if (fieldName != null) {
                    actualPageName.append("${");
                    actualPageName.append(fieldName.toString());
                }
                // 跳过 '}'
                ++i;
            }
        }
        this.pageName = actualPageName.toString();
    }

    private void togglePageStatistics(boolean start) {
        // pageName is null until parsing succeeds and again after onDestroy, so no event is sent
        // in either case.
        if (fragment == null || pageName == null) {
            // 参数错误
            return;
        }
        if (start == pageStarted) {
            // 状态未改变，直接退出
            return;
        }
        if (start) {
            // 启动统计
            StatisticsHelper.onPageStart(pageName);
            pageStarted = true;
        } else {
            // 结束统计
            StatisticsHelper.onPageEnd(pageName);
            pageStarted = false;
        }
    }

    /**
     * Each child gets the hint parentVisible && child.isVisible(). For example, when the parent
     * turns invisible every child gets false; when it turns visible only children currently
     * visible get true.
     */
    private void updateChildFragmentVisibility(boolean parentVisible) {
        if (fragment == null) {
            return;
        }
        // A fragment that is not actually visible leaves its children's hints unchanged.
        if (!fragment.isVisible()) {
            // Fragment事实上不可见，不处理子Fragment
            return;
        }
        List<Fragment> childFragments = fragment.getChildFragmentManager().getFragments();
        for (Fragment f : childFragments) {
            f.setUserVisibleHint(parentVisible && f.isVisible());
        }
    }

    // 同步父Fragment可见性到自己可见性
    private void syncParentVisibility() {
        if (fragment == null) {
            // 输入参数错误，退出
            return;
        }
        // Only ever lowers the fragment's own hint and never raises it. A fragment already
        // invisible needs no check.
        if (!fragment.getUserVisibleHint()) {
            // 自己不可见，直接退出
            return;
        }
        Fragment parent = fragment.getParentFragment();
        // Walks every ancestor up to the root; the first ancestor with a false hint makes this
        // fragment invisible too.
        while (parent != null) {
            if (!parent.getUserVisibleHint()) {
                // 父Fragment不可见，那么可见性为false
                fragment.setUserVisibleHint(false);
                return;
            }
            parent = parent.getParentFragment();
        }
    }
}
