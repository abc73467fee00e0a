package app.logging;

import java.util.List;

/**
 * A generic data source for loading content
 */
public interface DataSource {

    /**
     * Save a name
     *
     * @param name A name
     */
    void saveName(String name);

    /**
     * Save a list of items
     *
     * @param list List of items
     */
    void saveItems(List list);

    /**
     * Returns the time when the data source was last modified
     */
    long lastModified();

    /**
     * Returns current size of data source
     */
    int size();

    /**
     * Load a page with input page index
     *
     * @param pageIndex Current page index
     */
    List loadPage(int pageIndex);
}
