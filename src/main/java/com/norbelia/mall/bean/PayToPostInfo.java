/*
 * Serializable freight result: TotalCount plus a list of PayToPost entries. Each entry describes
 * one delivery option for a province, city and region, with its carrier, charges, delivery time
 * range and payment-support flags. The class only stores what it is given. TotalCount is not
 * derived from the list, so the two can disagree.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class PayToPostInfo implements Serializable {

	private int TotalCount;
	/**
	 * The field shares its name with java.util.List. Java keeps variable and type names apart, so
	 * List<PayToPost> in the accessors still names the interface, while List alone in an
	 * expression means this field.
	 */
	private List<PayToPost> List;

	public List<PayToPost> getList() {
		return List;
	}

	public void setList(List<PayToPost> list) {
		List = list;
	}

	public int getTotalCount() {
		return TotalCount;
	}

	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}

	/**
	 * Non-static inner class: each PayToPost holds a hidden reference to its PayToPostInfo and
	 * needs an outer instance to be created. Serializing a PayToPost on its own also writes that
	 * outer object.
	 */
	public class PayToPost implements Serializable {
		/**
		 * Province, city and region each come as an id and a separate name, and nothing ties a
		 * name to its id.
		 */
		private int ProvinceId;// 省Id
		private int CityId;// 二级地区Id
		private int RegionId;// 区域ID
		/**
		 * FactCharge is the freight actually charged, DispatchCharge the starting freight and
		 * DispatchReule a discount value. The class stores all three as given and computes none of
		 * them from the others.
		 */
		private float FactCharge;// 运费
		private int DispatchWay;
		private String Companyname;// 物流公司
		private String CityName;// 二级地区名
		private int ExpressScope;// 配送范围，包括偏远地区
		private String RegionName;// 区域名
		/**
		 * Yes/no settings such as IsCOD, IsPOS, IsHighUserLevelFree and Enable are ints rather
		 * than booleans, so the meaning of each value comes from whoever fills them.
		 */
		private int IsCOD;// 是否支持货到付款
		private String Creator;// 创建者
		/**
		 * Creation and modification dates are strings taken as they come; no date parsing happens
		 * here.
		 */
		private String CreateDate;// 创建时间
		private float DispatchCharge;// 初始运费
		private float DispatchReule;// 默认折扣数
		private String Modifier;// 修改者
		private String ModifyDate;// 修改时间
		private String DeleteBy;// 删除标志
		private int IsPOS;// 是否支持pos机支付方式
		/**
		 * Delivery times are kept as strings and not parsed, so comparing MinExpressAging with
		 * MaxExpressAging needs conversion by the caller.
		 */
		private String MaxExpressAging;// 配送最长时间
		private String MinExpressAging;// 配送最短时间
		private int IsHighUserLevelFree;// 是否高黄金会员免运费
		private String Remark;// 备注
		private String ProvinceName;// 省名字
		private int InterfaceID;// 物流接口Id
		private int Enable;// 是否启用
		
		public String getMinExpressAging() {
			return MinExpressAging;
		}

		public void setMinExpressAging(String minExpressAging) {
			MinExpressAging = minExpressAging;
		}

		public int getDispatchWay() {
			return DispatchWay;
		}

		public void setDispatchWay(int dispatchWay) {
			DispatchWay = dispatchWay;
		}

		public int getCityId() {
			return CityId;
		}

		public void setCityId(int cityId) {
			CityId = cityId;
		}

		public float getDispatchCharge() {
			return DispatchCharge;
		}

		public void setDispatchCharge(float dispatchCharge) {
			DispatchCharge = dispatchCharge;
		}

		public String getRegionName() {
			return RegionName;
		}

		public void setRegionName(String regionName) {
			RegionName = regionName;
		}

		public String getCreator() {
			return Creator;
		}

		public void setCreator(String creator) {
			Creator = creator;
		}

		public String getCityName() {
			return CityName;
		}

		public void setCityName(String cityName) {
			CityName = cityName;
		}

		public String getDeleteBy() {
			return DeleteBy;
		}

		public void setDeleteBy(String deleteBy) {
			DeleteBy = deleteBy;
		}

		public int getIsHighUserLevelFree() {
			return IsHighUserLevelFree;
		}

		public void setIsHighUserLevelFree(int isHighUserLevelFree) {
			IsHighUserLevelFree = isHighUserLevelFree;
		}

		public String getModifier() {
			return Modifier;
		}

		public void setModifier(String modifier) {
			Modifier = modifier;
		}

		public int getIsCOD() {
			return IsCOD;
		}

		public void setIsCOD(int isCOD) {
			IsCOD = isCOD;
		}

		public int getProvinceId() {
			return ProvinceId;
		}

		public void setProvinceId(int provinceId) {
			ProvinceId = provinceId;
		}

		public String getCreateDate() {
			return CreateDate;
		}

		public void setCreateDate(String createDate) {
			CreateDate = createDate;
		}

		public int getExpressScope() {
			return ExpressScope;
		}

		public void setExpressScope(int expressScope) {
			ExpressScope = expressScope;
		}

		public float getDispatchReule() {
			return DispatchReule;
		}

		public void setDispatchReule(float dispatchReule) {
			DispatchReule = dispatchReule;
		}

		public String getModifyDate() {
			return ModifyDate;
		}

		public void setModifyDate(String modifyDate) {
			ModifyDate = modifyDate;
		}

		public String getMaxExpressAging() {
			return MaxExpressAging;
		}

		public void setMaxExpressAging(String maxExpressAging) {
			MaxExpressAging = maxExpressAging;
		}

		public int getInterfaceID() {
			return InterfaceID;
		}

		public void setInterfaceID(int interfaceID) {
			InterfaceID = interfaceID;
		}

		public int getEnable() {
			return Enable;
		}

		public void setEnable(int enable) {
			Enable = enable;
		}

		public int getRegionId() {
			return RegionId;
		}

		public void setRegionId(int regionId) {
			RegionId = regionId;
		}

		public int getIsPOS() {
			return IsPOS;
		}

		public void setIsPOS(int isPOS) {
			IsPOS = isPOS;
		}

		public String getProvinceName() {
			return ProvinceName;
		}

		public void setProvinceName(String provinceName) {
			ProvinceName = provinceName;
		}

		public String getRemark() {
			return Remark;
		}

		public void setRemark(String remark) {
			Remark = remark;
		}

		public float getFactCharge() {
			return FactCharge;
		}

		public void setFactCharge(float factCharge) {
			FactCharge = factCharge;
		}

		public String getCompanyname() {
			return Companyname;
		}

		public void setCompanyname(String companyname) {
			Companyname = companyname;
		}

	}
}
