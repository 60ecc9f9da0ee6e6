/*
 * Fragment base that inflates a shared shell with content, loading, failed and empty areas, and
 * shows at most one of them according to a page state. onViewCreated first fills the shell: the
 * subclass layout goes into the content area, and optional loading and empty views replace the
 * defaults. Only then does it call the superclass. Subclasses call setPageState as loading
 * progresses. The failed state also sets the failure text and picture, and tapping the failed view
 * calls loadData again. onDestroyView drops the area references and resets the state to idle, so a
 * recreated view starts fresh.
 */
package com.soldaren.common.ui.base;

import android.os.Bundle;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.common.R;
import com.soldaren.common.utils.ClickUtils;
import com.soldaren.common.utils.NetUtils;
import com.soldaren.common.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * used for load network data, a failed-view and failed-pic will be shown if
 * loading failed
 */
public abstract class BaseLoadedFragment extends BaseLazyFragment {
    /* 空闲 */
    protected static final int PAGE_STATE_IDLE = 1001;
    /* 加载中 */
    protected static final int PAGE_STATE_LOADING = 1002;
    /* 加载完成 */
    protected static final int PAGE_STATE_LOADED = 1003;
    /* 加载失败 */
    protected static final int PAGE_STATE_FAILED = 1004;
    /* 数据为空 */
    protected static final int PAGE_STATE_EMPTY = 1005;

    /**
     * Lets lint flag any int other than these five constants passed where PageStateDef is
     * required. Source retention leaves nothing at runtime.
     */
    @IntDef({PAGE_STATE_IDLE, PAGE_STATE_LOADING, PAGE_STATE_LOADED, PAGE_STATE_FAILED, PAGE_STATE_EMPTY})
    @Retention(RetentionPolicy.SOURCE)
    @interface PageStateDef {
    }

    @PageStateDef
    private int pageState = PAGE_STATE_IDLE;

    private FrameLayout contentLayout = null;
    private View failedLayout = null;
    private ImageView failedPicView;
    private TextView failedTextView;
    private FrameLayout loadingLayout = null;
    private FrameLayout emptyLayout = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shell goes into the inherited mRootView. The subclass's own layout is added later,
        // in initViews.
        mRootView = inflater.inflate(R.layout.common_loaded_fragment, container, false);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Resetting to idle means that after the view is recreated, the first setPageState call is
        // not skipped by the equality check just because the old state matched.
        pageState = PAGE_STATE_IDLE;
        loadingLayout = null;
        contentLayout = null;
        failedLayout = null;
        emptyLayout = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initViews runs before the superclass call, so all four areas are in place before the
        // superclass's handling runs.
        initViews();
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews() {
        contentLayout = (FrameLayout) findViewById(R.id.content_fl);
        View contentView = null;
        // An inflation failure is printed and ignored. The content area then keeps whatever the
        // shell layout placed there.
        try {
            contentView = getInflater().inflate(getLayoutId(), contentLayout, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (contentView != null) {
            contentLayout.removeAllViews();
            // Index 0 with match-parent parameters makes the subclass layout fill the whole
            // content area.
            contentLayout.addView(contentView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        failedLayout = findViewById(R.id.failed_view);
        failedPicView = (ImageView) failedLayout.findViewById(R.id.pic_iv);
        failedTextView = (TextView) failedLayout.findViewById(R.id.text_tv);
        // A tap on the failed view retries loadData, except when ClickUtils.isFastClick reports a
        // rapid repeat.
        failedLayout.setOnClickListener(v -> {
            if (!ClickUtils.isFastClick()) {
                loadData();
            }
        });

        loadingLayout = (FrameLayout) findViewById(R.id.loading_fl);
        // A null from getLoadingView keeps the shell's default loading content. The empty area
        // follows the same rule with getEmptyView.
        View loadingView = getLoadingView();
        if (loadingView != null) {
            loadingLayout.removeAllViews();
            loadingLayout.addView(loadingView);
        }

        emptyLayout = (FrameLayout) findViewById(R.id.empty_fl);
        View emptyView = getEmptyView();
        if (emptyView != null) {
            emptyLayout.removeAllViews();
            emptyLayout.addView(emptyView);
        }
    }

    /**
     * Shows the area that matches the new state and hides the other three; IDLE hides all four.
     * Example: going from LOADING to FAILED hides the loading area, shows the failed area, and
     * refreshes its text and picture.
     */
    protected void setPageState(@PageStateDef int pageState) {
        // Repeating the current state does nothing, so a second FAILED call does not refresh the
        // failure text.
        if (this.pageState == pageState) return;

        this.pageState = pageState;

        // The null checks cover calls made after onDestroyView cleared the references. The new
        // state is still recorded and applies through the equality check later.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(pageState == PAGE_STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(pageState == PAGE_STATE_LOADED ? View.VISIBLE : View.GONE);
        }
        if (failedLayout != null) {
            failedLayout.setVisibility(pageState == PAGE_STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyLayout != null) {
            emptyLayout.setVisibility(pageState == PAGE_STATE_EMPTY ? View.VISIBLE : View.GONE);
        }

        if (pageState == PAGE_STATE_FAILED) {
            showFailedState();
        }
    }

    /**
     * loading view
     */
    protected View getLoadingView() {
        return null;
    }

    /**
     * empty view
     */
    protected View getEmptyView() {
        return null;
    }

    /**
     * failed data text
     */
    protected String getFailedText() {
        // An empty result makes showFailedState fall back to the default failure message.
        return "";
    }

    /**
     * failed view
     */
    protected View getFailedView() {
        return null;
    }

    private void showFailedState() {
        if (failedPicView != null && failedTextView != null) {
            // No network takes priority over any custom text. With a network, a non-empty
            // getFailedText is used, otherwise the default message, and both of these show the
            // generic failure picture.
            if (!NetUtils.isNetworkAvailable(mActivity)) {
                failedTextView.setText(R.string.common_load_list_no_network);
                failedPicView.setImageResource(R.drawable.common_icon_nonet_prompt);
            } else {
                if (!StringUtils.isEmpty(getFailedText())) {
                    failedTextView.setText(getFailedText());
                } else {
                    failedTextView.setText(R.string.common_load_list_failed);
                }
                failedPicView.setImageResource(R.drawable.common_icon_failed_prompt);
            }
        }
    }
}
