/*
 * Describes one group-buy product entry of the kind GroupBuyInfo lists: ids, names, prices,
 * promotion flags, timing, counters and a nested attribute object. Every accessor reads or writes
 * a field directly, unlike GroupBuyDetailInfo.Data, which computes a time in getCurrTime. Several
 * fields share names with that class but differ in type: ids and RemainSecond are int here, and
 * Discount is float rather than String. Neither this class nor its ProductParameters is
 * Serializable.
 */
package com.norbelia.mall.bean;

public class GroupProductInfo {

	/**
	 * The ids are ints here, while GroupBuyDetailInfo.Data holds the same ids as Strings, so
	 * moving a value between the two needs a conversion.
	 */
	private int Activity_Id;

	private int Product_Id;

	// 满减标识
	private int ManLiJianFlag;

	/**
	 * Uses this class's own nested ProductParameters. That type is distinct from
	 * GroupBuyDetailInfo.ProductParameters even though the fields match, so an instance of one
	 * cannot be assigned to the other.
	 */
	private ProductParameters ProductParameters;

	private String Product_Code;

	private String Product_Name;
	
	//满赠标识
	private int ManLiSongFlag;
	
	// 包邮标识
	private int BaoYouFlag;

	private int Brand_Id;

	private String Brand_CnName;

	/**
	 * Float prices, as in the detail record, so the stored values are approximate.
	 */
	private float Product_SalePrice;

	private float Product_GroupBuyPrice;

	/**
	 * The times stay as raw strings; nothing in this class parses or decodes them.
	 */
	private String BeginTime;

	private String EndTime;

	private String CurrentText;

	private String GroupBuyImage;

	/**
	 * Spelled GroupList_ID here but GroupList_Id in GroupBuyDetailInfo.Data, and an int here
	 * rather than a String.
	 */
	private int GroupList_ID;

	/**
	 * A float here but a String in GroupBuyDetailInfo.Data.
	 */
	private float Discount;

	private int GroupBuyPerson;

	private int GroupBuyQuantity;

	private int Commentcount;

	private int SaleQuantity;

	/**
	 * An int here, while GroupBuyDetailInfo.Data keeps RemainSecond as a long; no method in this
	 * class derives a time from it.
	 */
	private int RemainSecond;

	private String PopTitle;

	/**
	 * An int, while the detail record keeps ProductScore as a String.
	 */
	private int ProductScore;

	/**
	 * ManLiJianFlag, ManLiSongFlag and BaoYouFlag are stored as ints and read back unchanged; this
	 * class gives no value a special meaning.
	 */
	public int getManLiJianFlag() {
		return ManLiJianFlag;
	}

	public void setManLiJianFlag(int manLiJianFlag) {
		ManLiJianFlag = manLiJianFlag;
	}

	public ProductParameters getProductParameters() {
		return ProductParameters;
	}

	public void setProductParameters(ProductParameters productParameters) {
		ProductParameters = productParameters;
	}

	public int getManLiSongFlag() {
		return ManLiSongFlag;
	}

	public void setManLiSongFlag(int manLiSongFlag) {
		ManLiSongFlag = manLiSongFlag;
	}

	public int getBaoYouFlag() {
		return BaoYouFlag;
	}

	public void setBaoYouFlag(int baoYouFlag) {
		BaoYouFlag = baoYouFlag;
	}

	public int getGroupList_ID() {
		return GroupList_ID;
	}

	public void setGroupList_ID(int groupList_ID) {
		GroupList_ID = groupList_ID;
	}

	public int getActivity_Id() {
		return Activity_Id;
	}

	public void setActivity_Id(int activity_Id) {
		this.Activity_Id = activity_Id;
	}

	public int getProduct_Id() {
		return Product_Id;
	}

	public void setProduct_Id(int product_Id) {
		this.Product_Id = product_Id;
	}

	public String getProduct_Code() {
		return Product_Code;
	}

	public void setProduct_Code(String product_Code) {
		this.Product_Code = product_Code;
	}

	public String getProduct_Name() {
		return Product_Name;
	}

	public void setProduct_Name(String product_Name) {
		this.Product_Name = product_Name;
	}

	public int getBrand_Id() {
		return Brand_Id;
	}

	public void setBrand_Id(int brand_Id) {
		this.Brand_Id = brand_Id;
	}

	public String getBrand_CnName() {
		return Brand_CnName;
	}

