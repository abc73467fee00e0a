/*
 * Top-level content container; FavCategoryActivity looks up its Category list by position.
 */
package com.bralazo.color.bean;

import java.util.List;

/**
 * The parsed content: categories, themes and collections, stored as main_items.
 */
public class PictureData {
    public boolean isSuccess;
    public long Timestamp;
    public String PicturePrefix;
    public List<CategoryBean> Category;
    public List<ThemeBean> Theme;
    public List<CollectionBean> Collection;
}
