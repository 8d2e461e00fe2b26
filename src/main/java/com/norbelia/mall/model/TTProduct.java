/*
 * Product record filled by Gson, with helpers that format its type, creation date and distance for
 * display, and a nested Grade holding a score and a comment count.
 */
package com.norbelia.mall.model;

import com.google.gson.annotations.SerializedName;
import com.norbelia.mall.util.TuanUtils;

import java.util.List;

public class TTProduct {

  public int modelId;
  public String contactName;
  public long createTime;
  public long deadline;
  public String description;
  public String details;
  public String distance;
  @SerializedName("buyerReading")
  public String buyHint;
  
  @SerializedName("productId")
  public String id;
  @SerializedName("productName")
  public String name;
  @SerializedName("tgprice")
  public String price;
  
  public String imagePath;
  @SerializedName("isSupplier")
  public String isSupplier;
  public String newOrold;
  public String phone;
  public String refund;
  public String repertory;
  public String soldout;
  public String scprice;
  public int isOffShelves;
  public int favorited;
  
  public Grade grade;
  
  /**
   * Returns the merchant label when isSupplier is exactly "1", and the individual label for
   * anything else, null included.
   */
  public String getType() {
    return "1".equals(isSupplier) ? "商家" : "个人";
  }
  
  public String getCreateTime() {
    return TuanUtils.formatDate(createTime);
  }
  
  /**
   * distance must be numeric text or parseDouble throws; e.g. "250" gives "250.0M" and "2500"
   * gives "2KM", with the kilometres truncated rather than rounded.
   */
  public String getDistance() {
    double ds = Double.parseDouble(distance);
    if (ds < 1000) {
      return ds + "M";
    } else {
      return (int)(ds / 1000) + "KM";
    }
  }

  public List<TTProductLite> products;
  public List<TTImage> imagePaths;
  
  public static class Grade {
    @SerializedName("pingfen")
    public double score;
    
    @SerializedName("size")
    public int commentCount;
  }
  
  
  /**
   * Copies only id, name and price; every other field stays at its default.
   */
  public static TTProduct fromTTProductLite(TTProductLite tpl) {
    TTProduct product = new TTProduct();
    product.id = tpl.id;
    product.name = tpl.name;
    product.price = tpl.price;
    
    return product;
  }
}
