package com.elravan.chuanqing.v2.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A plain dialog showing the given layout, e.g. the loading tips while a fetch is slow.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int layoutResId) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutResId);
    }
}
