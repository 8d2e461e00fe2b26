/*
 * Image path and id, read by Gson from imagePath and productsImageId.
 */
package com.norbelia.mall.model;

import com.google.gson.annotations.SerializedName;

public class TTImage {

  @SerializedName("imagePath")
  public String path;
  
  @SerializedName("productsImageId")
  public String id;
}
