/*
 * Shows a paged list of group-buy products in a pull-to-refresh XListView and adds products to the
 * cart from list rows. Page loads and cart adds both go through the inherited requestServer, and
 * their results come back in requestOnSuccess or requestOnFailure, told apart by UrlType.
 * pageindex, totalPage, the accumulated groupProductInfos list and the inherited isRefresh and
 * isLoadMore flags are shared by the listener callbacks and the response handlers. findViews has
 * to run before setListeners and processLogic, because both use lv_group_goods, which it assigns.
 */
package com.norbelia.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.GroupBuyListAdapter;
import com.norbelia.mall.bean.GroupBuyInfo;
import com.norbelia.mall.bean.GroupBuySXInfo;
import com.norbelia.mall.bean.GroupProductInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.bean.ScrollInfo;
import com.norbelia.mall.manager.ClickCallBack;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.ui.GoodsInfoActivity;
import com.norbelia.mall.ui.Main;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.XListView;
import com.norbelia.mall.view.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own list listener, so pull gestures and row taps arrive straight in this class.
 */
public class GroupBuyFragment extends BaseFragment implements IXListViewListener, OnItemClickListener {

    private XListView lv_group_goods;
    private List<ScrollInfo> scrollInfos;
    /**
     * Zero-based page number sent to the server; onLoadMore raises it and a failed load-more
     * lowers it again.
     */
    private int pageindex = 0;
    private int pagesize = 10;
    /**
     * Starts at 1 so the first load-more is allowed; after each successful page it is worked out
     * again from the number of items held.
     */
    private int totalPage = 1;
    /**
     * The adapter is built over this list, and every change to it is followed by
     * notifyDataSetChanged.
     */
    private List<GroupProductInfo> groupProductInfos = new ArrayList<GroupProductInfo>();
    private GroupBuyListAdapter adapter;
    public View lv_empty;
    private ImageView ibtn_header_left, ibtn_header_right;
    private GroupBuyInfo groupBuyInfo;
    private GroupBuySXInfo buySXInfo;


    public static GroupBuyFragment newInstance() {
        return new GroupBuyFragment();
    }

    @Override
    protected int getContentView() {
        AppTrack_2011.countView("最后疯抢");
        return R.layout.groupbuy;
    }

    @Override
    public void onRefresh() {
        // The flag is read and cleared in requestOnSuccess (or requestOnFailure) to stop the
        // pull-to-refresh header.
        isRefresh = true;
        // Going back to page 0 and clearing the list makes the coming response replace the rows
        // instead of being added after them.
        pageindex = 0;
        groupProductInfos.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The empty view is taken off while a request is running.
        lv_group_goods.setEmptyView(null);
        getGroupData();
    }

    @Override
    public void onLoadMore() {
        lv_group_goods.setEmptyView(null);
        // Example: after the first page of 10 items totalPage is 1, so 0 < 1 moves pageindex to 1
        // and asks for that page.
        if (pageindex < totalPage) {
            pageindex++;
            isLoadMore = true;
            getGroupData();
        } else {
            IToast.makeText("已加载全部");
            lv_group_goods.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        IApp.getInstance().isFlashProduct = 3;
        // the list has a header row, so positions are shifted by one
        GroupProductInfo groupProductInfo = groupProductInfos.get(pos - 1);
        Bundle bundle = new Bundle();
        // Appending an empty string turns the id and code into strings, since the detail screen
        // receives every extra as a string.
        bundle.putString("ID", groupProductInfo.getGroupList_ID() + "");
        bundle.putString("productCode", groupProductInfo.getProduct_Code() + "");
        bundle.putString("name", groupProductInfo.getProduct_Name());
        Intent intent = new Intent(getActivity(), GoodsInfoActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void findViews(View rootview) {
        ibtn_header_left = (ImageView) rootview.findViewById(R.id.ibtn_header_left);
        ibtn_header_right = (ImageView) rootview.findViewById(R.id.ibtn_header_right);
        // Only the left header button is null-checked; the right one is hidden on this screen.
        ibtn_header_right.setVisibility(View.INVISIBLE);
        if (ibtn_header_left != null) {
            ibtn_header_left.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Main.getInstance().onBackPressed();
                }
            });
        }
        lv_group_goods = (XListView) rootview.findViewById(R.id.lv_group_goods);
        lv_empty = rootview.findViewById(R.id.lv_empty);
    }

    @Override
    protected void setListeners() {

        lv_group_goods.setXListViewListener(this);
        lv_group_goods.setOnItemClickListener(this);
        lv_group_goods.setPullLoadEnable(true);
        lv_group_goods.setPullRefreshEnable(true);

    }

    @Override
    protected void processLogic() {

        // Loads the first page (pageindex 0) once the views and listeners are ready.
        getGroupData();
    }

    private void getGroupData() {
        // The response is handled in requestOnSuccess under the getGroupBuyProductListNew tag.
        RequestParams params = HttpManager.getGroupBuyProductList(pageindex, pagesize);
        requestServer(UrlType.getGroupBuyProductListNew, params);
    }

    @Override
    protected void requestOnStart(UrlType tag) {

        showProgressDialog_Frag("");
    }

    @Override
    protected void requestOnFinish(UrlType tag) {

        closeProgressDialog_Frag();
    }

