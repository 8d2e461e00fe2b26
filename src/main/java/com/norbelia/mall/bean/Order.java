/*
 * Serializable record of one placed order: its number, time and status, the amounts in yuan, the
 * products ordered, and the payment, delivery, consignee and invoice details. Each field is a
 * private value with a plain getter and setter. No method computes or checks anything, so the
 * total, product, freight, coupon, activity and deposit amounts are kept exactly as given and are
 * not reconciled with one another.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable{

	 private int IsTalkPoint;//是否已返点
	 private int Point;//返点或赠

	 
	 private String OrderNo;//订单号
	 /**
	  * Amounts are float, so values such as 0.1 are held only approximately; round or format them
	  * before showing or summing them.
	  */
	 private float OrderPrice;//订单应付价格（单位：元）
	 private float OrderPostPrice;//订单运费（单位：元）
	 private float OrderCardPrice;//订单优惠券（单位：元）
	 private float OrderActivityPrice;//订单优惠活动价格（单位：元）
	 private float OrderPreDepositPrice;//订单预付款（单位：元）
	 private float OrderTotalPrice;//订单总价（单位：元）
	 private float OrderProductPrice;//订单商品价格（单位：元）
	 /**
	  * Order time and requested delivery time are plain strings; no parsing or format check
	  * happens here.
	  */
	 private String OrderTimes;//下单时间
	 /**
	  * The numeric code and its display name are set separately, and nothing keeps OrderStatsName
	  * in step with OrderStats. The same holds for PayType/PayTypeName and PostType/PostTypeName.
	  */
	 private int OrderStats;//订单状态码
	 private String OrderStatsName;//订单状态
	 /**
	  * Holds Product items from this package. The getter returns the stored list itself rather
	  * than a copy, so callers that change it change this order. For the order to serialize, the
	  * list implementation must be serializable too.
	  */
	 private List<Product> ProductList;//下单商品信息
	 
	 private int PayType;// 支付方式码
	 private String PayTypeName;//支付方式名称
	 private int PostType;//配送方式码
	 private String PostTypeName;//配送方式名称
	 private String TimesRequest;//送货时间
	 private String Consignee;//收货人
	 private String Address;//收货人地址
	 private String Mobile;//收货人手机号码
	 private String Phone;//收货人固定电话
	 private String Content;//留言
	 /**
	  * Like every other String field here, the invoice title is null until set, so callers must
	  * handle null before display.
	  */
	 private String Title;//发票抬头
	 
	public int getIsTalkPoint() {
		return IsTalkPoint;
	}
	public void setIsTalkPoint(int isTalkPoint) {
		IsTalkPoint = isTalkPoint;
	}
	public int getPoint() {
		return Point;
	}
	public void setPoint(int point) {
		Point = point;
	}
	public String getOrderNo() {
		return OrderNo;
	}
	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}
	public float getOrderPrice() {
		return OrderPrice;
	}
	public void setOrderPrice(float orderPrice) {
		OrderPrice = orderPrice;
	}
	public float getOrderPostPrice() {
		return OrderPostPrice;
	}
	public void setOrderPostPrice(float orderPostPrice) {
		OrderPostPrice = orderPostPrice;
	}
	public float getOrderCardPrice() {
		return OrderCardPrice;
	}
	public void setOrderCardPrice(float orderCardPrice) {
		OrderCardPrice = orderCardPrice;
	}
	public float getOrderActivityPrice() {
		return OrderActivityPrice;
	}
	public void setOrderActivityPrice(float orderActivityPrice) {
		OrderActivityPrice = orderActivityPrice;
	}
	public float getOrderPreDepositPrice() {
		return OrderPreDepositPrice;
	}
	public void setOrderPreDepositPrice(float orderPreDepositPrice) {
		OrderPreDepositPrice = orderPreDepositPrice;
	}
	public float getOrderTotalPrice() {
		return OrderTotalPrice;
	}
	public void setOrderTotalPrice(float orderTotalPrice) {
		OrderTotalPrice = orderTotalPrice;
	}
	public float getOrderProductPrice() {
		return OrderProductPrice;
	}
	public void setOrderProductPrice(float orderProductPrice) {
		OrderProductPrice = orderProductPrice;
	}
	public String getOrderTimes() {
		return OrderTimes;
	}
	public void setOrderTimes(String orderTimes) {
		OrderTimes = orderTimes;
	}
	public int getOrderStats() {
		return OrderStats;
	}
	public void setOrderStats(int orderStats) {
		OrderStats = orderStats;
	}
	public String getOrderStatsName() {
		return OrderStatsName;
	}
	public void setOrderStatsName(String orderStatsName) {
		OrderStatsName = orderStatsName;
	}
	public List<Product> getProductList() {
		return ProductList;
	}
	public void setProductList(List<Product> productList) {
		ProductList = productList;
	}
	public int getPayType() {
		return PayType;
	}
	public void setPayType(int payType) {
		PayType = payType;
	}
	public String getPayTypeName() {
		return PayTypeName;
	}
	public void setPayTypeName(String payTypeName) {
		PayTypeName = payTypeName;
	}
	public int getPostType() {
		return PostType;
	}
	public void setPostType(int postType) {
		PostType = postType;
	}
	public String getPostTypeName() {
		return PostTypeName;
	}
	public void setPostTypeName(String postTypeName) {
		PostTypeName = postTypeName;
	}
	public String getTimesRequest() {
		return TimesRequest;
	}
	public void setTimesRequest(String timesRequest) {
		TimesRequest = timesRequest;
	}
	public String getConsignee() {
		return Consignee;
	}
	public void setConsignee(String consignee) {
		Consignee = consignee;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getMobile() {
		return Mobile;
	}
	public void setMobile(String mobile) {
		Mobile = mobile;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}



}
