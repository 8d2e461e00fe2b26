/*
 * Holds one group-buy detail response: a status flag and message, paging numbers, a list of Data
 * records, an attribute block and several product attribute strings. Data and ProductParameters
 * are non-static inner classes, so each of their instances is tied to an outer GroupBuyDetailInfo
 * and must be created through one. Callers read the record through getData, which hands back only
 * the first list element. Data.getCurrTime derives a time from EndTime and RemainSecond through
 * EncodingUtil and DateUtil. All three types implement Serializable, and every setter stores its
 * argument without checking it.
 */
package com.norbelia.mall.bean;

import com.norbelia.mall.utils.DateUtil;
import com.norbelia.mall.utils.EncodingUtil;

import java.io.Serializable;
import java.util.List;

public class GroupBuyDetailInfo implements Serializable {

	/**
	 * A plain boolean that starts as false until set; nothing in this class gives true or false a
	 * meaning.
	 */
	private boolean ErrorCode;

	private String Message;

	/**
	 * Paging counters are copied as received; nothing here keeps PageIndex within Pages or relates
	 * it to PagesSize.
	 */
	private int Pages;

	private int PagesSize;

	private int PageIndex;

	/**
	 * The whole list is kept, but no accessor returns it: getData exposes only its first element.
	 */
	private List<Data> Data;

	/**
	 * An outer attribute block separate from the ProductParameters field inside Data; both use the
	 * same inner type, and nothing copies one into the other.
	 */
	private ProductParameters ProductParameters;
	// 拼友数
	private String GroupBuyPerson;
	/**
	 * Free-text attributes kept as strings with no parsing. ImgList is a single string rather than
	 * a list, so any splitting into separate images happens outside this class.
	 */
	private String Gongxiao;
	private String ManJian;
	private String ManZeng;
	private String ImgList;
	private String Quality;
	private String Chandi;

	private String Guige;

	public String getGroupBuyPerson() {
		return GroupBuyPerson;
	}

	public void setGroupBuyPerson(String groupBuyPerson) {
		GroupBuyPerson = groupBuyPerson;
	}

	public ProductParameters getProductParameters() {
		return ProductParameters;
	}

	public void setProductParameters(ProductParameters productParameters) {
		ProductParameters = productParameters;
	}

	public boolean getErrorCode() {
		return ErrorCode;
	}