    @Override
    protected void requestOnFailure(Throwable error, String content, UrlType tag) {

        // The progress dialog is closed here as well as in requestOnFinish.
        closeProgressDialog_Frag();
        if (tag == UrlType.getGroupBuyProductListNew) {
            // The failed page is asked for again by the next load-more.
            if (isRefresh) {
                lv_group_goods.stopRefresh();
                isRefresh = false;
            }
            if (isLoadMore) {
                // Example: a load-more for page 2 that fails sets pageindex back to 1, so the next
                // pull asks for page 2 again.
                pageindex--;
                lv_group_goods.stopLoadMore();
                isLoadMore = false;
            }
        }
    }

    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
        switch (tag) {
        case getGroupBuyProductListNew:
            // When the "GroupBuyList" object can't be read and this is null, none of the steps
            // below run, so the refresh and load-more flags stay set.
            groupBuyInfo = JSONUtil.getObject(response, "GroupBuyList", GroupBuyInfo.class);
            if (groupBuyInfo != null) {
                // Pages are added to the end, so the list grows with each load-more until
                // onRefresh clears it.
                groupProductInfos.addAll(groupBuyInfo.getData());
                if (groupProductInfos != null) {
                    // The first successful response creates the adapter if needed and attaches it;
                    // later responses only tell it to redraw.
                    if (lv_group_goods.getAdapter() == null) {
                        if (adapter == null) {
                            adapter = new GroupBuyListAdapter(getActivity(), groupProductInfos, addcartCallBack);

                        }
                        lv_group_goods.setAdapter(adapter);
                        lv_group_goods.setRefreshTime(DateUtil.getNowTime());
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    lv_group_goods.setEmptyView(lv_empty);
                }

                if (isRefresh) {
                    lv_group_goods.stopRefresh();
                    lv_group_goods.setRefreshTime(DateUtil.getNowTime());
                    isRefresh = false;
                }
                if (isLoadMore) {
                    lv_group_goods.stopLoadMore();
                    isLoadMore = false;
                }
                // Rounds up from the items held. Example: 25 items with pagesize 10 gives 2 and a
                // remainder of 5, so totalPage is 3.
                totalPage = groupProductInfos.size() / pagesize;
                int sub = (groupProductInfos.size() % pagesize);
                if (sub > 0)
                    totalPage++;
                // Once pageindex reaches totalPage the list is marked as fully loaded; otherwise
                // pulling for more stays enabled.
                if(pageindex >= totalPage){
                    lv_group_goods.setPullLoadOver();
                }else{
                    lv_group_goods.setPullLoadEnable(true);
                }
            }
            
            break;
        case ShoppingCartOther_addsku:
            // headerInfo comes from the base class; only code 0 sends the "refresh.cart" broadcast
            // and shows the toast.
            if (headerInfo.getCode() == 0) {
                Intent intent = new Intent("refresh.cart");
                getActivity().sendBroadcast(intent);
                IToast.makeText("已加入购物车");
                MobclickAgent.onEvent(getActivity(), "joinCart");// 统计
            }
            break;
        }
    }

    /**
     * Given to the adapter; it picks the addCart overload by the runtime type of the first
     * argument, ignores other types, and expects at least one argument.
     */
    ClickCallBack addcartCallBack = new ClickCallBack() {

        @Override
        public void PostExecute(Object... result) {
            if (result[0] instanceof SGProductInfo) {
                SGProductInfo sgProductinfo = (SGProductInfo) result[0];
                addCart(sgProductinfo);
            }
            if (result[0] instanceof GroupProductInfo) {
                GroupProductInfo product = (GroupProductInfo) result[0];
                addCart(product);
            }
        }
    };

    private void addCart(SGProductInfo sgProductinfo) {
        // When Util.isfast(1000) returns true, the add is refused with a toast and no request is
        // sent.
        if (Util.isfast(1000)) {
            IToast.makeText("加入购物车太快了，休息一下吧！");
        } else {
            Map<String, String> params_bfd = new HashMap<String, String>();
            params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
            // Reports the add to BfdAgent with quantity 1 and the user id fetched with the "md5"
            // argument, before the cart request is sent.
            BfdAgent.onAddCart(getActivity(), sgProductinfo.getProductCode(),
                    Double.valueOf(sgProductinfo.getProductSGPrice()), 1, params_bfd);
            // The two overloads differ in the third argument (17 here, 2 for group products) and
            // in which id they send as the last one.
            RequestParams params = HttpManager.ShoppingCartOther_addSku(sgProductinfo.getProductCode(), 1, 17,
                    Integer.valueOf(sgProductinfo.getFlashID()));
            // The reply comes back in requestOnSuccess under ShoppingCartOther_addsku.
            requestServer("https://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
        }
    }

    private void addCart(GroupProductInfo product) {
        if (Util.isfast(1000)) {
            IToast.makeText("加入购物车太快了，休息一下吧！");
        } else {
            Map<String, String> params_bfd = new HashMap<String, String>();
            params_bfd.put("uid", IApp.getInstance().getUserid("md5"));
            BfdAgent.onAddCart(getActivity(), product.getProduct_Code(),
                    product.getProduct_GroupBuyPrice(), 1, params_bfd);
            // The price sent to BfdAgent is used as it is, without the Double.valueOf conversion
            // the other overload applies.
            RequestParams params = HttpManager.ShoppingCartOther_addSku(product.getProduct_Code(), 1, 2,
                    product.getGroupList_ID());
            requestServer("https://app.api.shop.example/ShoppingCartOther/addSku", UrlType.ShoppingCartOther_addsku, params);
        }
    }

    /**
     * Left empty because the header back button gets its listener in findViews.
     */
    @Override
    protected void setOnClickListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void setHeader() {
        // Uses the same title text that getContentView passes to AppTrack_2011.countView.
        txt_title.setText("最后疯抢");
    }



}
