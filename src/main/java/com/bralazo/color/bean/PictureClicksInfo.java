/*
 * Maps each picture uuid to its count; the map stays null until a parser fills it.
 */
package com.bralazo.color.bean;

import java.util.Map;

/**
 * Likes count per picture uuid.
 */
public class PictureClicksInfo {
    private Map<String, Integer> datas;

    public Map<String, Integer> getDatas() {
        return datas;
    }
}
