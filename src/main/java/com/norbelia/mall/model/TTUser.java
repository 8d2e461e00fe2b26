/*
 * User record with methods that keep the unpaid order count and the points string in step with
 * local actions.
 */
package com.norbelia.mall.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class TTUser {

  @SerializedName("userId")
  public String id;
  public String username;
  public String mobile;
  public String money;
  public String integral;
  @SerializedName("groupVolumes")
  public int couponCount;
  @SerializedName("favorites")
  
  public int favoriteCount;
  public OrderCount orders;
  
  public String getIntegral() {
    return TextUtils.isEmpty(integral) ? "0" : integral;
  }
  
  /**
   * Creates orders lazily, so counts start from zero when the server sent none.
   */
  public void addNotPay() {
    if (orders == null) {
      orders = new OrderCount();
    }
    
    orders.notPaid++;
  }
  
  public void setNotPayCount(int count){
    if (orders == null) {
      orders = new OrderCount();
    }
    
    orders.notPaid = count;
  }
  
  /**
   * Never lowers notPaid below zero.
   */
  public void removeNotPay() {
    if (orders != null && orders.notPaid > 0) 
      --orders.notPaid;
  }
  
  /**
   * A non-numeric integral makes parseInt throw, which is swallowed and leaves the value
   * unchanged; an empty one counts as 0.
   */
  public void addScore(int score) {
    try {
      int old = TextUtils.isEmpty(integral) ? 0 : Integer.parseInt(integral);
      integral = (old + score)+ "";
    } catch (Exception e) { }
  }
  
  public void subScore(int score) {
    try {
      int old = TextUtils.isEmpty(integral) ? 0 : Integer.parseInt(integral);
      // Subtracts only when the balance is at least 1, e.g. "5" minus 3 gives "2"; "0" is left as
      // is.
      if (old >= 1) {
        integral = (old - score)+ "";
      }
    } catch (Exception e) { }
  }
  
  public static class OrderCount {
    public int notPaid;
    public int paid;
  }
  
}
