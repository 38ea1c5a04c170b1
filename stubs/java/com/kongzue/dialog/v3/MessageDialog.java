/*
 * Stand-in for Kongzue DialogV3's MessageDialog (com.kongzue.dialog, not served by any registry here):
 * a real dialog with title, message, an OK button whose listener closes it by returning false, and a
 * cancel button that closes it.
 */
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.TextInfo;

public class MessageDialog {
    private final AppCompatActivity activity;
    private boolean cancelable = true;
    private String title;
    private String message;
    private String okButton;
    private String cancelButton;
    private TextInfo titleTextInfo;
    private TextInfo messageTextInfo;
    private OnDialogButtonClickListener onOkButtonClickListener;

    private MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message) {
        return build(activity).setTitle(title).setMessage(message).setOkButton("确定", null).show();
    }

    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setTitleTextInfo(TextInfo titleTextInfo) {
        this.titleTextInfo = titleTextInfo;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setMessageTextInfo(TextInfo messageTextInfo) {
        this.messageTextInfo = messageTextInfo;
        return this;
    }

    public MessageDialog setOkButton(String okButton, OnDialogButtonClickListener listener) {
        this.okButton = okButton;
        this.onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog setCancelButton(String cancelButton) {
        this.cancelButton = cancelButton;
        return this;
    }

    public MessageDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setCancelable(cancelable).setPositiveButton(okButton, null).setNegativeButton(cancelButton, null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (onOkButtonClickListener == null || !onOkButtonClickListener.onClick(this, v)) {
                dialog.dismiss();
            }
        });
        setFontSize(dialog.findViewById(activity.getResources().getIdentifier("alertTitle", "id", "android")), titleTextInfo);
        setFontSize(dialog.findViewById(android.R.id.message), messageTextInfo);
        return this;
    }

    private static void setFontSize(TextView view, TextInfo textInfo) {
        if (view != null && textInfo != null) {
            view.setTextSize(textInfo.getFontSize());
        }
    }
}
