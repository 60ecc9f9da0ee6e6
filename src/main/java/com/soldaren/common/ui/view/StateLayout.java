/*
 * A FrameLayout that shows one of four pages at a time (content, loading, failed or empty), driven
 * by setPageState and the show methods. The content page is the first child declared in XML. The
 * other three pages are inflated on first use from layout resources read from attributes, or
 * supplied through the setters. Each state switch makes the chosen page visible and hides the
 * others. The failed page's icon and text are refreshed from network availability each time it
 * becomes the shown page.
 */
package com.soldaren.common.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaren.common.R;
import com.soldaren.common.utils.NetUtils;

public class StateLayout extends FrameLayout {

    private LayoutInflater inflater;
    /**
     * 1001 matches none of the four page codes, so no page is shown at first and the first show
     * call always takes effect.
     */
    private int pageState = 1001;
    private View contentView = null;
    private View emptyView = null;
    private View failedView = null;
    private View loadingView = null;
    private int emptyLayoutId;
    private int failedLayoutId;
    private int loadingLayoutId;
    private OnClickListener failedClickListener;
    private ImageView failedImageView;
    private TextView failedTextView;
    private String failedText;

    public StateLayout(@NonNull Context context) {
        this(context, null);
    }

    private View inflateLayout(@LayoutRes int layoutId) {
        //解析布局文件
        try {
            // Inflated without attaching and then added as the last child, so the page sits above
            // the content view. On an exception it returns null, and the callers' null checks then
            // skip that page.
            View view = inflater.inflate(layoutId, this, false);
            if (view != null) {
                addView(view);
            }
            return view;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        //读取属性
        inflater = LayoutInflater.from(context);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StateLayout);
        if (array != null) {
            // Each id falls back to the library's default layout when the attribute is absent from
            // XML.
            emptyLayoutId = array.getResourceId(R.styleable.StateLayout_state_layout_empty, R.layout.common_base_list_empty);
            failedLayoutId = array.getResourceId(R.styleable.StateLayout_state_layout_failed, R.layout.common_list_failed_page);
            loadingLayoutId = array.getResourceId(R.styleable.StateLayout_state_layout_loading, R.layout.common_base_list_loading);
            array.recycle();
        }
    }

    private void bindFailedView() {
        if (failedView != null) {
            failedImageView = failedView.findViewById(R.id.pic_iv);
            failedTextView = failedView.findViewById(R.id.text_tv);
            // The listener is applied when the view is bound, so a listener set later reaches only
            // a failed view bound after that call.
            failedView.setOnClickListener(failedClickListener);
        }
    }

    private void updateFailedContent() {
        if ((null == failedImageView) || (null == failedTextView)) return;

        // With a network, text from setFailedText takes priority over the default message. Without
        // one, the no-network text and icon are always used and failedText is ignored.
        if (NetUtils.isNetworkAvailable(getContext())) {
            //有网络
            if (!TextUtils.isEmpty(failedText)) {
                failedTextView.setText(failedText);
            } else {
                failedTextView.setText(R.string.common_load_list_failed);
            }
            failedImageView.setImageResource(R.drawable.common_icon_failed_prompt);
        }
        else {
            failedTextView.setText(R.string.common_load_list_no_network);
            failedImageView.setImageResource(R.drawable.common_icon_nonet_prompt);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (getChildCount() > 0) {
            //如果有子View，则把第一个子View缓存为内容页
            contentView = getChildAt(0);
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
        }
    }

    public void setEmptyView(View view) {
        if ((view != null) && (view != emptyView)) {
            // The old view is removed only if it is still attached. The new view is added with its
            // visibility unchanged until the next state change to a different state.
            if ((emptyView != null) && (emptyView.getParent() != null)) {
                removeView(emptyView);
            }
            emptyView = view;
            addView(emptyView);
        }
    }

    public void setFailedText(String text) {
        failedText = text;
    }

    public void setFailedView(View view) {
        if ((view != null) && (view != failedView)) {
            if ((failedView != null) && (failedView.getParent() != null)) {
                removeView(failedView);
            }
            failedView = view;
            addView(failedView);
            bindFailedView();
        }
    }

    public void setLoadingView(View view) {
        if ((view != null) && (view != loadingView)) {
            if ((loadingView != null) && (loadingView.getParent() != null)) {
                removeView(loadingView);
            }
            this.loadingView = view;
            addView(loadingView);
        }
    }

    public void setOnFailedClickListener(OnClickListener listener) {
        failedClickListener = listener;
    }

    public void setPageState(int state) {
        // Repeating the current state does nothing, so a second showFailedView does not re-check
        // the network.
        if (pageState == state) return;

        pageState = state;
        //切换内容：1002 加载中，1003 内容，1004 失败，1005 空
        if (contentView != null) {
            contentView.setVisibility((pageState == 1003) ? VISIBLE : GONE);
        }
        // Example: showEmptyView on a fresh layout inflates emptyLayoutId once, shows it and hides
        // the content; later switches only toggle its visibility.
        if (pageState == 1005 && emptyView == null) {
            emptyView = inflateLayout(emptyLayoutId);
        }
        if (emptyView != null) {
            emptyView.setVisibility((state == 1005) ? VISIBLE : GONE);
        }
        if (pageState == 1004 && failedView == null) {
            failedView = inflateLayout(failedLayoutId);
            bindFailedView();
        }
        if (failedView != null) {
            failedView.setVisibility((state == 1004) ? VISIBLE : GONE);
            if (state == 1004) {
                updateFailedContent();
            }
        }
        if (pageState == 1002 && loadingView == null) {
            loadingView = inflateLayout(loadingLayoutId);
        }
        if (loadingView != null) {
            loadingView.setVisibility((state == 1002) ? VISIBLE : GONE);
        }
    }

    public void showContentView() {
        setPageState(1003);
    }

    public void showEmptyView() {
        setPageState(1005);
    }

    public void showFailedView() {
        setPageState(1004);
    }

    public void showLoadingView() {
        setPageState(1002);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both shorter constructors delegate here, so the inflater and the layout ids are set on
        // every construction path.
        initAttributes(context, attrs);
    }

}
