/*
 * Forwards each call to the DataSource given at construction; saves of a null or empty name or
 * list are dropped before reaching the source, while reads pass straight through.
 */
package app.logging;

import android.text.TextUtils;

import java.util.List;

/**
 * A data store wraps a data source for operations like {@code load, save}
 */
public class DataStore {

    private DataSource source;
    /**
     * The source is not null-checked, so a null source fails on the first call that reaches it.
     */
    DataStore(DataSource source) {
        this.source = source;
    }

    void saveName(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        source.saveName(name);
    }


    void saveItems(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        source.saveItems(list);
    }

    long lastModified() {
        return source.lastModified();
    }

    int size() {
        return source.size();
    }

    List loadPage(int page) {
        return source.loadPage(page);
    }
}
