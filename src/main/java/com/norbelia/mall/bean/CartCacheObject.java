/*
 * Carries a whole cart or order summary as a serializable bean: user details, delivery choice,
 * payment interface, coupon, points, invoice and the list of CartCacheBaseObject lines. It only
 * stores values. No method here sums the lines or applies the price formulas in the field
 * comments, so TotalPrices, PayPricesFree and the other amounts hold exactly what their setters
 * received and can disagree with the lines unless callers keep them in step.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
/* 购物车中商品结构 */
public class CartCacheObject implements Serializable {
	private int TotalNum; // 商品数量
	private String UserId; // 用户ID
	private String UserName; // 用户名
	private int UserType; // 用户级别
	private int UserPoint; // 用户现有积分
	private float UserAccount; // 用户现有金额
	private float Free; // 运费
	private float FreeOriginal; // 原价运费
	/**
	 * FreeCoupon is an int while Free and FreeOriginal are floats, so this field cannot hold a
	 * fractional freight discount.
	 */
	private int FreeCoupon; // 免邮券优惠了多少运费0为没有优惠(可能0,非正常状态下的数字)
	private int Address; // 收货地址
	/**
	 * CheckWay is an int and CheckWaySub a String; they are set independently, and nothing here
	 * links them.
	 */
	private int CheckWay; // 配送方式
	private String CheckWaySub; // 配送方式
	private int TypeId; // 配送方式 0为邮寄,1自提,2送货上门
	private int TypeTime; // 送货上门时间 1为仅工作日,2为仅休息日,3为节假日可送
	private int InterfaceId; // 支付接口ID
	private float AccountPrices; // 冲账使用金额＝商品金额＋运费－优惠券－积分－满减－赠送积分
	private String CouponNo; // 券号
	/**
	 * This CouponId is an int, while CartCacheBaseObject keeps its CouponId as a String, so moving
	 * a value between the two needs a conversion.
	 */
	private int CouponId; // 券ID
	private float CouponPrices; // 优惠券金额/% 正值为金额(可能0,非正常状态下的数字) 负值为百分比
								// （注:1.0000001~1
	private float TotalPrices; // 所有商品总金额
	private float PayPricesNoFree; // 商品可支付金额+优惠券支付金额＝商品金额-积分支付金额-满减-满送
	private float PayPricesFree; // 商品可支付金额+优惠券支付金额＝（商品金额＋运费）-积分支付金额-满减-满送
	private float JianPrices; // 满减金额
	private float JJPrices; // 金金换活动满减后金额
	private int JiFen; // 积分
	private int SongJiFen; // 送积金额
	private int CouponJiFen; // 优惠券积分
	/**
	 * The field shares its name with the Invoice type, and Java tells them apart by context: in
	 * Invoice getInvoice() the return type is the class, while the body reads the field.
	 */
	private Invoice Invoice; // 发票信息
	private String Tel; // 用户联系电话
	private float ManSkuPrices; // 满赠活动满赠金额以内

	/**
	 * Null until setCartCacheBaselist runs; the getter hands back the stored list itself, so a
	 * caller's edits change this object.
	 */
	private List<CartCacheBaseObject> CartCacheBaselist; // 商品详情

	public List<CartCacheBaseObject> getCartCacheBaselist() {
		return CartCacheBaselist;
	}

	public void setCartCacheBaselist(List<CartCacheBaseObject> cartCacheBaselist) {
		CartCacheBaselist = cartCacheBaselist;
	}

	public int getTotalNum() {
		return TotalNum;
	}

