package app.logging;

/**
 * Cursor information holding a key and a position
 */
public class PageCursor {

    private String key;
    /**
     * Starts at 0 until setPosition is called; the key is fixed at construction.
     */
    private int position;

    /**
     * @param key A key of an item
     */
    public PageCursor(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int pos) {
        position = pos;
    }
}
