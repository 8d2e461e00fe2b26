/*
 * Coupon record whose Gson keys differ from the Java names for code, id, name and status.
 */
package com.norbelia.mall.model;

import com.google.gson.annotations.SerializedName;

public class TTCoupon {
  @SerializedName("YZM")
  public String code;
  public long deadline;
  public int amount;
  public String evaluate;
  @SerializedName("groupVolumeId")
  public String id;
  public String orderId;
  public String productId;
  @SerializedName("groupvolumeName")
  public String name;
  @SerializedName("isUserd")
  public int status;
  
  
  /**
   * True only when evaluate parses to 1; null or non-numeric text yields false.
   */
  public boolean isEvaluate() {
    try {
      return Integer.parseInt(evaluate) == 1;
    } catch (Exception e) {
      return false;
    }
  }
}
