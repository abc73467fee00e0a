/*
 * Launched through start with a category index, which init resolves once against the cached
 * PictureData. It then builds a three-column grid pairing each picture with its saved Record,
 * looked up by uuid. Taps go to FunItemClickHelper. onResume rebuilds every pair, so records saved
 * on other screens show up on return. A bad index or an unloaded cache leaves category null, which
 * gives an untitled, empty grid.
 */
package com.bralazo.color;

import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralazo.color.base.BaseActivity;
import com.bralazo.color.bean.CategoryBean;
import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.bean.PictureData;
import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;
import com.qybteck.color.by.number.paint.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.OnItemClickListener;
import app.ui.adapter.PhotoGridAdapter;
import app.util.DataStore;
import app.util.FunItemClickHelper;

/**
 * One category's pictures in a three-column grid (ad rows span the row). The category is the
 * index into the categories of the cached main_items, the list the categories tab shows. A tap
 * opens the picture by its unlock rules.
 */
public class FavCategoryActivity extends BaseActivity {

    private PhotoGridAdapter adapter;
    private FunItemClickHelper clickHelper;
    private CategoryBean category;

    public static void start(Activity activity, int categoryIndex) {
        Intent intent = new Intent(activity, FavCategoryActivity.class);
        intent.putExtra("category_index", categoryIndex);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fav_category;
    }

    @Override
    protected void init() {
        clickHelper = new FunItemClickHelper(this);
        // The default of 0 applies when the extra is missing, so such a launch shows the first
        // category.
        int index = getIntent().getIntExtra("category_index", 0);
        PictureData pictureData = DataStore.getInstance().getPictureData();
        // The range check means an out-of-range index or a missing cache leaves category null
        // instead of throwing.
        if (pictureData != null && pictureData.Category != null
                && index >= 0 && index < pictureData.Category.size()) {
            category = pictureData.Category.get(index);
        }
        TextView title = findViewById(R.id.fav_category_title);
        if (category != null) {
            title.setText(category.Localization.getTranslate());
        }
        RecyclerView recyclerView = findViewById(R.id.fav_category_recycler);
        adapter = new PhotoGridAdapter(this);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // The adapter field is read at layout time, not when the lookup is created, so the lookup
        // sees the adapter assigned above.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, ItemInfo info, Record record) {
                clickHelper.onItemClick(info, record);
            }
        });
        // Items are set before the adapter is attached, so the first layout already has the list.
        adapter.setItems(buildItemPairs());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress made in the colouring screen shows on return.
        if (adapter != null) {
            // adapter is null until init has run; each rebuild re-queries every Record, one
            // database query per picture.
            adapter.setItems(buildItemPairs());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns an empty list when the category or its list is missing; a picture that was never
     * coloured pairs with a null Record.
     */
    private List buildItemPairs() {
        List<Pair<ItemInfo, Record>> pairs = new ArrayList<>();
        if (category != null && category.getSortList() != null) {
            for (ItemInfo info : category.getSortList()) {
                pairs.add(new Pair<>(info, GreenDaoManager.getInstance().getRecord(info.Uuid)));
            }
        }
        return pairs;
    }
}