	public void setTotalNum(int totalNum) {
		TotalNum = totalNum;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public int getUserPoint() {
		return UserPoint;
	}

	public void setUserPoint(int userPoint) {
		UserPoint = userPoint;
	}

	public float getUserAccount() {
		return UserAccount;
	}

	public void setUserAccount(float userAccount) {
		UserAccount = userAccount;
	}

	public float getFree() {
		return Free;
	}

	public void setFree(float free) {
		Free = free;
	}

	public float getFreeOriginal() {
		return FreeOriginal;
	}

	public void setFreeOriginal(float freeOriginal) {
		FreeOriginal = freeOriginal;
	}

	public int getFreeCoupon() {
		return FreeCoupon;
	}

	public void setFreeCoupon(int freeCoupon) {
		FreeCoupon = freeCoupon;
	}

	public int getAddress() {
		return Address;
	}

	public void setAddress(int address) {
		Address = address;
	}

	public int getCheckWay() {
		return CheckWay;
	}

	public void setCheckWay(int checkWay) {
		CheckWay = checkWay;
	}

	public String getCheckWaySub() {
		return CheckWaySub;
	}

	public void setCheckWaySub(String checkWaySub) {
		CheckWaySub = checkWaySub;
	}

	public int getTypeId() {
		return TypeId;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public int getTypeTime() {
		return TypeTime;
	}

	public void setTypeTime(int typeTime) {
		TypeTime = typeTime;
	}

	public int getInterfaceId() {
		return InterfaceId;
	}

	public void setInterfaceId(int interfaceId) {
		InterfaceId = interfaceId;
	}

	public float getAccountPrices() {
		return AccountPrices;
	}

	public void setAccountPrices(float accountPrices) {
		AccountPrices = accountPrices;
	}

	public String getCouponNo() {
		return CouponNo;
	}

	public void setCouponNo(String couponNo) {
		CouponNo = couponNo;
	}

	public int getCouponId() {
		return CouponId;
	}

	public void setCouponId(int couponId) {
		CouponId = couponId;
	}

	public float getCouponPrices() {
		return CouponPrices;
	}

	public void setCouponPrices(float couponPrices) {
		CouponPrices = couponPrices;
	}

	public float getTotalPrices() {
		return TotalPrices;
	}

	public void setTotalPrices(float totalPrices) {
		TotalPrices = totalPrices;
	}

	public float getPayPricesNoFree() {
		return PayPricesNoFree;
	}

	public void setPayPricesNoFree(float payPricesNoFree) {
		PayPricesNoFree = payPricesNoFree;
	}

	public float getPayPricesFree() {
		return PayPricesFree;
	}

	public void setPayPricesFree(float payPricesFree) {
		PayPricesFree = payPricesFree;
	}

	public float getJianPrices() {
		return JianPrices;
	}

	public void setJianPrices(float jianPrices) {
		JianPrices = jianPrices;
	}

	public float getJJPrices() {
		return JJPrices;
	}

	public void setJJPrices(float jJPrices) {
		JJPrices = jJPrices;
	}

	/**
	 * Widens the int field to float on return, so values above 16777216 may round; for example,
	 * 16777217 reads back as 16777216.0. getSongJiFen and getCouponJiFen behave the same way, and
	 * all three setters take int.
	 */
	public float getJiFen() {
		return JiFen;
	}

	public void setJiFen(int jiFen) {
		JiFen = jiFen;
	}

	public float getSongJiFen() {
		return SongJiFen;
	}

	public void setSongJiFen(int songJiFen) {
		SongJiFen = songJiFen;
	}

	public float getCouponJiFen() {
		return CouponJiFen;
	}

	public void setCouponJiFen(int couponJiFen) {
		CouponJiFen = couponJiFen;
	}

	public Invoice getInvoice() {
		return Invoice;
	}

	public void setInvoice(Invoice invoice) {
		Invoice = invoice;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	public float getManSkuPrices() {
		return ManSkuPrices;
	}

	public void setManSkuPrices(float manSkuPrices) {
		ManSkuPrices = manSkuPrices;
	}

	/**
	 * As a non-static inner class, an Invoice is created as cart.new Invoice() and keeps a hidden
	 * link to its CartCacheObject, which is also written when an Invoice is serialized.
	 */
	@SuppressWarnings("serial")
	public class Invoice implements Serializable {
		private String Name;// 发票抬头
		private int Loop; // 发票种类0:不需要 1:增票 2:普票
		private String Contents;// 发票详细内容

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public int getLoop() {
			return Loop;
		}

		public void setLoop(int loop) {
			Loop = loop;
		}

		public String getContents() {
			return Contents;
		}

		public void setContents(String contents) {
			Contents = contents;
		}

	}
}
