/*
 * Provides a search screen in which typing in the header bar asks a subclass for suggestions, and
 * submitting replaces the result fragment in content_fl. Submitting can come from the search
 * button, the keyboard's search or Enter action, or a tapped suggestion. The text watcher shows or
 * hides the clear button and calls searchSuggest. searchSuggest sends the request through
 * searchSuggestRequest with a fresh callback and records that callback's hash, so only the newest
 * response fills the list. onDestroy nulls the views, so callbacks that arrive late return early.
 */
package com.soldaren.wallpaper.ui.base;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.soldaren.common.net.ApiResponse;
import com.soldaren.common.net.HttpCallback;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.GsonUtils;
import com.soldaren.common.utils.StringUtils;
import com.soldaren.common.utils.ToastUtils;
import com.soldaren.commonres.view.DDSearchBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.search.adapter.SearchSuggestAdapter;
import com.soldaren.wallpaper.utils.CommonUtils;

import java.util.List;

public abstract class BaseSearchActivity extends BaseActivity {
    private DDSearchBar searchBar;//头部搜索栏
    private EditText searchEditText;//搜索输入框
    private ImageView clearButton;
    private RecyclerView suggestRecyclerView;
    private SearchSuggestAdapter suggestAdapter;
    private List<String> suggestList;

    /**
     * Holds the hashCode of the most recently created suggestion callback. For example, typing "a"
     * and then "ab" creates callbacks A and B; this holds B's hash, so if A answers late it
     * returns without touching the list.
     */
    private int pendingRequestHash;
    private TextWatcher searchTextWatcher;

    /**
     * The last keyword actually searched. A repeat search for the same keyword only hides the
     * suggestion list, until this is reset in onDestroy.
     */
    private String currentKeyword;//当前已经搜索好的关键字

    /**
     * 设置搜索事件监听器
     */
    private void bindListeners() {
        // These listeners use searchBar and clearButton, which initView assigns, so onCreate must
        // call initView first.
        searchBar.setLeftBackClickListener(this::onLeftBackClick);
        searchBar.setSearchClickListener(this::onSearchClick);
        clearButton.setOnClickListener(this::onClearClick);
    }

    private void onLeftBackClick(View v) {
        finish();
    }

    /**
     * Trims the typed text before checking it, so "  cat " searches "cat" and input that is only
     * spaces shows the toast instead.
     */
    private void onSearchClick(View v) {
        if (searchBar == null) return;
        String keyword = searchBar.getTitleSearchEt().getText().toString().trim();
        if (StringUtils.isEmpty(keyword)) {
            ToastUtils.showShort("搜索的内容不能为空哦~");
        } else {
            search(keyword);
        }
    }

    private void onClearClick(View v) {
        if (searchEditText == null) return;
        searchEditText.setText("");
    }

