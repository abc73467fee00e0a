/*
 * Entry i of indexes and entry i of sizes describe the same region. There are no setters, so only
 * a reflective parser fills them.
 */
package com.bralazo.color.bean;

import java.util.List;

/**
 * One colour of a bitmap picture: the pixel index of each region's label point and its label size.
 */
public class FunColorBean {
    private List<Integer> indexes;
    private List<Integer> sizes;

    public List<Integer> getIndexes() {
        return indexes;
    }

    public List<Integer> getSizes() {
        return sizes;
    }
}