	public void setErrorCode(boolean errorCode) {
		this.ErrorCode = errorCode;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public int getPages() {
		return Pages;
	}

	public void setPages(int pages) {
		this.Pages = pages;
	}

	public int getPagesSize() {
		return PagesSize;
	}

	public void setPagesSize(int pagesSize) {
		this.PagesSize = pagesSize;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.PageIndex = pageIndex;
	}

	/**
	 * Returns the first element of the Data list, or null when the list is null or empty; for
	 * example, a list of three records yields only the first. Callers must null-check the result.
	 * The setter takes the whole list while the getter returns one Data, so the property's get and
	 * set types differ.
	 */
	public Data getData() {
		if(Data == null || Data.size() == 0){
			return null;
		}
		return this.Data.get(0);
	}

	/**
	 * Stores the caller's list reference directly, so later changes to that list show through
	 * getData.
	 */
	public void setData(List<Data> data) {
		this.Data = data;
	}

	public String getManJian() {
		return ManJian;
	}

	public void setManJian(String manJian) {
		ManJian = manJian;
	}

	public String getManZeng() {
		return ManZeng;
	}

	public void setManZeng(String manZeng) {
		ManZeng = manZeng;
	}

	public String getImgList() {
		return ImgList;
	}

	public void setImgList(String imgList) {
		ImgList = imgList;
	}

	public String getQuality() {
		return Quality;
	}

	public void setQuality(String quality) {
		Quality = quality;
	}

	public String getChandi() {
		return Chandi;
	}

	public void setChandi(String chandi) {
		Chandi = chandi;
	}

	public String getGongxiao() {
		return Gongxiao;
	}

	public void setGongxiao(String gongxiao) {
		Gongxiao = gongxiao;
	}

	public String getGuige() {
		return Guige;
	}

	public void setGuige(String guige) {
		Guige = guige;
	}

	/**
	 * One group-buy record. As a non-static inner class, each Data keeps a hidden reference to its
	 * enclosing GroupBuyDetailInfo, so it can only be built through an outer instance, and
	 * serializing it also writes that outer object.
	 */
	public class Data implements Serializable {

		private String GroupList_Id;

		private String Activity_Id;

		private String Product_Id;

		private String Product_Code;

		private String Product_Name;

		private String Brand_Id;

		private String Brand_CnName;

		private String Brand_EnName;

		private String Type_ID;

		private String Type_Name;

		/**
		 * Prices are float, so a value such as 0.1 is stored approximately; any sums or
		 * comparisons built on them inherit that rounding.
		 */
		private float Product_SalePrice;

		private float Product_VipPrice;

		private float Product_GroupBuyPrice;

		/**
		 * Time strings are kept as received. getCurrTime URL-decodes EndTime before parsing it, so
		 * EndTime is read as encoded text.
		 */
		private String BeginTime;

		private String EndTime;

		private String CurrentText;

		private String GroupBuyImage;

		private String ImageDescription;

		private String Discount;

		/**
		 * An int here, while the outer class keeps GroupBuyPerson as a String; the two are not
		 * kept in step.
		 */
		private int GroupBuyPerson;

		private int GroupBuyQuantity;

		private int Commentcount;

		private String BigType_Id;

		private String BigType_Name;

		private int SaleQuantity;

		private int Product_storage_mall;

		private String PopTitle;

		private String ProductScore;

		private String ProductHot;

		private String ProductContent;

		private int LowLimit;

		private int BuyNumber;

		/**
		 * A plain int flag; no method here interprets its value.
		 */
		private int IsCanBuy;
		// 秒数
		private long RemainSecond;
		/**
		 * Uses the enclosing class's ProductParameters type, the same type as the outer field of
		 * that name.
		 */
		private ProductParameters ProductParameters;

		private String ListDetails;

		private String ProductDesc;

		private int ShowProductCount;

		private int AskCount;

		/**
		 * Starts at 1 rather than 0, so an instance whose value is never set reports 1.
		 */
		private int IsFavorite = 1;

		/**
		 * Holds the last result of getCurrTime. Each call overwrites it, so a value passed to
		 * setCurrTime lasts only until the next get.
		 */
		private long CurrTime;

		private String ProductShot;

		/**
		 * Computes the value instead of returning the field. EndTime is URL-decoded, parsed to a
		 * long by DateUtil.parseDate, and RemainSecond is then subtracted as-is with no unit
		 * scaling. For example, if parseDate yields 5000 and RemainSecond is 120, the result is
		 * 4880. The result is also written to CurrTime, so this getter changes state.
		 */
		public long getCurrTime() {
			String endTime = EncodingUtil.urlDeocde(getEndTime());
			long end = DateUtil.parseDate(endTime);
			CurrTime = end - RemainSecond;
			return CurrTime;
		}

		public void setCurrTime(long currTime) {
			CurrTime = currTime;
		}

		public String getGroupList_Id() {
			return GroupList_Id;
		}

		public void setGroupList_Id(String groupList_Id) {
			GroupList_Id = groupList_Id;
		}

		public String getProductDesc() {
			return ProductDesc;
		}

		public void setProductDesc(String productDesc) {
			ProductDesc = productDesc;
		}

		public int getShowProductCount() {
			return ShowProductCount;
		}

		public void setShowProductCount(int showProductCount) {
			ShowProductCount = showProductCount;
		}

		public int getAskCount() {
			return AskCount;
		}

		public void setAskCount(int askCount) {
			AskCount = askCount;
		}

		public int getIsFavorite() {
			return IsFavorite;
		}

		public void setIsFavorite(int isFavorite) {
			IsFavorite = isFavorite;
		}

		public String getActivity_Id() {
			return Activity_Id;
		}

		public void setActivity_Id(String activity_Id) {
			Activity_Id = activity_Id;
		}

		public String getProduct_Id() {
			return Product_Id;
		}

		public void setProduct_Id(String product_Id) {
			Product_Id = product_Id;
		}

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

		public String getBrand_EnName() {
			return Brand_EnName;
		}

		public void setBrand_EnName(String brand_EnName) {
			Brand_EnName = brand_EnName;
		}

		public String getType_ID() {
			return Type_ID;
		}

		public void setType_ID(String type_ID) {
			Type_ID = type_ID;
		}

		public String getType_Name() {
			return Type_Name;
		}

		public void setType_Name(String type_Name) {
			Type_Name = type_Name;
		}

		public float getProduct_SalePrice() {
			return Product_SalePrice;
		}

		public void setProduct_SalePrice(float product_SalePrice) {
			Product_SalePrice = product_SalePrice;
		}

		public float getProduct_VipPrice() {
			return Product_VipPrice;
		}

		public void setProduct_VipPrice(float product_VipPrice) {
			Product_VipPrice = product_VipPrice;
		}

		public float getProduct_GroupBuyPrice() {
			return Product_GroupBuyPrice;
		}

		public void setProduct_GroupBuyPrice(float product_GroupBuyPrice) {
			Product_GroupBuyPrice = product_GroupBuyPrice;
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

		/**
		 * A new EndTime changes what the next getCurrTime returns, because that value is
		 * recomputed from it on every call.
		 */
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

		public String getImageDescription() {
			return ImageDescription;
		}

		public void setImageDescription(String imageDescription) {
			ImageDescription = imageDescription;
		}

		public String getDiscount() {
			return Discount;
		}

		public void setDiscount(String discount) {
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

		public String getBigType_Id() {
			return BigType_Id;
		}

		public void setBigType_Id(String bigType_Id) {
			BigType_Id = bigType_Id;
		}

		public String getBigType_Name() {
			return BigType_Name;
		}

		public void setBigType_Name(String bigType_Name) {
			BigType_Name = bigType_Name;
		}

		public int getSaleQuantity() {
			return SaleQuantity;
		}

		public void setSaleQuantity(int saleQuantity) {
			SaleQuantity = saleQuantity;
		}

		public int getProduct_storage_mall() {
			return Product_storage_mall;
		}

		public void setProduct_storage_mall(int product_storage_mall) {
			Product_storage_mall = product_storage_mall;
		}

		public String getPopTitle() {
			return PopTitle;
		}

		public void setPopTitle(String popTitle) {
			PopTitle = popTitle;
		}

		public String getProductScore() {
			return ProductScore;
		}

		public void setProductScore(String productScore) {
			ProductScore = productScore;
		}

		public String getProductHot() {
			return ProductHot;
		}

		public void setProductHot(String productHot) {
			ProductHot = productHot;
		}

		public String getProductContent() {
			return ProductContent;
		}

		public void setProductContent(String productContent) {
			ProductContent = productContent;
		}

		public int getLowLimit() {
			return LowLimit;
		}

		public void setLowLimit(int lowLimit) {
			LowLimit = lowLimit;
		}

		public int getBuyNumber() {
			return BuyNumber;
		}

		public void setBuyNumber(int buyNumber) {
			BuyNumber = buyNumber;
		}

		public int getIsCanBuy() {
			return IsCanBuy;
		}

		public void setIsCanBuy(int isCanBuy) {
			IsCanBuy = isCanBuy;
		}

		public long getRemainSecond() {
			return RemainSecond;
		}

		/**
		 * Likewise feeds getCurrTime, which subtracts this value from the parsed EndTime each time
		 * it runs.
		 */
		public void setRemainSecond(long remainSecond) {
			RemainSecond = remainSecond;
		}

		public ProductParameters getProductParameters() {
			return ProductParameters;
		}

		public void setProductParameters(
				ProductParameters productParameters) {
			ProductParameters = productParameters;
		}

		public String getListDetails() {
			return ListDetails;
		}

		public void setListDetails(String listDetails) {
			ListDetails = listDetails;
		}

		public String getProductShot() {
			return ProductShot;
		}

		public void setProductShot(String productShot) {
			ProductShot = productShot;
		}

	}

	/**
	 * An attribute block used both by the outer object and by each Data. It is also a non-static
	 * inner class, so its instances belong to an outer GroupBuyDetailInfo. All of its fields are
	 * strings, including Brand_Id and BigType_Id.
	 */
	public class ProductParameters implements Serializable {

		private String Product_Code;

		private String Product_Name;

		private String Brand_Id;

		private String Brand_CnName;

		private String BigType_Id;

		/**
		 * Efficacy, Capability, ProductArea, Pack and Quality are free text. The outer class has
		 * its own Gongxiao, Chandi and Quality strings, which this type does not link to.
		 */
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
