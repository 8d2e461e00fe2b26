package com.norbelia.mall.model.dto;

import com.google.gson.annotations.SerializedName;
import com.norbelia.mall.model.TTCoupon;

import java.util.List;

/**
 * Answer of "getGroupvolume": the user's vouchers, under the server's "groupVolumes" key.
 */
public class Coupons extends BaseDTO {

  /**
   * The Java name differs from the JSON key, and parsing depends on this annotation.
   */
  @SerializedName("groupVolumes")
  public List<TTCoupon> coupons;
}
