/*
 * Hosts the share search box. Pressing the keyboard's search action or Enter replaces the child
 * container with a ShareSearchUserListFragment for the trimmed keyword and hands it the item click
 * listener. Tapping the close icon or the container itself calls OnShareSearchListener.onBack and
 * hides the keyboard. The host sets both listeners after creation, and they are cleared in
 * onDestroyView.
 */
package com.soldaren.wallpaper.ui.share;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.soldaren.common.ui.base.BaseLazyFragment;
import com.soldaren.common.utils.KeyboardUtils;
import com.soldaren.wallpaper.R;

/**
 * 分享搜索功能Fragment
 */
public class ShareSearchFragment extends BaseLazyFragment {
    private OnShareItemClickListener itemClickListener;
    private OnShareSearchListener searchListener;

    private EditText searchEdit;

    public static ShareSearchFragment newInstance() {
        return new ShareSearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.wallpaperdd_fragment_share_search;
    }

    @Override
    protected boolean isLazyLoadData() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        searchEdit = findViewById(R.id.search_et);
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener());
        findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClick(v));
        // A click on the results container counts as going back, the same as tapping the close
        // icon.
        findViewById(R.id.fragment_container).setOnClickListener(v -> onContainerClick(v));

        KeyboardUtils.showKeyboard(searchEdit, true);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchEdit = null;
        searchListener = null;
        // Listeners are dropped along with the view, so the host must set them again if the view
        // is recreated.
        itemClickListener = null;
    }

    public void setOnShareItemClickListener(OnShareItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnShareSearchListener(OnShareSearchListener listener) {
        searchListener = listener;
    }

    private void notifyBack() {
        // The keyboard is hidden only when a back listener is set; without one, closing does
        // nothing at all.
        if (searchListener != null) {
            searchListener.onBack();

            // 隐藏键盘
            KeyboardUtils.hideKeyboard(searchEdit);
        }
    }

    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (searchEdit == null) {
                return false;
            }

            // A hardware Enter key can deliver IME_NULL for both key down and key up. The non-down
            // event is consumed here so that a single press starts one search, not two.
            if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                // The item listener is copied into the new list fragment at search time, so a
                // listener set after a search only reaches later searches. An empty keyword is
                // still searched, always with an empty operate value.
                ShareSearchUserListFragment fragment = ShareSearchUserListFragment.newInstance(searchEdit.getText().toString().trim(), "");
                fragment.setOnShareItemClickListener(itemClickListener);
                FragmentManager manager = getChildFragmentManager();
                // commitAllowingStateLoss lets the replace go through even after state is saved,
                // accepting that the change may not be restored.
                manager.beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
                // 隐藏键盘
                KeyboardUtils.hideKeyboard(searchEdit);
                return true;
            }
            return false;
        }
    }

    /** 分享搜索监听接口 */
    public interface OnShareSearchListener {
        /** 返回 */
        void onBack();
    }

    //------------------------
    // 监听方法
    //------------------------

    private void onCloseClick(View view) {
        notifyBack();
    }

    private void onContainerClick(View view) {
        notifyBack();
    }
}
