/*
 * Binds each CollectionBean in the list to a group cell, using its translated name as the title
 * and a cover address built by NetworkHelper.buildApiUrl.
 */
package app.ui.adapter;

import android.content.Context;

import com.bralazo.color.bean.CollectionBean;
import com.qybteck.color.by.number.paint.R;

import java.util.List;

import app.util.NetworkHelper;

public class ThemeAdapter extends BaseGroupAdapter {

    private List beans;

    public ThemeAdapter(Context context, int layoutRes, List data) {
        super(context, layoutRes, data);

        // Same list handed to the base class, read by position in convert.
        this.beans = data;
    }

    @Override
    protected void convert(GroupHolder holder, int position) {
        CollectionBean bean = (CollectionBean) beans.get(position);

        holder.setText(R.id.home_theme_title, bean.getName().getTranslate());
        holder.setImage(R.id.home_theme_cover, NetworkHelper.buildApiUrl(bean.getCover()));
    }

}
