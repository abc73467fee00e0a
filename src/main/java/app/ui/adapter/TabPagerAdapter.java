/*
 * Feeds a ViewPager from a fixed list of prebuilt page views, with a parallel list of titles at
 * the same indexes.
 */
package app.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TabPagerAdapter extends PagerAdapter {

    private List<View> views;
    private List<String> titles;

    public TabPagerAdapter(List<View> views, List<String> titles) {
        this.views = views;
        this.titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page view itself is returned as the page key, which isViewFromObject compares by
        // identity.
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view; it stays in the list for later reuse.
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
