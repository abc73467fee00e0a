/*
 * onCreate fixes the order: the content view is set first, so findViewById works in every init
 * hook, and then init, initView, initViews and initData run in that sequence. A subclass that
 * overrides neither layout hook passes 0 as the layout id.
 */
package com.bralazo.color.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the content view from the layout hook, then runs the init hooks. A subclass overrides one
 * layout hook (getLayoutId or getLayoutResId) and one init hook (init, initView, initViews or
 * initData); the others do nothing.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        init();
        initView();
        initViews();
        initData();
    }

    protected int getLayoutId() {
        // An override of getLayoutId takes precedence; otherwise the value comes from
        // getLayoutResId.
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void init() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initData() {
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
