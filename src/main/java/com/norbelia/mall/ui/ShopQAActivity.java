/*
 * Shows the paged list of purchase questions for one product, and lets the user filter them by
 * question type, favorite the product, add it to the cart, open the cart and start a new question.
 * The product comes in through intent extras as a regular GoodsInfo or a group-buy
 * GroupBuyDetailInfo. processLogic reads those extras and asks for a page; requestOnSuccess sorts
 * the replies by their UrlType tag and fills the list. The XListView refresh and load-more
 * callbacks move pageindex, talktype, isRefresh and isLoadMore, and the success and failure
 * handlers reset them. Favorite state lives in the app-wide IApp.isFacorite flag.
 */
package com.norbelia.mall.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarizo.mobile.BfdAgent;
import com.renrovel.apptrack.AppTrack_2011;
import com.norbelia.mall.IApp;
import com.norbelia.mall.R;
import com.norbelia.mall.Util;
import com.norbelia.mall.adapter.ShopQAAdapter;
import com.norbelia.mall.bean.CartCacheObject;
import com.norbelia.mall.bean.GoodsInfo;
import com.norbelia.mall.bean.GroupBuyDetailInfo;
import com.norbelia.mall.bean.SGProductInfo;
import com.norbelia.mall.bean.ShopQAInfo;
import com.norbelia.mall.dialog.ShareDialog;
import com.norbelia.mall.manager.HttpManager;
import com.norbelia.mall.manager.HttpManager.UrlType;
import com.norbelia.mall.net.RequestParams;
import com.norbelia.mall.util.ActivityControler;
import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.IToast;
import com.norbelia.mall.utils.JSONUtil;
import com.norbelia.mall.view.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ShopQAActivity extends BaseActivity implements XListView.IXListViewListener {
    public XListView lv_shopqas;
    private ShopQAAdapter adapter;
    public View lv_empty;


    public TextView ibtn_header_right;
    public LinearLayout ll_root;
    private RelativeLayout iv_goodsdetail_collect, iv_goodsdetail_addcart, iv_goodsdetail_gotocart;
    private RadioGroup rg_group;
    private RadioButton rb_1, rb_2, rb_3, rb_4;
    private TextView collect_jiarushoucang;
    private ImageView iv_shoucang_icon;

    private TextView tv_addcart;
    /**
     * Read from the "isTimeout" extra. When it is true and the item is in stock, the cart button
     * shows the ended state and an add-to-cart tap stops early with a toast.
     */
    private boolean isTimeout;

    /**
     * Starts at 0, which is outside the 1 to 4 codes, so the first load and any refresh before a
     * radio pick send type 0.
     */
    private int talktype = 0;// 1-商品咨询 2-库存配送 3-支付问题 4-发票保修
    /**
     * The page number starts at 1. onLoadMore raises it before it sends a request, onRefresh and
     * changeType set it back to 1, and a failed load-more lowers it again.
     */
    private int pageindex = 1;
    /**
     * Used both as the page size sent to the server and as the divisor when the total page count
     * is worked out from sumCount.
     */
    private int pagesize = 15;
    /**
     * One list object is shared with the adapter for the whole activity. Replies for page 1 clear
     * it, and load-more replies append to it.
     */
    private List<ShopQAInfo.ShopQA> list = new ArrayList<ShopQAInfo.ShopQA>();
    /**
     * Holds the last advice reply. onLoadMore reads its sumCount to decide whether another page
     * exists.
     */
    ShopQAInfo shopQAInfo;

    private String productUrl;

    private String productCode;
    private String activity;
    private String id;
    /**
     * This is the price given to BfdAgent on the add-to-cart path for activity "17". It holds the
     * VIP price, or the group-buy price when a group-buy object is present.
     */
    private float gocartprice;

    private String InStock;

    /**
     * Each time the base class asks for the layout, a page view is also counted with AppTrack.
     */
    @Override
    protected int getContentView() {
        AppTrack_2011.countView("购买咨询");
        return R.layout.shopqa;
    }

    @Override
    protected void setHeader() {
        txt_title.setText("购买咨询");
        ibtn_header_right.setText("发表咨询");
    }

    @Override
    protected void initView() {
        lv_shopqas = (XListView) findViewById(R.id.lv_shopqas);
        lv_empty = findViewById(R.id.lv_empty);
        // The list view shows lv_empty in its place whenever the adapter has no rows, including
        // before the first reply arrives.
        lv_shopqas.setEmptyView(lv_empty);
        iv_goodsdetail_collect = (RelativeLayout) findViewById(R.id.iv_goodsdetail_collect);
        iv_goodsdetail_addcart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_addcart);
        iv_goodsdetail_gotocart = (RelativeLayout) findViewById(R.id.iv_goodsdetail_gotocart);
        ll_root = (LinearLayout) findViewById(R.id.ll_root);

        ibtn_header_right = (TextView) findViewById(R.id.ibtn_header_right);

        rg_group = (RadioGroup) findViewById(R.id.rg_group);
        rb_1 = (RadioButton) findViewById(R.id.rb_1);
        rb_2 = (RadioButton) findViewById(R.id.rb_2);
        rb_3 = (RadioButton) findViewById(R.id.rb_3);
        rb_4 = (RadioButton) findViewById(R.id.rb_4);
        collect_jiarushoucang = (TextView) findViewById(R.id.collect_jiarushoucang);
        iv_shoucang_icon = (ImageView) findViewById(R.id.iv_shoucang_icon);
        tv_cart_nums = (TextView) findViewById(R.id.tv_cart_nums);
        tv_addcart = (TextView) findViewById(R.id.tv_addcart);

    }

    @Override
    protected void processLogic() {


        // onRefresh also calls this to reload page 1, so every refresh reads the intent extras
        // again.
        getProductAdvice();
    }

    private GoodsInfo goodsInfo;
    private GroupBuyDetailInfo groupGoodsInfo;
    private SGProductInfo sgProductInfo;
    private Bundle bundle;
    private String zixuntype;


    /**
     * Re-reads the extras on every call, redraws the cart button and the favorite label, and then
     * asks for page pageindex of type talktype. If both a regular and a group-buy object are
     * present, two requests go out and gocartprice ends up as the group price. Without extras, the
     * method does nothing.
     */
    private void getProductAdvice() {
        Intent intent = getIntent();
        bundle = intent.getExtras();
        if (bundle != null) {

            InStock = bundle.getString("InStock");
            isTimeout = bundle.getBoolean("isTimeout");
            //InStock 是否有货 1 有货 0 抢光了 如果抢光了，那么底部按钮则显示为到货通知
            // isTimeout 是否过期 true 过期 false 未过期，如果过期，那么底部按钮显示为已结束，并点击不可用
            if ("0".equals(InStock)) {
                iv_goodsdetail_addcart.setBackgroundResource(R.drawable.qiangguangla);

                tv_addcart.setText("到货通知");
            } else {
                // This branch runs whenever InStock is not "0", including when the key is missing
                // and InStock is null. So a sold-out item keeps the arrival-notice state even when
                // isTimeout is also true.
                if (isTimeout) {
                    iv_goodsdetail_addcart.setBackgroundResource(R.drawable.shang_bottom_btn_4_press);
                    tv_addcart.setText("已结束");
                } else {
                    iv_goodsdetail_addcart.setBackgroundResource(R.drawable.img_shang_bottom_btn_4_selected);
                    tv_addcart.setText("加入购物车");
                }
            }



            // The keys "goodsInfo" and "groupgoodsInfo" differ in case, and getUrls reads them
            // with the same spelling.
            goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
            groupGoodsInfo = (GroupBuyDetailInfo) bundle.getSerializable("groupgoodsInfo");
            sgProductInfo = (SGProductInfo) bundle.getSerializable("sgProductInfo");
            activity = bundle.getString("Activity");
            productCode = bundle.getString("productCode");
            if (goodsInfo != null) {
                // This price is replaced below when a group-buy object is also present.
                gocartprice = goodsInfo.getProductInfo().getProductVipPrice();
                // When the user is logged out, the label always shows the add-to-favorites state.
                // When logged in, the app-wide isFacorite flag picks the state.
                if (IApp.getInstance().getToken() != null) {
                    if (IApp.getInstance().isFacorite) {
                        collect_jiarushoucang.setText("已收藏");
                        iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
                    } else {
                        collect_jiarushoucang.setText("加入收藏");
                        iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
                    }
                } else {
                    collect_jiarushoucang.setText("加入收藏");
                    iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
                }
                // The request carries the current talktype and pageindex, so onLoadMore and
                // onRefresh only need to change those fields before calling here.
                RequestParams params = HttpManager
                        .getProductAdvice(goodsInfo.getProductInfo().getProductCode(), talktype, pageindex, pagesize);
                requestServer(HttpManager.UrlType.getProductAdvice, params);
            }
            if (groupGoodsInfo != null) {
                gocartprice = groupGoodsInfo.getData().getProduct_GroupBuyPrice();
                if (IApp.getInstance().getToken() != null) {
                    if (IApp.getInstance().isFacorite) {
                        collect_jiarushoucang.setText("已收藏");
                        iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
                    } else {
                        collect_jiarushoucang.setText("加入收藏");
                        iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
                    }
                } else {
                    collect_jiarushoucang.setText("加入收藏");
                    iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
                }
                RequestParams params = HttpManager
                        .getProductAdvice(groupGoodsInfo.getData().getProduct_Code(), talktype, pageindex, pagesize);
                requestServer(HttpManager.UrlType.getProductAdvice, params);
            }

        }
    }

    @Override
    protected void requestOnStart(UrlType tag) {
        // Cart-list reloads run quietly. Every other request shows the progress dialog, and
        // requestOnFinish closes it.
        if (tag != UrlType.ShoppingCart_getList)
            showProgressDialog("");

    }

    @Override
    protected void requestOnFinish(UrlType tag) {
        closeProgressDialog();
    }

    @Override
    protected void requestOnFailure(Throwable error, String content, UrlType tag) {
        closeProgressDialog();
        // A failed page stops the gesture that asked for it; a failed load-more asks for the same
        // page again next time.
        if (tag == UrlType.getProductAdvice) {
            if (isRefresh) {
                lv_shopqas.stopRefresh();
                isRefresh = false;
            }
            if (isLoadMore) {
                lv_shopqas.stopLoadMore();
                isLoadMore = false;
                pageindex--;
            }
        }
    }

    @Override
    protected void requestOnSuccess(int statusCode, JSONObject response, UrlType tag) {
        if (tag == UrlType.ShoppingCart_getList) {

            // The cart reply is stored in fields this class does not declare. The badge is only
            // updated through setCartNum when the base list is present.
            cartObject = JSONUtil.getObject(response, "CartCacheObject", CartCacheObject.class);

            if (cartObject != null) {

                baseObjects = cartObject.getCartCacheBaselist();

                if (baseObjects != null) {
                    setCartNum();
                }
            }
        }
        if (tag == UrlType.getProductAdvice) {
            shopQAInfo = JSONUtil.getObject(response, "AdviceList", ShopQAInfo.class);
            // A reply that is not a load-more replaces the list. That covers the first load, a
            // refresh and a type switch. For example, switching type while on page 3 shows only
            // the new page 1.
            if (!isLoadMore) {
                list.clear();
            }
            if (shopQAInfo != null && shopQAInfo.getAdvice() != null) {
                list.addAll(shopQAInfo.getAdvice());

            }

            // list is never null here. The adapter is built on the first reply, and later replies
            // reuse it with the same list object.
            if (list != null) {
                if (adapter == null) {
                    adapter = new ShopQAAdapter(this, list);
                    lv_shopqas.setAdapter(adapter);
                    lv_shopqas.setRefreshTime(DateUtil.getNowTime());
                } else {
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }

            }

            if (isRefresh) {
                lv_shopqas.stopRefresh();
                lv_shopqas.setRefreshTime(DateUtil.getNowTime());
                isRefresh = false;
            }
            if (isLoadMore) {
                lv_shopqas.stopLoadMore();
                isLoadMore = false;
            }

            // Rounds the page count up. For example, sumCount 31 with pagesize 15 gives 31 / 15 =
            // 2 with remainder 1, so 3 pages, and pulling stays enabled until pageindex reaches 3.
            // A missing reply counts as 0 pages, which disables pulling.
            int sumCount = shopQAInfo != null ? shopQAInfo.getSumCount() : 0;
            int totalPage = sumCount / pagesize;
            int sub = sumCount % pagesize;
            if (sub > 0) {
                totalPage = totalPage + 1;
            }

            if (pageindex < totalPage) {
                lv_shopqas.setPullLoadEnable(true);
            } else {
                lv_shopqas.setPullLoadEnable(false);
            }

        }

        // A headerInfo code of 0 is treated as success. Any other code shows the server's message
        // and leaves the label unchanged.
        if (tag == UrlType.favorite) {
            if (headerInfo.getCode() == 0) {
                IToast.makeText("收藏成功");

                IApp.getInstance().isFacorite = true;

                MobclickAgent.onEvent(this, "joinCollect");
                if (goodsInfo != null){
                    goodsInfo.setIsFavorite(0);
                }
                if (groupGoodsInfo != null){
                    groupGoodsInfo.getData().setIsFavorite(0);
                }
                collect_jiarushoucang.setText("已收藏");
                iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);

            } else {
                IToast.makeText(headerInfo.getMessage());
            }

        }
        if (tag == UrlType.deleteFavorite) {
            if (headerInfo.getCode() == 0) {

                IToast.makeText("收藏已取消");

                IApp.getInstance().isFacorite = false;

                collect_jiarushoucang.setText("加入收藏");
                iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);

            } else {
                IToast.makeText(headerInfo.getMessage());
            }
        }
        // On success, a "refresh.cart" broadcast goes out so that any receiver can reload the
        // cart. A failure shows nothing.
        if (tag == UrlType.ShoppingCartOther_addsku) {
            if (headerInfo.getCode() == 0) {
                Intent intent = new Intent("refresh.cart");
                sendBroadcast(intent);
                IToast.makeText("已加入购物车");

                MobclickAgent.onEvent(this, "joinCart");

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the header button, collect, add-to-cart, go-to-cart and share. Any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.ibtn_header_right:
                // The dialog starts with item 0 checked, so zixuntype starts as its code 1; a tap
                // on an item replaces it. The list index is stored plus 1 to match the 1 to 4
                // codes. This fails if the activity started without extras, because bundle stays
                // null.
                bundle.putInt("zixuntype", 1);
                new AlertDialog.Builder(this).setTitle("请选择咨询类型")
                        .setSingleChoiceItems(new String[]{"商品咨询", "库存配送", "支付问题", "发票保修"}, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This writes into bundle, the copy of the intent's
                                        // extras that the confirm button passes on.
                                        bundle.putInt("zixuntype", which + 1);
                                    }
                                })
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button in the negative slot acts as the confirm.
                                // PublishAskActivity receives every original extra plus the chosen
                                // zixuntype.
                                Intent intent = new Intent(ShopQAActivity.this, PublishAskActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        })

                        .show();

                break;
            case R.id.iv_goodsdetail_collect:
                // A logged-out user is sent to login and no favorite request is made.
                if (IApp.getInstance().getToken() == null) {
                    ActivityControler.startLogin(this);
                    return;
                }
                // The same isFacorite flag decides between delete and add. If both product objects
                // are present, each one sends its own request.
                if (goodsInfo != null) {
                    if (IApp.getInstance().isFacorite) {
                        RequestParams params = HttpManager
                                .deleteFavorite(IApp.getInstance().getToken(), goodsInfo.getProductInfo().getProductCode());
                        requestServer(HttpManager.UrlType.deleteFavorite, params);
                    } else {
                        RequestParams params = HttpManager
                                .favorite(IApp.getInstance().getToken(), goodsInfo.getProductInfo().getProductCode());
                        requestServer(HttpManager.UrlType.favorite, params);
                    }
                }
                if (groupGoodsInfo != null) {
                    if (IApp.getInstance().isFacorite) {
                        RequestParams params = HttpManager
                                .deleteFavorite(IApp.getInstance().getToken(), groupGoodsInfo.getData().getProduct_Code());
                        requestServer(HttpManager.UrlType.deleteFavorite, params);
                    } else {
                        RequestParams params = HttpManager
                                .favorite(IApp.getInstance().getToken(), groupGoodsInfo.getData().getProduct_Code());
                        requestServer(HttpManager.UrlType.favorite, params);
                    }
                }


                break;
            case R.id.iv_goodsdetail_addcart:
                // A tap is rejected when Util.isfast(1000) reports that it came too soon after the
                // previous one.
                if (Util.isfast(1000)) {
                    IToast.makeText("加入购物车太快了，休息一下吧！");
                    return;
                }
                // The checks run in the same order as the button states set in getProductAdvice:
                // sold out first, then ended.
                if ("0".equals(InStock)) {
                    IToast.makeText("该商品太火了，已经被抢光了！");
                    return;
                }
                if (isTimeout) {
                    IToast.makeText("该商品活动已结束！");
                    return;
                }

                // For a regular product, the add is reported to BfdAgent with the VIP price and
                // quantity 1. addCart with type 0 then sends activity code 1.
                if (goodsInfo != null) {
                    Map<String,String> params_bfd = new HashMap<String,String>();
                    params_bfd.put("uid",IApp.getInstance().getUserid("md5"));
                    BfdAgent.onAddCart(this,goodsInfo.getProductInfo().getProductCode(),goodsInfo.getProductInfo().getProductVipPrice(),1,params_bfd);
                    addCart(goodsInfo.getProductInfo().getProductCode(), 0);
                }
                // There are three group-buy paths. If sgProductInfo is present, addSku goes out
                // with activity 17 and its flash id. Otherwise, when the "Activity" extra is "17",
                // productCode and id are used. Otherwise it is a plain group buy, and addCart with
                // type 1 sends activity code 2.
                if (groupGoodsInfo != null) {

                    if (sgProductInfo != null) {
                        Map<String,String> params_bfd = new HashMap<String,String>();
                        params_bfd.put("uid",IApp.getInstance().getUserid("md5"));
                        BfdAgent.onAddCart(this,sgProductInfo.getProductCode(),Double.valueOf(sgProductInfo.getProductSGPrice()),1,params_bfd);
                        RequestParams params = HttpManager
                                .ShoppingCartOther_addSku(sgProductInfo.getProductCode(), 1, 17, Integer.valueOf(sgProductInfo.getFlashID()));
                        requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",HttpManager.UrlType.ShoppingCartOther_addsku,params);
                    } else if (activity != null && "17".equals(activity)) {
                        // If productCode or id is null, this tap sends nothing and shows nothing.
                        if (productCode != null && id != null) {
                            Map<String,String> params_bfd = new HashMap<String,String>();
                            params_bfd.put("uid",IApp.getInstance().getUserid("md5"));
                            BfdAgent.onAddCart(this,productCode,gocartprice,1,params_bfd);
                            RequestParams params = HttpManager
                                    .ShoppingCartOther_addSku(productCode, 1, 17, Integer.valueOf(id));
                            requestServer("http://app.api.shop.example/ShoppingCartOther/addSku",HttpManager.UrlType.ShoppingCartOther_addsku,params);
                        }
                    } else {
                        Map<String,String> params_bfd = new HashMap<String,String>();
                        params_bfd.put("uid",IApp.getInstance().getUserid("md5"));
                        BfdAgent.onAddCart(this,groupGoodsInfo.getData().getProduct_Code(),groupGoodsInfo.getData().getProduct_GroupBuyPrice(),1,params_bfd);
                        addCart(groupGoodsInfo.getData().getProduct_Code(), 1);
                    }
                }


                break;
            case R.id.iv_goodsdetail_gotocart:
                Main.getInstance().setBranch(3);
                Intent intent = new Intent(this, Main.class);
                startActivity(intent);
                break;

            case R.id.iv_goodsdetail_share:
                // When both objects are present, the group-buy code and name overwrite the regular
                // ones. The first image URL, if there is any, becomes the share picture.
                ShareDialog shareDialog = new ShareDialog(ShopQAActivity.this, 0);

                if (goodsInfo != null) {
                    shareDialog.setProductCode(goodsInfo.getProductInfo().getProductCode());
                    shareDialog.setProductName(goodsInfo.getProductInfo().getProductName());

                }
                if (groupGoodsInfo != null) {
                    shareDialog.setProductCode(groupGoodsInfo.getData().getProduct_Code());
                    shareDialog.setProductName(groupGoodsInfo.getData().getProduct_Name());

                }
                // getUrls also re-reads goodsInfo and groupGoodsInfo from the extras, which
                // replaces the field values.
                String[] pic = getUrls();
                if (pic.length > 0) {
                    shareDialog.setUrl(pic[0]);
                }
                shareDialog.setProductUrl(productUrl);
                shareDialog.show(ll_root);
                break;
            default:
                break;
        }

    }

    @Override
    public void onRefresh() {
        // Goes back to page 1 and marks the request as a refresh. The success and failure handlers
        // then stop the refresh animation and clear the flag.
        pageindex = 1;
        isRefresh = true;

        processLogic();

    }

    @Override
    public void onLoadMore() {

        // Uses the same rounded-up page count as the success handler, taken from the last reply.
        // For example, sumCount 15 gives exactly 1 page, so from page 1 this only shows the
        // all-loaded toast and stops the footer.
        int sumCount = shopQAInfo != null ? shopQAInfo.getSumCount() : 0;
        int totalPage = sumCount / pagesize;
        int sub = sumCount % pagesize;
        if (sub > 0) {
            totalPage = totalPage + 1;
        }

        if (pageindex < totalPage) {
            // getProductAdvice sends talktype, the type last picked through the radio group, so
            // the later pages come from the same category as page 1.
            pageindex++;
            isLoadMore = true;
            getProductAdvice();
        } else {
            IToast.makeText("已加载全部");
            lv_shopqas.stopLoadMore();
        }

    }

    /**
     * Parses the image list string, which looks like a JSON array. It strips the brackets and
     * quotes and then splits on commas. For example, ["a.jpg","b.jpg"] becomes a.jpg,b.jpg and
     * then two URLs. Strings shorter than 3 characters give an empty array, and group-buy images
     * replace regular ones when both are present.
     */
    private String[] getUrls() {
        String[] urls = {};
        Intent intent = getIntent();
        // This local bundle hides the field of the same name, so the dialog's zixuntype value is
        // not visible here.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            goodsInfo = (GoodsInfo) bundle.getSerializable("goodsInfo");
            groupGoodsInfo = (GroupBuyDetailInfo) bundle.getSerializable("groupgoodsInfo");
            if (goodsInfo != null) {
                if (goodsInfo.getProductInfo() == null) {
                    return urls;
                }
                if (goodsInfo.getProductInfo().getImgList() == null
                        || goodsInfo.getProductInfo().getImgList().length() < 3) {
                    return urls;
                }
                String url = goodsInfo.getProductInfo().getImgList().replace("[\"", "").replace("\"]", "")
                        .replace("\"", "");
                if (url.contains(",")) {
                    urls = url.split(",");
                } else {
                    urls = new String[]{url};
                }
            }

            if (groupGoodsInfo != null) {
                if (groupGoodsInfo != null && groupGoodsInfo.getImgList() != null
                        && groupGoodsInfo.getImgList().length() >= 3) {
                    String url = groupGoodsInfo.getImgList().replace("[\"", "").replace("\"]", "").replace("\"", "");
                    if (url.contains(",")) {
                        urls = url.split(",");
                    } else {
                        urls = new String[]{url};
                    }
                }
            }
        }
        return urls;
    }

    /**
     * Type 1 maps to activity code 2 and any other type to 1. The quantity is always 1 and the
     * last argument 0. The reply is tagged ShoppingCartOther_addsku, so the success toast and
     * broadcast in requestOnSuccess handle it.
     */
    private void addCart(String productCode, int type) {
        int activity = 1;
        if (type == 1) {
            activity = 2;
        }
        RequestParams params = HttpManager.ShoppingCartOther_addSku(productCode, 1, activity, 0);
        requestServer("http://app.api.shop.example/ShoppingCartOther/addSku", HttpManager.UrlType.ShoppingCartOther_addsku, params);
    }


    @Override
    public void onResume() {
        // Registers this activity with Main while it is in the foreground. Favorite state is
        // redrawn from the app-wide flag, so a change made elsewhere shows on return.
        Main.getInstance().shopQAActivity = this;
        if (IApp.getInstance().isFacorite) {
            collect_jiarushoucang.setText("已收藏");
            iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon_p);
        } else {
            collect_jiarushoucang.setText("加入收藏");
            iv_shoucang_icon.setBackgroundResource(R.drawable.shoucang_icon);
        }

        // The badge is hidden when IApp.cartNum is 0 or less, and otherwise shows the count as
        // text.
        if (IApp.getInstance().cartNum > 0) {
            tv_cart_nums.setVisibility(View.VISIBLE);
            tv_cart_nums.setText(IApp.getInstance().cartNum + "");
        } else {
            tv_cart_nums.setVisibility(View.GONE);
        }
        MobclickAgent.onPageStart("购买咨询");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clears Main's reference so that it only points here between onResume and onPause.
        if (Main.getInstance().shopQAActivity != null) {
            Main.getInstance().shopQAActivity = null;
        }

        super.onPause();
        MobclickAgent.onPageEnd("购买咨询");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void setListeners() {
        lv_shopqas.setXListViewListener(this);
        lv_shopqas.setPullRefreshEnable(true);
        lv_shopqas.setPullLoadEnable(true);
        iv_goodsdetail_collect.setOnClickListener(this);
        iv_goodsdetail_addcart.setOnClickListener(this);
        iv_goodsdetail_gotocart.setOnClickListener(this);
        ibtn_header_right.setOnClickListener(this);

        rg_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the four radio ids to type codes 1 to 4. An unknown id falls through with
                // the default of 1.
                int type = 1;
                switch (checkedId) {
                    case R.id.rb_1:
                        type = 1;
                        break;
                    case R.id.rb_2:
                        type = 2;
                        break;
                    case R.id.rb_3:
                        type = 3;
                        break;
                    case R.id.rb_4:
                        type = 4;
                        break;
                    default:
                        break;
                }
                changeType(type);

            }

        });

    }

    /**
     * Switching category restarts at page 1. The chosen type is kept in talktype, so refresh and
     * load-more ask for the same category.
     */
    private void changeType(int type) {
        // The type is stored before the request so that later load-more and refresh calls keep it.
        // Only one request is sent, and the regular product wins when both objects are present.
        talktype = type;
        if (goodsInfo != null) {
            pageindex = 1;
            RequestParams params = HttpManager
                    .getProductAdvice(goodsInfo.getProductInfo().getProductCode(), type, pageindex, pagesize);
            requestServer(HttpManager.UrlType.getProductAdvice, params);
        } else if (groupGoodsInfo != null) {
            pageindex = 1;
            RequestParams params = HttpManager
                    .getProductAdvice(groupGoodsInfo.getData().getProduct_Code(), type, pageindex, pagesize);
            requestServer(HttpManager.UrlType.getProductAdvice, params);
        }
    }

}
