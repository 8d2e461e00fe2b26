/*
 * Holds a response with three option lists: brands with counts, efficacy entries, and type entries
 * with parent ids and totals. Each list holds a non-static inner class, so entries belong to an
 * outer GroupBuySXInfo, and serializing one also writes that outer object. The lists are stored
 * and returned by reference with no checks.
 */
package com.norbelia.mall.bean;

import java.io.Serializable;
import java.util.List;

public class GroupBuySXInfo implements Serializable {

	private boolean ErrorCode;

	private String Message;

	private List<BrandData> BrandData;

	private List<EfficacyData> EfficacyData;

	private List<TypeData> TypeData;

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

	public List<BrandData> getBrandData() {
		return BrandData;
	}

	public void setBrandData(List<BrandData> brandData) {
		this.BrandData = brandData;
	}

	public List<EfficacyData> getEfficacyData() {
		return EfficacyData;
	}

	public void setEfficacyData(List<EfficacyData> efficacyData) {
		this.EfficacyData = efficacyData;
	}

	public List<TypeData> getTypeData() {
		return TypeData;
	}

	public void setTypeData(List<TypeData> typeData) {
		this.TypeData = typeData;
	}

	public class BrandData implements Serializable {

		/**
		 * TypeId ties the brand to a type id, but nothing here checks it against the TypeData
		 * list.
		 */
		private int TypeId;

		private int BrandId;

		private String BrandCNName;

		private int Count;

		/**
		 * An int flag with no meaning given in this class; GroupProductInfo carries a field of the
		 * same name.
		 */
		private int ManLiSongFlag;

		public int getTypeId() {
			return TypeId;
		}

		public void setTypeId(int typeId) {
			TypeId = typeId;
		}

		public int getBrandId() {
			return BrandId;
		}

		public void setBrandId(int brandId) {
			BrandId = brandId;
		}

		public String getBrandCNName() {
			return BrandCNName;
		}

		public void setBrandCNName(String brandCNName) {
			BrandCNName = brandCNName;
		}

		public int getCount() {
			return Count;
		}

		public void setCount(int count) {
			Count = count;
		}

		public int getManLiSongFlag() {
			return ManLiSongFlag;
		}

		public void setManLiSongFlag(int manLiSongFlag) {
			ManLiSongFlag = manLiSongFlag;
		}

	}

	public class EfficacyData implements Serializable {

		private int EfficacyId;

		private String EfficacyName;

		public int getEfficacyId() {
			return EfficacyId;
		}

		public void setEfficacyId(int efficacyId) {
			EfficacyId = efficacyId;
		}

		public String getEfficacyName() {
			return EfficacyName;
		}

		public void setEfficacyName(String efficacyName) {
			EfficacyName = efficacyName;
		}

	}

	public class TypeData implements Serializable {

		/**
		 * Parent_Id and Type_Id are plain ints; nothing here links entries through them or checks
		 * that a parent exists.
		 */
		private int Parent_Id;

		private int Type_Id;

		private String Type_Name;

		/**
		 * TypeTotal and Count are stored side by side, with no rule tying one to the other.
		 */
		private int TypeTotal;

		private int Count;

		public int getParent_Id() {
			return Parent_Id;
		}

		public void setParent_Id(int parent_Id) {
			Parent_Id = parent_Id;
		}

		public int getType_Id() {
			return Type_Id;
		}

		public void setType_Id(int type_Id) {
			Type_Id = type_Id;
		}

		public String getType_Name() {
			return Type_Name;
		}

		public void setType_Name(String type_Name) {
			Type_Name = type_Name;
		}

		public int getTypeTotal() {
			return TypeTotal;
		}

		public void setTypeTotal(int typeTotal) {
			TypeTotal = typeTotal;
		}

		public int getCount() {
			return Count;
		}

		public void setCount(int count) {
			Count = count;
		}

	}
}
