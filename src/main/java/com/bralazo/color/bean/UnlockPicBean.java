/*
 * Two public fields; in a new bean, uuids starts empty rather than null.
 */
package com.bralazo.color.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Free unlock steps left and the pictures unlocked with them; stored as JSON in pref unlock_info.
 */
public class UnlockPicBean {
    public int remain;
    public List<String> uuids = new ArrayList<>();
}
