/*
 * Runs a user search screen. A keyword is submitted by the keyboard's search action or Enter, or
 * by tapping a saved history entry. search() then hides the keyboard, records the keyword in
 * history and fetches matching users through an AsyncLoadTask whose doInBackground calls
 * searchUsers. Results fill the RecyclerView adapter; otherwise the empty-result view is shown.
 * Recent keywords live in historyKeywords, are persisted through AppSettings and mirrored in
 * historyLayout with one view per entry, where child index i matches list index i; the searching
 * flag blocks overlapping searches.
 */
package com.qk.butterfly.module.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qk.butterfly.R;
import com.qk.butterfly.gson.SearchUserInfo;
import com.qk.butterfly.view.activity.MyActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.ClipboardHelper;
import unnamed.LayoutManagerHelper;
import unnamed.AsyncLoadTask;
import unnamed.SearchUserRepository;
import unnamed.SearchUserAdapter;

public class SearchActivity extends MyActivity {
    private EditText keywordInput;          // 关键字输入框；
    private LinearLayout historyLayout;     // 历史记录布局；
    private View historyView;               // 历史记录；
    private View scrollKeywordView;         // 滑动关键字布局；
    private RecyclerView resultList;        // 搜索结束后展示的列表；
    private SearchUserAdapter resultAdapter;      // resultList的适配器；
    private View clearView;                 // 清空输入框；
    private View emptyResultView;           // 空结果；
    private View closeView;                 // 关闭键；

    private List<String> historyKeywords;   // 历史关键字；
    private String keyword;                 // 当前关键字；
    /**
     * Set at the start of search() and cleared on every path that ends it, so extra Enter presses
     * while a request is pending are ignored.
     */
    private boolean searching;              // 记录是否已经在搜索了；

    private SearchUserRepository searchService = SearchUserRepository.getInstance();   // 搜索服务；
    /** -----------------------------------------------
     *  功能：初始化；
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentLayout(R.layout.activity_search);
    }

    /// 构建布局；
    @Override
    public void initViews() {
        keywordInput = (EditText)findViewById(R.id.et_keyword);
        historyLayout = (LinearLayout)findViewById(R.id.llyt_history);
        historyView = findViewById(R.id.v_history);
        scrollKeywordView = findViewById(R.id.v_scroll_keyword);
        resultList = (RecyclerView)findViewById(R.id.rcv_search);
        clearView = findViewById(R.id.v_search_clear);
        emptyResultView = findViewById(R.id.v_search_nothing);

        closeView = findViewById(R.id.tv_close);

        LayoutManagerHelper.setLinearLayoutManager(activity, resultList, true);
        resultAdapter = new SearchUserAdapter(activity);
        resultList.setAdapter(resultAdapter);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent event) {
                // The KeyEvent may be null for IME actions, so it is checked before its key code
                // is read; returning true consumes the action.
                if (i == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while the input holds text.
                if (TextUtils.isEmpty(keywordInput.getText().toString())) {
                    clearView.setVisibility(View.GONE);
                }
                else {
                    clearView.setVisibility(View.VISIBLE);
                }
            }
            public void afterTextChanged(Editable editable) {}
        });
    }

    /// 加载数据；
    @Override
    public void onResume() {
        super.onResume();
        // History is reread from AppSettings and the section rebuilt on each resume.
        loadHistory();
    }

    /** ----------------------------------------------------
     *  功能: 加载搜索历史；
     */
    private void loadHistory() {
        historyKeywords = AppSettings.getSearchHistory();
        int n = historyKeywords.size();
        if (n > 0) {
            historyLayout.removeAllViews();
            // Each addHistoryView inserts at index 0, so walking from the last entry to the first
            // leaves child i showing historyKeywords.get(i); for example, [a,b,c] inserts c, then
            // b, then a, giving a, b, c from top to bottom.
            for (int i=n-1; i>=0; i--) addHistoryView(historyKeywords.get(i));
            historyView.setVisibility(View.VISIBLE);
        } else {
            // When the list is empty, old child views are not removed; only the section is hidden.
            historyView.setVisibility(View.GONE);
        }
    }



    /** -----------------------------------------------
     *  功能：清空关键字、重新返回到滑动关键字界面；
     */
    public void onClickClean(View view) {
        // A null view means a call from code rather than a click: the typed text is kept and only
        // the result area is reset.
        if (view != null) {
            keywordInput.setText("");
        }
        resultAdapter.setData(new ArrayList());
        emptyResultView.setVisibility(View.GONE);
        scrollKeywordView.setVisibility(View.VISIBLE);
        ClipboardHelper.showKeyboard(keywordInput);
    }