    /**
     * The bounds check protects against a tap landing after notifySearchSuggestUpdate swapped in a
     * shorter list, or after onDestroy set the list to null.
     */
    private void onSuggestItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (suggestList != null && position < suggestList.size()) {
            search(suggestList.get(position));
        }
    }

    protected void initView() {
        searchBar = findViewById(R.id.search_bar);
        searchEditText = searchBar.getTitleSearchEt();
        clearButton = searchBar.getTitleCloseIv();
        //设置输入文本监听器
        searchTextWatcher = new SearchTextWatcher();
        searchEditText.addTextChangedListener(searchTextWatcher);
        searchEditText.setOnFocusChangeListener(new SearchFocusChangeListener());
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener());
        //设置列表
        suggestRecyclerView = findViewById(R.id.search_suggest_rv);
        suggestRecyclerView.setHasFixedSize(true);
        suggestRecyclerView.setLayoutManager(new FixLinearLayoutManager(mActivity, RecyclerView.VERTICAL, false));
        suggestAdapter = new SearchSuggestAdapter(suggestList);
        suggestAdapter.setOnItemClickListener(this::onSuggestItemClick);
        suggestRecyclerView.setAdapter(suggestAdapter);
        // The keyboard opens right away, with focus in the search field.
        CommonUtils.showSoftKeyboard(searchEditText, mActivity);
    }

    /**
     * suggestList and the adapter are given the same list reference, so positions in
     * onSuggestItemClick match the rows shown. A null dataList empties the list. After onDestroy
     * this does nothing.
     */
    protected void notifySearchSuggestUpdate(List<String> dataList) {
        if (suggestAdapter == null || suggestRecyclerView == null) return;
        suggestList = dataList;
        suggestAdapter.setNewData(dataList);
    }

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_circles_search);
        // The layout must provide search_bar, search_suggest_rv and content_fl.
        initView();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the keyword means a new search for any non-empty keyword would not be treated
        // as a repeat.
        currentKeyword = "";
        searchEditText = null;
        suggestRecyclerView = null;
        suggestAdapter = null;
        if (searchBar != null && searchTextWatcher != null) {
            searchBar.getTitleSearchEt().removeTextChangedListener(searchTextWatcher);
            searchBar = null;
            searchTextWatcher = null;
        }
        if (suggestList != null) {
            // clear() empties the very list object handed to notifySearchSuggestUpdate, which is
            // also the list the adapter holds.
            suggestList.clear();
            suggestList = null;
        }
    }

    /**
     * Empty keywords return early. Otherwise the suggestion list is hidden and, unless the keyword
     * equals currentKeyword, the result fragment in content_fl is replaced.
     */
    protected void search(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        // A repeat only hides the list. If currentKeyword is "cat" and the user picks "cat" again,
        // the existing result fragment stays and no new one is built.
        if (StringUtils.equals(keyword, currentKeyword)) {
            if (suggestRecyclerView != null) {
                suggestRecyclerView.setVisibility(View.GONE);
            }
            return;
        }
        currentKeyword = keyword;
        if (suggestRecyclerView != null) {
            suggestRecyclerView.setVisibility(View.GONE);
        }
        Fragment fragment = getSearchResultFragment(keyword);
        // commitAllowingStateLoss lets the replacement go through even after state has been saved;
        // in that case the change may be lost if the activity is restored.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The list is made visible before any request is sent. Empty input clears the rows without
     * sending a request. When isSearchSuggest returns false, nothing happens at all.
     */
    protected void searchSuggest(String input) {
        if (!isSearchSuggest()) return;//不需要搜索提示
        if (suggestRecyclerView == null) return;
        suggestRecyclerView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(input)) {
            notifySearchSuggestUpdate(null);
        } else {
            // On success, the callback re-reads the field rather than trusting the input it was
            // sent for. If the user cleared the field meanwhile, the list is emptied instead of
            // filled. The response data is parsed as a JSON array of strings. Failures are ignored
            // and leave the current rows in place.
            HttpCallback<String> callback = new HttpCallback<String>() {
                @Override
                public void onSuccess(ApiResponse<String> response) {
                    if (searchEditText == null) return;
                    // Inside the anonymous class, hashCode() is the callback's own hash, so any
                    // response from a superseded request stops here.
                    if (pendingRequestHash != hashCode()) return;
                    String keyword = searchEditText.getText().toString().trim();
                    if (StringUtils.isEmpty(keyword)) {
                        notifySearchSuggestUpdate(null);
                    } else {
                        List<String> dataList = GsonUtils.jsonToList(response.getData(), String.class);
                        notifySearchSuggestUpdate(dataList);
                    }
                }

                @Override
                public void onFail(String message, int code) {

                }
            };
            // The hash is recorded before the request is sent, so a callback that answers
            // synchronously still matches.
            pendingRequestHash = callback.hashCode();
            if (suggestAdapter != null) {
                suggestAdapter.setSearchInput(input);
            }
            searchSuggestRequest(callback);
        }
    }

    protected abstract Fragment getSearchResultFragment(String keyword);

    protected abstract boolean isSearchSuggest();

    /**
     * Subclasses must send the request and pass the response to the callback's onSuccess or
     * onFail.
     */
    protected abstract void searchSuggestRequest(HttpCallback<String> callback);

    private class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text can still change after onDestroy has nulled these fields; this guard makes such
            // calls do nothing.
            if (clearButton == null || searchEditText == null) {
                return;
            }
            if (s == null || s.length() == 0) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
            // Null text becomes "", which makes searchSuggest clear the list without a request.
            searchSuggest(s != null ? s.toString().trim() : "");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private class SearchFocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The check reads the field's current focus rather than the hasFocus argument. When
            // focus returns with text already in the field, suggestions are requested again; an
            // empty field leaves the list unchanged.
            if (searchEditText == null || !searchEditText.hasFocus()) {
                return;
            }
            String input = searchEditText.getText().toString().trim();
            if (!StringUtils.isEmpty(input)) {
                searchSuggest(input);
            }
        }
    }

    private class SearchEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (searchBar == null) {
                return false;
            } else {
                // A hardware Enter key reports IME_NULL for both key down and key up. Non-down
                // events are consumed and ignored, so a search happens once per key press, and a
                // null event passes through.
                if (actionId == EditorInfo.IME_NULL && event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    // Submits by clicking the bar's title search view rather than calling search
                    // directly.
                    searchBar.getTitleSearchTv().performClick();
                    return true;
                }
                return false;
            }
        }
    }
}
