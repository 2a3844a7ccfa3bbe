package com.beltetor.sdk.transaction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class ViewDialog extends Dialog implements View.OnClickListener {
	/**
	 * 
	 * @param context
	 * The context where this Dialog should be drawn.
	 * @param v
	 * The View to draw on the screen.
	 */
    public ViewDialog(Context context, View v) {
        // super must come first in Java, so the null checks run only after the dialog is built.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        if (context == null)
        	throw new IllegalArgumentException("'context' can not be null");
        if (v == null)
        	throw new IllegalArgumentException("'v' can not be null");
        // This must precede setContentView, because window features cannot be requested once
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(v);
    }

	@Override
	public void onClick(View view) {
        // View.OnClickListener interface implementation
	}
}
