/*
 * Keeps the attached context and the inflated root view for subclasses. onCreateView takes the
 * layout id through a chain in which getLayoutId calls layoutId and layoutId calls getLayoutResId,
 * so overriding any one link supplies the id. initViews and then setupViews run after inflation.
 * context is set in onAttach, so showToast relies on the fragment being attached.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Inflates the layout from the layout hook into rootView, then runs the init hooks. A subclass
 * overrides one layout hook (getLayoutId, layoutId or getLayoutResId) and one init hook
 * (initViews or setupViews); the others do nothing.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        initViews();
        setupViews();
        return rootView;
    }

    protected int getLayoutId() {
        return layoutId();
    }

    protected int layoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
