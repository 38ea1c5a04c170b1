/*
 * A loading dialog with a tip line: the back key can cancel it but a touch outside cannot. The
 * layout and the tip view are created in onCreate, which runs on the first show.
 */
package com.renvimex.io.loadingdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.renvimex.io.R;

/**
 * 加载提示框
 * 不能点击空白区域取消显示
 */

public class CustomLoadingDialog extends Dialog {
    public  Context context  ;
    private TextView mTipView;

    public CustomLoadingDialog(Context context) {
        super(context, R.style.loading_alert_dialog);
        this.context=context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        getWindow().setWindowAnimations(R.style.dialogWindowStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_alert_dialog);
        mTipView = findViewById(R.id.tv_dialog_tip);
    }

    /**
     * 设置提示文字
     * @param tipMessage
     */
    public void setTip(final int tipMessage) {
        // Before that first show mTipView is null, so the tip is dropped rather than kept;
        // tipMessage is a string resource id, and posting sets the text on the view's own thread.
        if (null != mTipView) {
            mTipView.post(new Runnable() {
                @Override
                public void run() {
                    mTipView.setText(tipMessage);
                }
            });
        }
    }
}
