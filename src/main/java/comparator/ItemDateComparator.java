/*
 * Sorts newest first by passing the arguments to Long.compare in swapped order.
 */
package comparator;

import com.bralazo.color.bean.ItemInfo;

import java.util.Comparator;

/**
 * Orders pictures by Timestamp, newest first.
 */
public class ItemDateComparator implements Comparator<ItemInfo> {

    @Override
    public int compare(ItemInfo o1, ItemInfo o2) {
        // For Timestamps 200 and 100 this is compare(100, 200) = -1, so the 200 item comes first;
        // Long.compare cannot overflow the way a subtraction could.
        return Long.compare(o2.Timestamp, o1.Timestamp);
    }
}
