/*
 * Shows a list of recommended apps fetched from the server. processLogic builds the request
 * parameters and sends them through the base class's requestServer, tagged recommendApplication.
 * The progress dialog is shown on start and closed on finish or failure, and a successful response
 * is parsed into AppInfo items and bound to the list view. Page start and end are reported to the
 * analytics agent on resume and pause.
 */
package com.norbelia.mall.ui;

import android.view.View;
import android.widget.ListView;

import com.norbelia.mall.R;
import com.norbelia.mall.adapter.AppAdapter;
import com.norbelia.mall.bean.AppInfo;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.utils.JSONUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

public class AppRecommendActivity extends BaseActivity {

    public ListView lv_apps;
    public View lv_empty;

    private List<AppInfo> list;
    private AppAdapter adapter;

    @Override
    protected int getContentView() {
        return R.layout.apprecommend;
    }

    @Override
    protected void setHeader() {
        txt_title.setText("应用推荐");
    }

    @Override
    protected void initView() {
        lv_apps = (ListView) this.findViewById(R.id.lv_apps);
        lv_empty = this.findViewById(R.id.lv_empty);
        // With the empty view registered, the list shows it whenever the adapter is absent or
        // holds zero items, so it also appears after a failed request.
        lv_apps.setEmptyView(lv_empty);
    }

    @Override
    protected void setListeners() {
    }

    @Override
    protected void processLogic() {
        RequestParams param = HttpManager.recommendApplication();
        requestServer(HttpManager.UrlType.recommendApplication,param);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void requestOnStart(HttpManager.UrlType tag) {
        showProgressDialog("");
    }

    @Override
    protected void requestOnFinish(HttpManager.UrlType tag) {
        closeProgressDialog();
    }

    @Override
    protected void requestOnFailure(Throwable error, String content, HttpManager.UrlType tag) {
        closeProgressDialog();
    }

    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response, HttpManager.UrlType tag) {

        switch (tag) {
            case recommendApplication:
                // The response's AppList array becomes the new list. The adapter is created once,
                // on the first response, and later responses reuse it with the replaced list.
                list = JSONUtil.getList(response,"AppList", AppInfo.class);
                if(adapter == null){
                    adapter = new AppAdapter(this,list);
                    lv_apps.setAdapter(adapter);
                }else{
                    adapter.setList(list);
                    // Setting the same adapter again makes the list view rebind to the replaced
                    // data.
                    lv_apps.setAdapter(adapter);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("应用推荐");
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("应用推荐");
        MobclickAgent.onPause(this);
    }
}
