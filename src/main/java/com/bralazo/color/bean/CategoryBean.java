/*
 * One category: its uuid, its localized name and its pictures. The list starts empty, but setList
 * can replace it with null.
 */
package com.bralazo.color.bean;

import java.util.ArrayList;
import java.util.List;

public class CategoryBean {
    public String CategoryUuid;
    public LocalizationBean Localization;
    private List<ItemInfo> list = new ArrayList<>();

    public void setList(List<ItemInfo> list) {
        this.list = list;
    }

    /**
     * The pictures in the order category.json lists them.
     */
    public List<ItemInfo> getSortList() {
        return list;
    }
}
