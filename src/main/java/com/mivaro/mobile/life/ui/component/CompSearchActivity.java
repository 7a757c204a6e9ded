package com.mivaro.mobile.life.ui.component;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.life.R;
import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.statistics.StatisticsProcessor;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键字搜索基类：搜索框、搜索历史、结果列表，结果页可再用下拉筛选
 * 
 */
public abstract class CompSearchActivity extends CompTabFragmentWithSlidingActivity {

	protected EditText mSearchInput;
	private ListView mHistoryListView;
	private TextView mHistoryTip;
	private TextView mClearHistory;
	private View mResultLayout;
	private ListView mResultListView;
	private List<String> mHistory = new ArrayList<String>();
	private ArrayAdapter<String> mHistoryAdapter;
	private CompRequestListAdapter mResultAdapter;

	/**
	 * Sends the keyword request and hands its adapter to updateAdapter.
	 */
	public abstract void sendKeyWordSearchRequest(String key, ListView listView);

	/**
	 * Preference key under which this screen keeps its history.
	 */
	public abstract String getHistorySPKeyName();

	public abstract String getInputHint();

	/**
	 * Called for a tap on a result row. The position is the data index (the list has no header).
	 */
	public abstract void listViewItemClickEvent(AdapterView<?> parent, View view, int position, long id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		backToLastPage(this);
		initComponent();
		// The filter bar stays hidden until the first keyword search. The subclass may call initTab
		// after this, and its sendSearchRequest needs the adapter made by the first search.
		findViewById(R.id.tab_filter).setVisibility(View.GONE);
		loadHistory();
		showHistory(true);
	}

	private void initComponent() {
		mSearchInput = (EditText) findViewById(R.id.et_title_search);
		mSearchInput.setHint(getInputHint());
		mSearchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mHistoryListView = (ListView) findViewById(R.id.search_history_list);
		mHistoryTip = (TextView) findViewById(R.id.tv_search_history_tip);
		mClearHistory = (TextView) findViewById(R.id.tv_clear_search_history);
		mResultLayout = findViewById(R.id.search_result_layout);
		mResultListView = (ListView) findViewById(R.id.search_result_list);

		mHistoryAdapter = new ArrayAdapter<String>(this, R.layout.item_search_history,
				R.id.groupbuy_tv_history_text, mHistory);
		mHistoryListView.setAdapter(mHistoryAdapter);

		mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchInput();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchInput();
			}
		});
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = mHistory.get(position);
				mSearchInput.setText(key);
				doSearch(key);
			}
		});
		mClearHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHistory.clear();
				saveHistory();
				showHistory(true);
			}
		});
		mResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The last rows are the adapter's footer (loading / retry).
				if (position >= mResultListView.getCount() - mResultListView.getFooterViewsCount()) {
					return;
				}
				listViewItemClickEvent(parent, view, position, id);
			}
		});
	}

	/**
	 * Searches the trimmed input; an empty input does nothing.
	 */
	private void searchInput() {
		String key = mSearchInput.getText().toString().trim();
		if (key.length() > 0) {
			doSearch(key);
		}
	}

	/**
	 * 关键字搜索
	 * 
	 * @param key
	 */
	protected void doSearch(String key) {
		addHistory(key);
		showHistory(false);
		// Shown here; resetTab hides it again when the screen never called initTab, and otherwise
		// puts the tabs back to their first rows, which match the unfiltered keyword request.
		findViewById(R.id.tab_filter).setVisibility(View.VISIBLE);
		resetTab();
		StatisticsProcessor.setSearch(this, key, null);
		sendKeyWordSearchRequest(key, mResultListView);
	}

	/**
	 * Attaches the adapter (and its scroll listener) to the result list the first time, then loads
	 * page one.
	 */
	protected void updateAdapter(CompRequestListAdapter adapter) {
		if (mResultAdapter != adapter) {
			mResultAdapter = adapter;
			mResultListView.setAdapter(adapter);
			mResultListView.setOnScrollListener(adapter);
		}
		adapter.resetPage();
		adapter.loadContent(false);
	}

	/**
	 * Shows the history views, or the result layout instead.
	 */
	private void showHistory(boolean show) {
		if (show) {
			mResultLayout.setVisibility(View.GONE);
			mHistoryListView.setVisibility(View.VISIBLE);
			mHistoryTip.setVisibility(View.VISIBLE);
			mHistoryTip.setText(mHistory.isEmpty() ? R.string.search_no_history : R.string.search_history);
			mClearHistory.setVisibility(mHistory.isEmpty() ? View.GONE : View.VISIBLE);
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			mHistoryListView.setVisibility(View.GONE);
			mHistoryTip.setVisibility(View.GONE);
			mClearHistory.setVisibility(View.GONE);
			mResultLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts the keyword first and drops an older copy of it.
	 */
	private void addHistory(String key) {
		mHistory.remove(key);
		mHistory.add(0, key);
		saveHistory();
		mHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * The history is stored as a JSON array of strings.
	 */
	private void loadHistory() {
		String saved = SuningLifeApplication.getInstance().getPreferencesVal(getHistorySPKeyName(), "");
		if (saved.length() > 0) {
			try {
				JSONArray array = new JSONArray(saved);
				for (int i = 0; i < array.length(); i++) {
					mHistory.add(array.getString(i));
				}
			} catch (JSONException e) {
				mHistory.clear();
			}
		}
	}

	private void saveHistory() {
		JSONArray array = new JSONArray();
		for (String key : mHistory) {
			array.put(key);
		}
		SuningLifeApplication.getInstance().putPreferencesVal(getHistorySPKeyName(), array.toString());
	}
}
