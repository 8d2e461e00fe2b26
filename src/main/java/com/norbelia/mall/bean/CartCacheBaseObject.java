/*
 * Models one product line in a cart as a serializable bean: prices, quantity, stock, coupon and
 * activity values, a checked flag, and a list of bundle items held in the non-static inner
 * CartCacheBasePackage. A copy constructor duplicates a line field by field. Every other method is
 * a plain getter or setter with no validation or derived values, so totals and pricing rules have
 * to be worked out by the callers.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("serial")
/* 购物车中商品基础结构 */
public class CartCacheBaseObject implements Serializable {
	/**
	 * No method in this class reads or writes StockNum, and the copy constructor leaves it at 0.0
	 * in the copy.
	 */
	private double StockNum;
	private int Channel; // channel
	private int Activity; // activity
	private int ActivityId; // activityID
	private String SkuId; // 商品ID
	private int BrandId; // 品牌ID
	private String ImageSrc; // 缩略图
	private String SkuSrc; // 大图
	/**
	 * No lower bound is enforced, so 0 or a negative quantity is stored as given.
	 */
	private int Num; // 数量
	private int TypeId; // 是否支持挂钩 0,1
	private int IsValid; // 是否有效 0,1
	/**
	 * A and B are Strings passed through unchanged by the accessors and the copy constructor.
	 */
	private String A; // 备忘录
	private String B;
	private int NowStock; // 商品现库存
	private String CouponId; // 优惠券ID
	/**
	 * All prices are floats, so amounts like 0.1 are not exact, and arithmetic across many lines
	 * can drift slightly.
	 */
	private float JiaPrices; // 商品现零售价
	private String Name; // 商品名称
	private float Prices; // 商品优购价
	private float PricesJian; // 满减价
	private float PricesCoupon; // 优惠券金额/% 正值为金额(可能0,非正常状态下的数字) //负值为百分比（注:1.0000001~1
	private String Expand; // 优惠券使用规则描述
	private String SongJiFen; // 商品赠送的积分
	private String DanpingSku; // 同一商品同一赠品最多购买数量
	private int ActivityPromotion;// 商品使用优购活动还是促销活动

	/**
	 * The copy constructor copies this flag, so a duplicated line keeps the selection state of its
	 * source.
	 */
	private boolean isChecked;// 是否被选中
	private List<CartCacheBasePackage> CartCacheBasePackagelist;// 购物车商品优惠套装

	public CartCacheBaseObject() {
		super();
	}

