/*
 * Lists the user's coupons in the reverse of the order the server returns them. The user can
 * activate a coupon by entering its number, or, when the screen was opened in select mode, apply a
 * usable coupon from the list. processLogic reads the select flag and loads the list, and
 * requestOnSuccess dispatches on the request tag: it fills the list, finishes after a successful
 * use, or reloads after a successful activation. The right header button toggles an overlay, and
 * each pause sends a refresh broadcast.
 */
package com.norbelia.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.adapter.YouHuiQuanAdapter;
import com.norbelia.mall.bean.CartCacheBaseObject;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.CoupenInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.utils.StrUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class YouHuiJuanActivity extends BaseActivity {
    public ListView lv_youhuijuan;
    private YouHuiQuanAdapter adapter;
    private List<CartCacheBaseObject> cacheBaseObjects;
    private CartCacheObject cartCacheObject;
    public View lv_empty;
    private EditText et_active_coupen;
    private TextView ib_active;
    private LinearLayout youhuiquan_empty;
    private FrameLayout ll_bg;
    private CoupenInfo coupenInfo = null;
    /**
     * Read from the launching intent's extras in processLogic; it stays false when there are no
     * extras, and then item taps do nothing.
     */
    private boolean isSelect;
    /**
     * The same list object the adapter shows, after reversal, so a tapped position indexes it
     * directly.
     */
    private List<CoupenInfo> list;
    private ImageView iv_header_right;

    @Override
    protected int getContentView() {
        return R.layout.youhuiquan;
    }

    @Override
    protected void setHeader() {
        this.txt_title.setText("我的优惠劵");
    }

    @Override
    protected void initView() {
        iv_header_right = (ImageView) findViewById(R.id.iv_header_right);
        iv_header_right.setBackgroundResource(R.drawable.rule_btn);
        lv_youhuijuan = (ListView) this.findViewById(R.id.lv_youhuijuan);
        lv_empty = findViewById(R.id.lv_empty);
        et_active_coupen = (EditText) findViewById(R.id.et_active_coupen);
        ib_active = (TextView) findViewById(R.id.ib_active);
        ib_active.setOnClickListener(this);
        youhuiquan_empty = (LinearLayout) findViewById(R.id.youhuiquan_empty);
        ll_bg = (FrameLayout) findViewById(R.id.ll_bg);
        ll_bg.setOnClickListener(this);

    }

    @Override
    protected void setListeners() {
        iv_header_right.setOnClickListener(this);
        lv_youhuijuan.setOnItemClickListener(itemClickListener);
    }

    /**
     * Acts only in select mode and only for coupons whose isUsed is 1; any other tap is ignored.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view,
                int position, long id) {
            // 选择优惠券逻辑
            if (isSelect) {
                CoupenInfo coupenInfo = list.get(position);

                if (coupenInfo.getIsUsed() == 1) {
                    use(coupenInfo);
                }
            }
        }
    };

    @Override
    protected void processLogic() {
        // processLogic runs again after each successful activation, so the flag is read again and
        // the list reloaded each time.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isSelect = bundle.getBoolean("isSelect");
        }
        RequestParams params = HttpManager
                .requestCoupenListByToken(IApp.getInstance().getToken());
        requestServer(UrlType.requestCoupenListByToken, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_header_right:
            // The right header button toggles the overlay; a tap on the overlay itself only hides
            // it.
            if (ll_bg.isShown()) {
                ll_bg.setVisibility(View.GONE);
            } else {
                ll_bg.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.ll_bg:
            ll_bg.setVisibility(View.GONE);
            break;
        case R.id.ib_active:
            // An empty field shows a prompt; with a null token nothing happens and no request is
            // sent.
            if (StrUtils.isEmpty(et_active_coupen.getText().toString())) {
                IToast.makeText("请输入优惠券号码！");
            } else {
                if (IApp.getInstance().getToken() != null) {
                    active(et_active_coupen.getText().toString(), IApp
                            .getInstance().getToken());
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * 使用优惠券
     */
    private void use(CoupenInfo coupenInfo) {
        // Kept so that the success handler can report this coupon's card number and amount after
        // the use request returns.
        this.coupenInfo = coupenInfo;
        RequestParams params = HttpManager.requesetUseCoupen(IApp
                .getInstance().getToken(), coupenInfo.getCardNum());
        requestServer(UrlType.requesetUseCoupen, params);
    }

    @Override
    protected void requestOnStart(UrlType tag) {
        // Each request shows the progress dialog; requestOnFinish and requestOnFailure both close
        // it.
        showProgressDialog("");
    }

    @Override
    protected void requestOnFinish(UrlType tag) {
        closeProgressDialog();
    }

    @Override
    protected void requestOnFailure(Throwable error, String content,
            UrlType tag) {
        closeProgressDialog();
    }

    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response,
            UrlType tag) {
        if (tag == UrlType.requestCoupenListByToken) {

            list = JSONUtil.getList(response, "CoupenList",
                    CoupenInfo.class);

            if (list != null && list.size() > 0) {
                youhuiquan_empty.setVisibility(View.GONE);
                // Reverses the list in place before the adapter gets it; for example, [A, B, C]
                // from the server is shown as C, B, A.
                Collections.reverse(list);
                // The adapter is created on the first load and reused on later loads, with the new
                // list swapped in.
                if (adapter == null) {
                    adapter = new YouHuiQuanAdapter(this, list, isSelect);
                    lv_youhuijuan.setAdapter(adapter);
                } else {
                    adapter.setList(list);
                    lv_youhuijuan.setAdapter(adapter);
                }
            } else {
                // An empty or missing list shows the empty view instead.
                youhuiquan_empty.setVisibility(View.VISIBLE);
            }

        }
        if (tag == UrlType.requesetUseCoupen) {// 使用优惠券

            // headerInfo comes from the base class, and code 0 means success; on success the
            // screen closes, then the server's message is shown.
            if (headerInfo.getCode() == 0) {
                finish();
                IToast.makeText(headerInfo.getMessage());
                AppTrack_2011.countView("使用优惠券", "mainid="
                        + coupenInfo.getCardNum() + "&coupons="
                        + coupenInfo.getCardMoney());

            } else {
                IToast.makeText(headerInfo.getMessage());
            }
        }
        if (tag == UrlType.activeCoupen) {// 激活优惠券
            if (headerInfo.getCode() == 0) {
                IToast.makeText(headerInfo.getMessage());
                // Reloads the list so the activated coupon appears, then clears the input field.
                processLogic();
                et_active_coupen.setText("");
            } else {
                IToast.makeText(headerInfo.getMessage());
            }
        }
    }

    private void active(String cardNum, String token) {
        RequestParams params = HttpManager.activeCoupen(cardNum, token);
        requestServer(UrlType.activeCoupen, params);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("优惠券"); // 统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        // Sent on every pause, not only after a use or an activation.
        Intent intent = new Intent("refresh.mytiantian");
        sendBroadcast(intent);
        super.onPause();
        MobclickAgent.onPageEnd("优惠券");
        MobclickAgent.onPause(this);
    }

}
