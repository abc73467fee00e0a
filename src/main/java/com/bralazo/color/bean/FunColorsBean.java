/*
 * All the colours of one bitmap picture, one FunColorBean for each.
 */
package com.bralazo.color.bean;

import java.util.List;

public class FunColorsBean {
    private List<FunColorBean> entities;

    public List<FunColorBean> getEntities() {
        return entities;
    }
}
