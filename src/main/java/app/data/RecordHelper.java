/*
 * Looks up saved colouring records: loadAll reads every record through the database manager, and
 * find picks one out of such a list by picture uuid.
 */
package app.data;

import com.bralazo.color.greendao.GreenDaoManager;
import com.bralazo.color.greendao.model.Record;

import java.util.List;

public abstract class RecordHelper {

    public static List loadAll() {
        return GreenDaoManager.getInstance().getAllRecord();
    }

    /**
     * The record of the picture with this uuid (ignoring case), or null.
     */
    public static Record find(List records, String uuid) {
        if (records != null) {
            // A linear scan that returns the first match; every element must be a Record, and a
            // null uuid argument matches nothing.
            for (Object object : records) {
                Record record = (Record) object;
                if (record.getUuid() != null && record.getUuid().equalsIgnoreCase(uuid)) {
                    return record;
                }
            }
        }
        return null;
    }
}
