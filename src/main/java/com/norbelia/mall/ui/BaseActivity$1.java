package com.norbelia.mall.ui;

import android.view.View;

/**
 * Click listener that closes the activity that owns it.
 */
class BaseActivity$1 implements View.OnClickListener {
    final BaseActivity activity;

    BaseActivity$1(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