	public void setBrand_CnName(String brand_CnName) {
		this.Brand_CnName = brand_CnName;
	}

	public float getProduct_SalePrice() {
		return Product_SalePrice;
	}

	public void setProduct_SalePrice(float product_SalePrice) {
		this.Product_SalePrice = product_SalePrice;
	}

	public float getProduct_GroupBuyPrice() {
		return Product_GroupBuyPrice;
	}

	public void setProduct_GroupBuyPrice(float product_GroupBuyPrice) {
		this.Product_GroupBuyPrice = product_GroupBuyPrice;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getCurrentText() {
		return CurrentText;
	}

	public void setCurrentText(String currentText) {
		CurrentText = currentText;
	}

	public String getGroupBuyImage() {
		return GroupBuyImage;
	}

	public void setGroupBuyImage(String groupBuyImage) {
		GroupBuyImage = groupBuyImage;
	}

	public float getDiscount() {
		return Discount;
	}

	public void setDiscount(float discount) {
		Discount = discount;
	}

	public int getGroupBuyPerson() {
		return GroupBuyPerson;
	}

	public void setGroupBuyPerson(int groupBuyPerson) {
		GroupBuyPerson = groupBuyPerson;
	}

	public int getGroupBuyQuantity() {
		return GroupBuyQuantity;
	}

	public void setGroupBuyQuantity(int groupBuyQuantity) {
		GroupBuyQuantity = groupBuyQuantity;
	}

	public int getCommentcount() {
		return Commentcount;
	}

	public void setCommentcount(int commentcount) {
		Commentcount = commentcount;
	}

	public int getSaleQuantity() {
		return SaleQuantity;
	}

	public void setSaleQuantity(int saleQuantity) {
		SaleQuantity = saleQuantity;
	}

	public int getRemainSecond() {
		return RemainSecond;
	}

	public void setRemainSecond(int remainSecond) {
		RemainSecond = remainSecond;
	}

	public String getPopTitle() {
		return PopTitle;
	}

	public void setPopTitle(String popTitle) {
		PopTitle = popTitle;
	}

	public int getProductScore() {
		return ProductScore;
	}

	public void setProductScore(int productScore) {
		ProductScore = productScore;
	}

	/**
	 * A non-static inner class, so each instance needs an enclosing GroupProductInfo. All of its
	 * fields are strings, including Brand_Id, which the outer class holds as an int.
	 */
	public class ProductParameters {
		private String Product_Code;

		private String Product_Name;

		private String Brand_Id;

		private String Brand_CnName;

		private String BigType_Id;

		private String Efficacy;

		private String Capability;

		private String ProductArea;

		private String Pack;

		private String Quality;

		private String SuitableCrowd;

		public String getProduct_Code() {
			return Product_Code;
		}

		public void setProduct_Code(String product_Code) {
			Product_Code = product_Code;
		}

		public String getProduct_Name() {
			return Product_Name;
		}

		public void setProduct_Name(String product_Name) {
			Product_Name = product_Name;
		}

		public String getBrand_Id() {
			return Brand_Id;
		}

		public void setBrand_Id(String brand_Id) {
			Brand_Id = brand_Id;
		}

		public String getBrand_CnName() {
			return Brand_CnName;
		}

		public void setBrand_CnName(String brand_CnName) {
			Brand_CnName = brand_CnName;
		}

		public String getBigType_Id() {
			return BigType_Id;
		}

		public void setBigType_Id(String bigType_Id) {
			BigType_Id = bigType_Id;
		}

		public String getEfficacy() {
			return Efficacy;
		}

		public void setEfficacy(String efficacy) {
			Efficacy = efficacy;
		}

		public String getCapability() {
			return Capability;
		}

		public void setCapability(String capability) {
			Capability = capability;
		}

		public String getProductArea() {
			return ProductArea;
		}

		public void setProductArea(String productArea) {
			ProductArea = productArea;
		}

		public String getPack() {
			return Pack;
		}

		public void setPack(String pack) {
			Pack = pack;
		}

		public String getQuality() {
			return Quality;
		}

		public void setQuality(String quality) {
			Quality = quality;
		}

		public String getSuitableCrowd() {
			return SuitableCrowd;
		}

		public void setSuitableCrowd(String suitableCrowd) {
			SuitableCrowd = suitableCrowd;
		}

	}

}
