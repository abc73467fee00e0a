/*
 * Keeps a short recent-search keyword list in preferences as one comma-space-joined string under
 * "sp_key_words". Callers load the list with getKeywords, change it with the add, remove and clear
 * methods, then persist it with saveKeywords; those changes are not saved on their own.
 */
package app.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import app.util.PrefsUtils;

public class KeywordHistory {

    /**
     * For example, the stored "a, b, " splits into [a, b], because String.split drops the trailing
     * empty piece.
     */
    private ArrayList splitKeywords(String values) {
        if (TextUtils.isEmpty(values)) {
            return new ArrayList();
        } else {
            ArrayList history = new ArrayList();
            String[] temps = values.split(", ");
            for (int i = 0; i < temps.length; ++i) {
                history.add(temps[i]);
            }
            return history;
        }
    }

    /**
     * Each keyword is followed by ", ", including the last one, and an empty or null list yields
     * "".
     */
    private String joinKeywords(ArrayList keywords) {
        String strRet = "";
        if (keywords != null) {
            if (keywords.size() > 0) {
                StringBuilder sbTemp = new StringBuilder();
                Iterator iterator = keywords.iterator();
                while (iterator.hasNext()){
                    sbTemp.append((String)iterator.next());
                    sbTemp.append(", ");
                }
                strRet = sbTemp.toString();
            }
        }
        return strRet;
    }

    // newest keyword first, at most 5 kept
    public boolean addKeyword(ArrayList keywords, String keyword) {
        // A duplicate returns false and leaves the order unchanged. For example, [e, d, c, b, a]
        // plus f gives [f, e, d, c, b].
        int position = keywords.indexOf(keyword);
        if (position != -1) {
            return false;
        } else {
            keywords.add(0, keyword);
            if (keywords.size() > 5) {
                keywords.remove(keywords.size() - 1);
            }
            return true;
        }
    }

    public ArrayList getKeywords(Context context) {
        String values = (String) PrefsUtils.getValue(context, "sp_key_words", "");
        return splitKeywords(values);
    }

    public void clearKeywords(ArrayList keywords) {
        keywords.clear();
    }

    public boolean removeKeyword(ArrayList keywords, String keyword) {
        return keywords.remove(keyword);
    }

    public void saveKeywords(Context context, ArrayList keywords) {
        PrefsUtils.putValue(context, "sp_key_words", joinKeywords(keywords));
    }
}
