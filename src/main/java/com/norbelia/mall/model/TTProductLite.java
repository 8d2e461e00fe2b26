/*
 * Serializable product summary that also carries order and coupon fields, with helpers that read
 * two used flags as ints.
 */
package com.norbelia.mall.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TTProductLite implements Serializable {

  private static final long serialVersionUID = 1L;
  
  public String amount;
  public String description;
  @SerializedName("productId")
  public String id;
  public String imagePath;
  
  /**
   * Gson fills isUsed2 from the isUsed key, while isUsed comes from isUserd, so the two flags stay
   * separate.
   */
  @SerializedName("isUsed")
  public String isUsed2;
  public int isReturn, isOffShelves;
  @SerializedName("isUserd")
  public String isUsed;
  @SerializedName("productName")
  public String name;
  public String reason;
  public String scprice;
  public String tn;
  @SerializedName("tgprice")
  public String price;
  
  public String groupVolumeId;
  public String orderId;
  public String totalMoney;
  
  public int refund;
  
  public int orderStatus;
  
  /**
   * Returns 0 when isUsed is null or not an integer; getUsed2 does the same for isUsed2.
   */
  public int getUsed() {
    try {
      return Integer.parseInt(isUsed);
    } catch (Exception e) {
      return 0;
    }
  }
  
  public int getUsed2() {
    try {
      return Integer.parseInt(isUsed2);
    } catch (Exception e) {
      return 0;
    }
  }
  
  public boolean checked;
}