	/**
	 * Copies every field of cartBase except StockNum and CartCacheBasePackagelist, so the copy has
	 * StockNum 0.0 and a null bundle list. A null cartBase throws NullPointerException at the
	 * first getter, and the source object is left unchanged.
	 */
	public CartCacheBaseObject(CartCacheBaseObject cartBase) {
		super();
		this.Channel = cartBase.getChannel();
		this.Activity = cartBase.getActivity();
		this.ActivityId = cartBase.getActivityId();
		this.SkuId = cartBase.getSkuId();
		this.BrandId = cartBase.getBrandId();
		this.ImageSrc = cartBase.getImageSrc();
		this.SkuSrc = cartBase.getSkuSrc();
		this.Num = cartBase.getNum();
		this.TypeId = cartBase.getTypeId();
		this.IsValid = cartBase.getIsValid();
		this.A = cartBase.getA();
		this.B = cartBase.getB();
		this.NowStock = cartBase.getNowStock();
		this.CouponId = cartBase.getCouponId();
		this.JiaPrices = cartBase.getJiaPrices();
		this.Name = cartBase.getName();
		this.Prices = cartBase.getPrices();
		this.PricesJian = cartBase.getPricesJian();
		this.PricesCoupon = cartBase.getPricesCoupon();
		this.Expand = cartBase.getExpand();
		this.SongJiFen = cartBase.getSongJiFen();
		this.DanpingSku = cartBase.getDanpingSku();
		this.ActivityPromotion = cartBase.getActivityPromotion();

		this.isChecked = cartBase.isChecked();
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public int getChannel() {
		return Channel;
	}

	public void setChannel(int channel) {
		Channel = channel;
	}

	public int getActivity() {
		return Activity;
	}

	public void setActivity(int activity) {
		Activity = activity;
	}

	public int getActivityId() {
		return ActivityId;
	}

	public void setActivityId(int activityId) {
		ActivityId = activityId;
	}

	public String getSkuId() {
		return SkuId;
	}

	public void setSkuId(String skuId) {
		SkuId = skuId;
	}

	public int getBrandId() {
		return BrandId;
	}

	public void setBrandId(int brandId) {
		BrandId = brandId;
	}

	public String getImageSrc() {
		return ImageSrc;
	}

	public void setImageSrc(String imageSrc) {
		ImageSrc = imageSrc;
	}

	public String getSkuSrc() {
		return SkuSrc;
	}

	public void setSkuSrc(String skuSrc) {
		SkuSrc = skuSrc;
	}

	public int getNum() {
		return Num;
	}

	public void setNum(int num) {
		Num = num;
	}

	public int getTypeId() {
		return TypeId;
	}

	public void setTypeId(int typeId) {
		TypeId = typeId;
	}

	public int getIsValid() {
		return IsValid;
	}

	public void setIsValid(int isValid) {
		IsValid = isValid;
	}

	public String getA() {
		return A;
	}

	public void setA(String a) {
		A = a;
	}

	public String getB() {
		return B;
	}

	public void setB(String b) {
		B = b;
	}

	public int getNowStock() {
		return NowStock;
	}

	public void setNowStock(int nowStock) {
		NowStock = nowStock;
	}

	public String getCouponId() {
		return CouponId;
	}

	public void setCouponId(String couponId) {
		CouponId = couponId;
	}

	public float getJiaPrices() {
		return JiaPrices;
	}

	public void setJiaPrices(float jiaPrices) {
		JiaPrices = jiaPrices;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public float getPrices() {
		return Prices;
	}

	public void setPrices(float prices) {
		Prices = prices;
	}

	public float getPricesJian() {
		return PricesJian;
	}

	public void setPricesJian(float pricesJian) {
		PricesJian = pricesJian;
	}

	public float getPricesCoupon() {
		return PricesCoupon;
	}

	public void setPricesCoupon(float pricesCoupon) {
		PricesCoupon = pricesCoupon;
	}

	public String getExpand() {
		return Expand;
	}

	public void setExpand(String expand) {
		Expand = expand;
	}

	public String getSongJiFen() {
		return SongJiFen;
	}

	public void setSongJiFen(String songJiFen) {
		SongJiFen = songJiFen;
	}

	public String getDanpingSku() {
		return DanpingSku;
	}

	public void setDanpingSku(String danpingSku) {
		DanpingSku = danpingSku;
	}

	public int getActivityPromotion() {
		return ActivityPromotion;
	}

	public void setActivityPromotion(int activityPromotion) {
		ActivityPromotion = activityPromotion;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's edits show up in this object; it
	 * is null until the setter runs, including in an object built by the copy constructor.
	 */
	public List<CartCacheBasePackage> getCartCacheBasePackagelist() {
		return CartCacheBasePackagelist;
	}

	public void setCartCacheBasePackagelist(
			List<CartCacheBasePackage> cartCacheBasePackagelist) {
		CartCacheBasePackagelist = cartCacheBasePackagelist;
	}

	/**
	 * As a non-static inner class, each bundle item is created as outer.new CartCacheBasePackage()
	 * and keeps a hidden link to its CartCacheBaseObject, which is also written when the item is
	 * serialized.
	 */
	@SuppressWarnings("serial")
	public class CartCacheBasePackage implements Serializable {
		private String PackageActiveId;// 优惠套装id(套装的PackageActiveId,同一个套装的PackageActiveId必须相同)
		private String Name;// 商品名称
		/**
		 * The quantity and all three prices are Strings, so callers must parse them before any
		 * arithmetic, and a non-numeric value fails only at that point.
		 */
		private String SkuNum;// 商品购买数量
		private String DiscP;// 商品购买价
		private String VipP;// 优购价
		private String SaleP;// 零售价
		private String SkuId;// 套装商品ID

		public String getPackageActiveId() {
			return PackageActiveId;
		}

		public void setPackageActiveId(String packageActiveId) {
			PackageActiveId = packageActiveId;
		}

		public String getName() {
			return Name;
		}

		public void setName(String name) {
			Name = name;
		}

		public String getSkuNum() {
			return SkuNum;
		}

		public void setSkuNum(String skuNum) {
			SkuNum = skuNum;
		}

		public String getDiscP() {
			return DiscP;
		}

		public void setDiscP(String discP) {
			DiscP = discP;
		}

		public String getVipP() {
			return VipP;
		}

		public void setVipP(String vipP) {
			VipP = vipP;
		}

		public String getSaleP() {
			return SaleP;
		}

		public void setSaleP(String saleP) {
			SaleP = saleP;
		}

		public String getSkuId() {
			return SkuId;
		}

		public void setSkuId(String skuId) {
			SkuId = skuId;
		}

	}
}
