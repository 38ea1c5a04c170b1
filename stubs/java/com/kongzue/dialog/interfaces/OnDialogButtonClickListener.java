/* Stand-in for Kongzue DialogV3 (com.kongzue.dialog, not served here): a button's listener; returning false closes the dialog. */
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.v3.MessageDialog;

public interface OnDialogButtonClickListener {
    boolean onClick(MessageDialog baseDialog, View v);
}