    /** ----------------------------------------------------
     *  功能: 清空所有的历史记录；
     */
    public void onClickHistory(View view) {
        if (historyKeywords != null) historyKeywords.clear();

        historyLayout.removeAllViews();
        historyView.setVisibility(View.GONE);

        // Null is stored to clear the persisted history.
        AppSettings.setSearchHistory(null);
    }
    /** ----------------------------------------------------
     *  功能：点击搜索，开始搜索；
     */
    public void search() {
        if (searching) return;
        searching = true;
        ClipboardHelper.hideKeyboard(activity);           // 隐藏键盘；

        // 判断搜索关键字；
        keyword = keywordInput.getText().toString();
        // With an empty keyword no request is made and the flag is released at once.
        if (TextUtils.isEmpty(keyword)) {
            scrollKeywordView.setVisibility(View.VISIBLE);
            searching = false;
        } else {
            showProgressMessage("正在搜索中...");
            // The keyword is saved before the request, so it enters history even if the search
            // finds nothing.
            saveHistory(keyword);

            new AsyncLoadTask(activity) {
                @Override
                public Object doInBackground() {
                    return searchService.searchUsers(keyword, 0);
                }
                @Override
                public void onResult(View view, Object json) {
                    SearchUserInfo result = (SearchUserInfo)json;
                    // A null or empty user_list counts as no result: the adapter is cleared and
                    // the empty view shown.
                    if (result.user_list != null && result.user_list.size() > 0) {
                        resultAdapter.setData(result.user_list);

                        scrollKeywordView.setVisibility(View.GONE);
                        emptyResultView.setVisibility(View.GONE);
                    }
                    else {
                        resultAdapter.setData(new ArrayList());

                        scrollKeywordView.setVisibility(View.GONE);
                        emptyResultView.setVisibility(View.VISIBLE);
                    }
                    dismissProgress();
                    searching = false;
                }
                @Override
                public void onBeforeShow(View view) {
                    // This callback also dismisses the progress and clears searching, so a search
                    // ending here does not block later searches.
                    dismissProgress();
                    searching = false;
                }
            };
        }
    }

    /** ----------------------------------------------------
     *  功能: 保存关键字到历史记录中；
     */
    private void saveHistory(String keyword) {
        // pos ends at the index of the first equal entry, or at size() when the keyword is new.
        int pos = 0;
        for (String str : historyKeywords) {
            if (str.equals(keyword)) break;
            pos += 1;
        }
        if (pos < historyKeywords.size()) {
            // The keyword is already the most recent entry, so there is nothing to reorder or
            // persist.
            if (pos == 0) return;

            historyKeywords.remove(pos);
            // Removing the view at pos relies on layout child order matching list order.
            historyLayout.removeViewAt(pos);
        }

        historyKeywords.add(0, keyword);
        addHistoryView(keyword);
        historyView.setVisibility(View.VISIBLE);

        int n = historyKeywords.size();
        // Caps history at five; for example, [a,b,c,d,e] plus new f becomes [f,a,b,c,d,e], trimmed
        // to [f,a,b,c,d], while searching c on the original gives pos 2 and [c,a,b,d,e] with no
        // trim.
        if (n > 5) historyKeywords = historyKeywords.subList(0, 5);

        AppSettings.setSearchHistory(historyKeywords);

        n = historyKeywords.size();
        if (n > 0) {
            // The layout is rebuilt because a trimmed-away entry's view would otherwise remain
            // after the sixth view was added.
            historyLayout.removeAllViews();
            for (int i=n-1; i>=0; i--) addHistoryView(historyKeywords.get(i));
        }
    }

    /** ----------------------------------------------------
     *  功能: 添加一条历史记录；
     */
    private void addHistoryView(String name) {
        final String keyword = name;

        View view = View.inflate(this, R.layout.item_search_history, null);
        TextView keyWordView = (TextView)view.findViewById(R.id.tv_keyword);
        keyWordView.setText(keyword);

        final View itemView = view;
        view.findViewById(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Removes by value, taking the first equal entry, then persists the shortened
                // list.
                historyKeywords.remove(keyword);
                historyLayout.removeView(itemView);
                if (historyKeywords.size() == 0) {
                    historyView.setVisibility(View.GONE);
                }

                AppSettings.setSearchHistory(historyKeywords);
            }
        });
        view.findViewById(R.id.v_keyword).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                keywordInput.setText(keyword);
                // Goes through search(), so saveHistory moves the tapped entry to the front.
                search();
            }
        });

        historyLayout.addView(view, 0);
    }
}
