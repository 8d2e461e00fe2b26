package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTProductLite;

import java.util.List;

/**
 * Answer of "get2Sproduct": the second-hand goods the user has posted (bound by PostItemViewHolder).
 */
public class Posteds extends BaseDTO {

  /**
   * Same element type as Orders, read from the key "products".
   */
  public List<TTProductLite> products;
}
