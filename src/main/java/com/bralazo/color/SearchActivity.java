/*
 * Searches the picture catalog by group name and keeps a keyword history. Start-up loads the saved
 * keywords into a list, or shows an empty view when there are none. A search adds its keyword,
 * matches category, theme and collection names, pairs each picture found with its coloring record
 * and fills a two-column grid. Clicking a result remembers its position, and onResume reloads the
 * records in an AsyncTask to refresh that one cell once the user returns. The keyword list is
 * written back in onDestroy.
 */
package com.bralazo.color;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.CollectionBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.NameBean;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.bean.ThemeBean;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import app.ui.adapter.KeywordAdapter;
import app.ui.adapter.MixedPaintAdapter;
import app.ui.adapter.OnItemClickListener;
import app.data.KeywordHistory;
import app.data.RecordHelper;
import app.dialog.LoadingDialog;
import app.util.FunItemClickHelper;
import app.util.KeyboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private View emptyView;
    private View historyView;
    private RecyclerView historyList;
    private RecyclerView resultList;
    private EditText queryEdit;
    private View clearButton;
    private KeywordAdapter historyAdapter;
    private MixedPaintAdapter resultAdapter;
    private KeywordHistory historyManager;
    /**
     * Shared with historyAdapter: KeywordHistory changes this list in place, and the adapter is
     * then notified.
     */
    private ArrayList history;
    /**
     * Pictures of the last search, kept so refreshRecord can pair them with fresh records.
     */
    private List records;
    private LoadingDialog loadingDialog;
    /**
     * Result position last clicked, or -1 before any click; onResume refreshes that cell while
     * this is set.
     */
    private int pendingPosition = -1;
    private FunItemClickHelper clickHelper;
    private TextView infoText;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search;
    }

    protected void onDestroy() {
        // Saves the history before the parent's teardown.
        this.historyManager.saveKeywords(this, this.history);
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Created on the first resume, before any result can be clicked.
        if (this.clickHelper == null) {
            this.clickHelper = new FunItemClickHelper(this);
        }

        if (this.pendingPosition >= 0 && this.resultAdapter != null) {
            Log.d("SearchActivity", "update position: " + this.pendingPosition);
            this.refreshRecord(this.pendingPosition);
        }
    }

    @Override
    protected void init() {
        this.emptyView = findViewById(R.id.empty);
        this.historyView = findViewById(R.id.history);
        this.historyList = findViewById(R.id.recycleView);
        this.resultList = findViewById(R.id.recycleViewResult);
        this.queryEdit = findViewById(R.id.edit_query);
        this.clearButton = findViewById(R.id.clear);
        this.infoText = findViewById(R.id.info);
        this.historyManager = new KeywordHistory();
        this.history = this.historyManager.getKeywords(this);
        this.emptyView.setVisibility(View.GONE);
        this.resultList.setVisibility(View.GONE);
        this.infoText.setVisibility(View.GONE);
        this.historyList.setLayoutManager(new LinearLayoutManager(this));
        this.historyAdapter = new KeywordAdapter(this.history);
        this.historyAdapter.setListener(new KeywordAdapter.KeywordListener() {
            public void onRemove(String keyword) {
                if (SearchActivity.this.historyManager.removeKeyword(SearchActivity.this.history, keyword)) {
                    SearchActivity.this.historyAdapter.notifyDataSetChanged();
                }

                SearchActivity.this.updateEmptyState();
            }

            // Picking a history keyword fills the box, puts the cursor at its end and searches at
            // once, with no length check.
            public void onClick(String keyword) {
                SearchActivity.this.queryEdit.setText(keyword);
                SearchActivity.this.queryEdit.setSelection(keyword.length());
                SearchActivity.this.hideKeyboard();
                SearchActivity.this.performSearch(keyword);
            }
        });
        this.historyList.setAdapter(this.historyAdapter);
        // Shows the history or, with no saved keywords, the empty view.
        if (this.history.size() > 0) {
            this.historyView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        } else {
            this.historyView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
            this.setLoading(false);
        }

        this.queryEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs a search only for a trimmed keyword of at least 3
                // characters, such as " cat " but not "ab". The key is consumed either way, so a
                // short entry does nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = SearchActivity.this.queryEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword) && keyword.length() > 2) {
                        SearchActivity.this.performSearch(keyword);
                        SearchActivity.this.hideKeyboard();
                    }

                    return true;
                } else {
                    return false;
                }
            }
        });
        this.queryEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length counts spaces, untrimmed. Over 2 characters the keyboard offers a search
                // action, otherwise none; the clear button shows for any text.
                int wordLength = TextUtils.isEmpty(s) ? 0 : s.length();
                Log.d("SearchActivity", "onTextChanged: s: " + s + " wordLength: " + wordLength);
                SearchActivity.this.clearButton.setVisibility(wordLength <= 0 ? View.INVISIBLE : View.VISIBLE);
                if (wordLength > 2) {
                    SearchActivity.this.queryEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                    SearchActivity.this.queryEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    SearchActivity.this.queryEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
                    SearchActivity.this.queryEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }

            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchActivity.this.hideKeyboard();
                SearchActivity.this.finish();
            }
        });
        this.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Deletes every keyword in the history.
                SearchActivity.this.historyManager.clearKeywords(SearchActivity.this.history);
                SearchActivity.this.historyAdapter.notifyDataSetChanged();
                SearchActivity.this.updateEmptyState();
            }
        });
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the box returns to the history or the empty view.
                SearchActivity.this.queryEdit.setText("");
                // Back to the history.
                SearchActivity.this.resultList.setVisibility(View.GONE);
                SearchActivity.this.infoText.setVisibility(View.GONE);
                SearchActivity.this.updateEmptyState();
            }
        });
        // Opens the keyboard on the query field 250 ms after start-up.
        this.queryEdit.postDelayed(new Runnable() {
            public void run() {
                KeyboardUtils.showKeyboardDelayed(SearchActivity.this, queryEdit);
            }
        }, 250L);
    }

    private void updateEmptyState() {
        // Uses the adapter's count, which reflects the shared history list after in-place changes.
        if (this.historyAdapter != null) {
            if (this.historyAdapter.getItemCount() == 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.historyView.setVisibility(View.GONE);
                this.setLoading(false);
            } else {
                this.emptyView.setVisibility(View.GONE);
                this.historyView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Runs on the UI thread. The keyword is recorded, the loading dialog shown, pictures matched
     * and paired with records synchronously through loadRecords (not the AsyncTask), then
     * showResults dismisses the dialog.
     */
    private void performSearch(String keyword) {
        this.historyManager.addKeyword(this.history, keyword);
        if (this.historyAdapter != null) {
            this.historyAdapter.notifyDataSetChanged();
        }
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(this);
            this.loadingDialog.setCancelable(true);
        }
        this.loadingDialog.show();
        this.records = findPictures(AppDataManager.getInstance().getPictureData(), keyword);
        showResults(new RecordLoaderTask(-1, null, this).loadRecords(this.records));
    }

    /**
     * The pictures of every category, theme and collection whose name contains the keyword in any
     * of its languages, ignoring case; each picture once, in the order found.
     */
    static List findPictures(PictureData data, String keyword) {
        // Keyed by lower-cased uuid so a picture found in several groups appears once, at its
        // first place: categories first, then themes, then collections.
        Map<String, ItemInfo> found = new LinkedHashMap<>();
        if (data == null || TextUtils.isEmpty(keyword)) {
            return new ArrayList();
        }
        // A keyword of only spaces trims to an empty needle, which every non-null name contains,
        // so every named group matches.
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        if (data.Category != null) {
            for (CategoryBean category : data.Category) {
                if (nameContains(category.Localization, needle)) {
                    addPictures(found, category.getSortList());
                }
            }
        }
        if (data.Theme != null) {
            for (ThemeBean theme : data.Theme) {
                if (nameContains(theme.Name, needle)) {
                    addPictures(found, theme.getList());
                }
            }
        }
        if (data.Collection != null) {
            for (CollectionBean collection : data.Collection) {
                if (nameContains(collection.Name, needle)) {
                    addPictures(found, collection.getListItems());
                }
            }
        }
        return new ArrayList(found.values());
    }

    private static boolean nameContains(NameBean name, String needle) {
        if (name == null) {
            return false;
        }
        // The ten language names are tried in order; the first one containing the needle wins, and
        // null names are skipped.
        String[] texts = {name.en, name.de, name.es, name.fr, name.it, name.ja, name.ko, name.pt, name.ru, name.zh};
        for (String text : texts) {
            if (text != null && text.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static void addPictures(Map<String, ItemInfo> found, List<ItemInfo> pictures) {
        if (pictures == null) {
            return;
        }
        for (ItemInfo info : pictures) {
            // Pictures without a uuid are dropped; "AB1" and "ab1" count as the same picture, and
            // the first one found is kept.
            if (info != null && info.Uuid != null && !found.containsKey(info.Uuid.toLowerCase(Locale.ROOT))) {
                found.put(info.Uuid.toLowerCase(Locale.ROOT), info);
            }
        }
    }

    /**
     * Shows the (picture, record) pairs in the result grid, or the info text when there are none.
     */
    private void showResults(List pairs) {
        // The adapter, two-column grid and click listener are built on the first search and reused
        // afterwards; each cell's width comes from the adapter's span size.
        if (this.resultAdapter == null) {
            this.resultAdapter = new MixedPaintAdapter(this);
            final GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return SearchActivity.this.resultAdapter.getSpanSize(position);
                }
            });
            this.resultList.setLayoutManager(layoutManager);
            this.resultAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position, ItemInfo itemInfo, Record record) {
                    // The row is refreshed in onResume when the user comes back.
                    SearchActivity.this.pendingPosition = position;
                    SearchActivity.this.clickHelper.onItemClick(itemInfo, record);
                }
            });
            this.resultList.setAdapter(this.resultAdapter);
        }
        this.resultAdapter.setItems(pairs);
        this.resultAdapter.notifyDataSetChanged();
        boolean none = pairs.isEmpty();
        // The history and empty views are hidden; the info text replaces the grid when nothing
        // matched.
        this.historyView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.resultList.setVisibility(none ? View.GONE : View.VISIBLE);
        this.infoText.setVisibility(none ? View.VISIBLE : View.GONE);
        // performSearch creates and shows this dialog before calling here.
        this.loadingDialog.dismiss();
    }

    private void setLoading(boolean showPlaceHolder) {
    }

    private void refreshRecord(int pos) {
        // Reloads records for every picture of the last search in the background, then refreshes
        // only the cell at pos.
        new RecordLoaderTask(pos, this.resultAdapter, this).execute(new List[]{this.records});
    }

    /**
     * Pairs pictures with their records. performSearch calls loadRecords directly with position -1
     * and no adapter; refreshRecord runs it as an AsyncTask whose result replaces the adapter's
     * items.
     */
    private static class RecordLoaderTask extends AsyncTask {
        /**
         * Weak, so a pending task does not keep a closed activity alive.
         */
        private final WeakReference activityRef;
        private final int position;
        private final MixedPaintAdapter adapter;

        public RecordLoaderTask(int pos, MixedPaintAdapter adapter, SearchActivity activity) {
            this.position = pos;
            this.adapter = adapter;
            this.activityRef = new WeakReference(activity);
        }

        /**
         * Loads all records once, then looks up each picture by uuid; a picture with no record is
         * paired with null. The result keeps the order of the picture list.
         */
        protected final List loadRecords(List... params) {
            List pics = params[0];
            List records = RecordHelper.loadAll();
            List results = new ArrayList();
            for (ItemInfo info : (List<ItemInfo>) pics) {
                Record record = RecordHelper.find(records, info.Uuid);
                results.add(new Pair(info, record));
            }

            return results;
        }

        protected void deliverResult(List result) {
            super.onPostExecute(result);
            Activity activity = (SearchActivity) this.activityRef.get();
            // The result is dropped when the activity is gone or finishing, or when no adapter or
            // no valid position was given.
            if (activity != null && !activity.isFinishing()) {
                if (this.adapter != null && this.position >= 0) {
                    this.adapter.setItems(result);
                    this.adapter.refreshItem(this.position);
                }

            }
        }

        /**
         * Does the record loading off the UI thread.
         */
        protected Object doInBackground(Object[] objects) {
            return this.loadRecords((List[]) objects);
        }

        protected void onPostExecute(Object object) {
            this.deliverResult((List) object);
        }
    }
}
