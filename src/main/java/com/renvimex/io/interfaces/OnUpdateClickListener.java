/*
 * Callback for a two-button update prompt, passing UPDATE or CANCEL; the SOURCE-retained @IntDef
 * lets lint reject any other int.
 */
package com.renvimex.io.interfaces;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface OnUpdateClickListener {
    int UPDATE = 0;
    int CANCEL = 1;
    @IntDef({UPDATE, CANCEL})
    @Retention(RetentionPolicy.SOURCE)
    @interface ID {}
    void onButtonClick(@ID int id);
}
