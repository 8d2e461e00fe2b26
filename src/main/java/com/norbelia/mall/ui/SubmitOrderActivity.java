/*
 * Shows a screen titled 提交订单 using the R.layout.about layout. Every BaseActivity hook is left
 * empty, so no views are bound, no requests are sent and clicks do nothing. Its only runtime work
 * is MobclickAgent page tracking under the label 关于: the page is opened before super.onResume,
 * then closed after super.onPause and ahead of MobclickAgent.onPause.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norbelia.mall.R;
import com.norbelia.mall.manager.HttpManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity {
    private TextView version;
    private Button evaluate;

    @Override
    protected void setHeader() {
        txt_title.setText("提交订单");
    }

    @Override
    protected int getContentView() {
        return R.layout.about;
    }

    @Override
    protected void requestOnStart(HttpManager.UrlType tag) {
    }

    @Override
    protected void requestOnFinish(HttpManager.UrlType tag) {
    }

    @Override
    protected void requestOnFailure(Throwable error, String content,
            HttpManager.UrlType tag) {

    }

    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response,
            HttpManager.UrlType tag) {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void processLogic() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        // This label must match the one given to onPageEnd so the two calls pair into one page
        // interval.
        MobclickAgent.onPageStart("关于");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于");
        MobclickAgent.onPause(this);
    }
}
