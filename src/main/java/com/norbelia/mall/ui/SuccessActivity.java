/*
 * Confirms a submitted order by reading the number from the launching intent's orderNo extra,
 * showing it, and asking the server for that order's details through requestServer. The
 * order-details button is disabled when the request starts and enabled again only after a
 * successful response has been parsed into order. Its click then opens OrderInfoActivity with the
 * fetched Order. Nothing in this class re-enables the button after a failed request. A second
 * button returns to Main, and each resume clears the app's stored QQ pay result.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.bean.Order;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class SuccessActivity extends BaseActivity {
    private TextView orderNumberTextView;
    private Button intoOrderInfoButton;
    private TextView gotoHomeButton;
    /**
     * Starts empty, so without intent extras the label shows only its prefix and the request
     * carries an empty order number.
     */
    private String ordernumber = "";
    private Order order;
    private Bundle bundle;

    @Override
    protected void setHeader() {
        txt_title.setText("提交成功");
    }

    @Override
    protected int getContentView() {
        AppTrack_2011.countView("订单提交成功");
        return R.layout.pay_success;
    }

    @Override
    protected void requestOnStart(HttpManager.UrlType tag) {
        // Blocks opening order details while the fetch runs; this needs initView to have looked
        // the button up before it calls requestServer.
        intoOrderInfoButton.setEnabled(false);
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
        // Order details come from the OrderInfo key of the response.
        order = JSONUtil.getObject(response, "OrderInfo", Order.class);
        intoOrderInfoButton.setEnabled(true);
    }

    @Override
    protected void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ordernumber = bundle.getString("orderNo");
        }
        orderNumberTextView = (TextView) findViewById(R.id.text_payResult_orderNumber);
        intoOrderInfoButton = (Button) findViewById(R.id.button_payResult_intoOrderInfo);
        gotoHomeButton = (Button) findViewById(R.id.button_payResult_gotoHome);
        orderNumberTextView.setText("订单编号："+ordernumber);
        RequestParams params = HttpManager.getUserOrderInfo(IApp.getInstance()
                .getToken(), ordernumber);
        requestServer(HttpManager.UrlType.getUserOrderInfo, params);
    }

    @Override
    protected void setListeners() {
        // Both buttons are looked up in initView, so this must run after it or setOnClickListener
        // is called on null.
        intoOrderInfoButton.setOnClickListener(this);
        gotoHomeButton.setOnClickListener(this);
    }

    @Override
    protected void processLogic() {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_payResult_gotoHome:
                Main.getInstance().setBranch(0);
                Intent i = new Intent(this,Main.class);
                startActivity(i);
                break;
            case R.id.button_payResult_intoOrderInfo:
                if (order != null) {
                    // The Intent declared in the first case is in scope for the whole switch but
                    // unassigned on this path, so a fresh one is built here.
                    i = new Intent(this,OrderInfoActivity.class);
                    i.putExtra("order", order);
                    i.putExtra("from", "list");
                    startActivity(i);
                    // Finishing removes this screen, so going back from order details does not
                    // return to it.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // The stored QQ pay result is reset to null on every resume, before page tracking starts.
        IApp.getInstance().setQQPayResult(null);
        MobclickAgent.onPageStart("订单提交成功");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单提交成功");
        MobclickAgent.onPause(this);
    }
}
