/*
 * Search screen for users: a typed keyword is sent through SearchUserRepository, and the matches
 * fill a list, or a no-result text appears. Each search also records the keyword in a history
 * panel of up to five entries, newest first, saved through AppSettings. historyKeywords and the
 * child views of historyLayout are kept in the same order, so entry i is row i on screen.
 * addHistory relies on that order when it removes a repeated entry by position, and the searching
 * flag allows one search at a time.
 */
package unnamed;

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

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment {
	private View backView;
	private EditText keywordEdit;
	private RecyclerView resultList;
	private View clearView;
	private View nothingView; // 搜索结果为空时的文本
	private View firstNothingView; // 首次进入界面，搜索历史为空时的文本
	private View historyView;
	private View keywordScrollView;
	private LinearLayout historyLayout;

	/**
	 * Text of the latest search; the background task reads this field, not the edit box.
	 */
	private String keyword;
	/**
	 * Saved keywords, newest at index 0.
	 */
	private List<String> historyKeywords;

	private SearchUserAdapter resultAdapter;
	private SearchUserRepository searchService = SearchUserRepository.getInstance();

	/**
	 * Set while a search runs; search() returns at once while it is true, and the task callbacks
	 * clear it.
	 */
	private boolean searching;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		attachLayout(R.layout.fragment_search, true);
		UserViewUtils.fixStatusBarPadding(activity, rootView);
	}

	@Override
	protected void initViews() {
		keywordEdit = (EditText) rootView.findViewById(R.id.et_keyword);
		historyLayout = (LinearLayout) rootView.findViewById(R.id.llyt_history);
		historyView = rootView.findViewById(R.id.v_history);
		keywordScrollView = rootView.findViewById(R.id.v_scroll_keyword);
		resultList = (RecyclerView) rootView.findViewById(R.id.rcv_search);
		clearView = rootView.findViewById(R.id.v_search_clear);
		nothingView = rootView.findViewById(R.id.v_search_nothing);
		backView = rootView.findViewById(R.id.v_back);
		firstNothingView = rootView.findViewById(R.id.tv_first_nothing);

		LayoutManagerHelper.setLinearLayoutManager(
				activity, resultList, true);
		resultAdapter = new SearchUserAdapter(activity);
		resultList.setAdapter(resultAdapter);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popBackStack();
			}
		});
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Both the keyboard's search action and a hardware Enter key start a search;
				// returning true consumes the event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					search();
					return true;
				}
				return false;
			}
		});
		keywordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence sequence, int start,
									  int before, int count) {
				if (TextUtils
						.isEmpty(keywordEdit.getText().toString())) {
					clearView.setVisibility(View.GONE);
				} else {
					clearView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
	}

	@Override
	protected void initData() {
		loadHistory();

		clearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empties the results, hides the no-result text and brings the keyword area back.
				keywordEdit.setText("");
				resultAdapter.setData(new ArrayList<SearchUserInfo.UserInfoList>());
				nothingView.setVisibility(View.GONE);
				keywordScrollView.setVisibility(View.VISIBLE);
				ClipboardHelper.showKeyboard(keywordEdit);
			}
		});

		rootView.findViewById(R.id.tv_clear_history).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the list, every row and the saved copy (stored as null), so the
						// first-visit text shows again.
						if (historyKeywords != null) {
							historyKeywords.clear();
						}
						historyLayout.removeAllViews();
						historyView.setVisibility(View.GONE);
						firstNothingView.setVisibility(View.VISIBLE);
						AppSettings.setSearchHistory(null);
					}
				});
		rootView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				search();
			}
		});
	}

	private void loadHistory() {
		// 加载搜索历史
		historyKeywords = AppSettings.getSearchHistory();

		int historySize = historyKeywords.size();
		if (historySize > 0) {
			historyLayout.removeAllViews();
			// Each row is added at the top, so walking from last to first leaves the first entry
			// on top: [a, b, c] adds c, then b above it, then a.
			for (int i=historySize-1; i>=0; i--) {
				addHistoryView(historyKeywords.get(i));
			}
			historyView.setVisibility(View.VISIBLE);
			firstNothingView.setVisibility(View.GONE);
		} else {
			historyView.setVisibility(View.GONE);
			firstNothingView.setVisibility(View.VISIBLE);
		}
	}

	public void search() {
		if (searching) {
			return;
		} else {
			searching = true;
		}

		ClipboardHelper.hideKeyboard(activity);
		keyword = keywordEdit.getText().toString();
		// An empty box sends no request; it only shows the keyword area and releases the guard.
		if (TextUtils.isEmpty(keyword)) {
			keywordScrollView.setVisibility(View.VISIBLE);
			searching = false;
		} else {
			// 保存搜索历史
			addHistory(keyword);
			new AsyncLoadTask(activity, "正在搜索中...") {
				@Override
				protected Object doInBackground() {
					SearchUserInfo searchRecords = searchService.searchUsers(keyword, 0);
					return searchRecords;
				}

				@Override
				protected void onResult(View hintView, Object data) {
					// 搜索完成
					firstNothingView.setVisibility(View.GONE);

					SearchUserInfo searchRecords = (SearchUserInfo) data;
					// A non-empty user list replaces the adapter data; otherwise the adapter gets
					// an empty list and the no-result text shows. The keyword area is hidden
					// either way.
					if (searchRecords.user_list != null && searchRecords.user_list.size() > 0) {
						resultAdapter.setData(searchRecords.user_list);
						// 搜索结果不为空，则隐藏'无结果时'提示信息
						keywordScrollView.setVisibility(View.GONE);
						nothingView.setVisibility(View.GONE);
					} else {
						resultAdapter.setData(new ArrayList<SearchUserInfo.UserInfoList>());
						// 搜索结果为空，则显示无结果提示
						keywordScrollView.setVisibility(View.GONE);
						nothingView.setVisibility(View.VISIBLE);
					}
					dismissProgress();
					// The guard is released here and in onBeforeShow, so the next search can start
					// once either callback has run.
					searching = false;
				}

				@Override
				protected void onBeforeShow(View hintView) {
					dismissProgress();
					searching = false;
				}
			};
		}
	}

	/**
	 * Moves the keyword to the front, keeps five, saves and rebuilds the rows. Examples: [a, b, c]
	 * with b gives [b, a, c]; with a it returns unchanged; [1, 2, 3, 4, 5] with d gives [d, 1, 2,
	 * 3, 4].
	 */
	private void addHistory(String keyword) {
		// Ends as the index of the first equal entry, or as the list size when none matches.
		int repeatIndex = 0; // 重复历史记录的索引值
		// 判断历史记录是否重复
		for (String history : historyKeywords) {
			if (history.equals(keyword)) {
				break;
			} else {
				repeatIndex++;
			}
		}

		if (repeatIndex < historyKeywords.size()) {
			// 若存在重复记录, 则删除重复记录
			if (repeatIndex == 0) {
				// 若重复项为首项,则不做任何操作,直接返回
				return;
			} else {
				// 若重复项不为首项, 则删除重复项
				historyKeywords.remove(repeatIndex);
				// Removing the row at the same index works because rows follow list order.
				historyLayout.removeViewAt(repeatIndex);
			}
		}

		// 将本次搜索的词语插入最前面
		historyKeywords.add(0, keyword);
		addHistoryView(keyword);

		historyView.setVisibility(View.VISIBLE);

		// 最多保存5条历史
		if (historyKeywords.size() > 5) {
			historyKeywords = historyKeywords.subList(0, 5);
		}

		AppSettings.setSearchHistory(historyKeywords);

		int historySize = historyKeywords.size();
		if (historySize > 0) {
			// Rebuilds all rows from the trimmed list, replacing the row added above.
			historyLayout.removeAllViews();
			for (int i=historySize-1; i>=0; i--) {
				addHistoryView(historyKeywords.get(i));
			}
		}
	}

	/**
	 * Its delete button removes the first equal entry and this row, hides the panel when empty and
	 * saves the list; tapping the keyword fills the box and searches, moving it to the front.
	 */
	private void addHistoryView(final String keyword) {
		final View historyItem = View.inflate(activity, R.layout.item_search_history, null);
		TextView keywordView = (TextView) historyItem.findViewById(R.id.tv_keyword);
		keywordView.setText(keyword);

		historyItem.findViewById(R.id.v_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				historyKeywords.remove(keyword);
				historyLayout.removeView(historyItem);

				//如果为空,隐藏历史区域
				if (historyKeywords.size() == 0) {
					historyView.setVisibility(View.GONE);
				}
				AppSettings.setSearchHistory(historyKeywords);
			}
		});

		historyItem.findViewById(R.id.v_keyword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				keywordEdit.setText(keyword);
				search();
			}
		});

		historyLayout.addView(historyItem, 0);
	}

}
