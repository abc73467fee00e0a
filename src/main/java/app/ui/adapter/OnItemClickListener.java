/*
 * Callback through which a picture grid such as BaseCoverAdapter hands a tapped cell to its
 * screen.
 */
package app.ui.adapter;

import com.bralazo.color.bean.ItemInfo;
import com.bralazo.color.greendao.model.Record;

/**
 * Tap on a picture cell: the cell's adapter position with its picture and saved record (null when
 * the picture was never opened).
 */
public interface OnItemClickListener {
    void onItemClick(int position, ItemInfo info, Record record);
}
