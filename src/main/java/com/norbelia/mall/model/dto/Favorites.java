package com.norbelia.mall.model.dto;

import com.google.gson.annotations.SerializedName;
import com.norbelia.mall.model.TTProduct;

import java.util.List;

/**
 * Answer of "getFavoritesByUserId" / "getProductByIds": the favourite products.
 */
public class Favorites extends BaseDTO {

  /**
   * The annotation maps the JSON key "favorites" onto a field named products.
   */
  @SerializedName("favorites")
  public List<TTProduct> products;
}
