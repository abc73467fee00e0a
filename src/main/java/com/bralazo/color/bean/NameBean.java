/*
 * Holds one text per supported language and picks the one for the device locale. Because it is
 * Serializable, it can travel inside parcelled beans.
 */
package com.bralazo.color.bean;

import java.io.Serializable;
import java.util.Locale;

/**
 * A localized text: language code to text, as in the "Name" and "Description" objects of the
 * content JSON.
 */
public class NameBean implements Serializable {
    public String en;
    public String de;
    public String es;
    public String fr;
    public String it;
    public String ja;
    public String ko;
    public String pt;
    public String ru;
    public String zh;

    /**
     * The text for the device language, or the English text when that language has none.
     */
    public String getTranslate() {
        String text;
        // Only the language part of the locale counts, so every zh region reads zh; a language
        // with no field here falls back to English.
        switch (Locale.getDefault().getLanguage()) {
            case "de": text = de; break;
            case "es": text = es; break;
            case "fr": text = fr; break;
            case "it": text = it; break;
            case "ja": text = ja; break;
            case "ko": text = ko; break;
            case "pt": text = pt; break;
            case "ru": text = ru; break;
            case "zh": text = zh; break;
            default: text = en;
        }
        // An empty translation also falls back: with ru "" and en "Cats", a Russian device gets
        // "Cats"; en itself may still be null.
        return text == null || text.isEmpty() ? en : text;
    }
}
