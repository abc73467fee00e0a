/*
 * Has only the Context constructor, so instances are created in code rather than inflated from
 * layout XML.
 */
package com.bralazo.color.view;

import android.content.Context;
import android.widget.RadioButton;

/**
 * One category tab of the home screen; MainFragment styles it in code.
 */
public class TabRadioButton extends RadioButton {

    public TabRadioButton(Context context) {
        super(context);
    }
}
