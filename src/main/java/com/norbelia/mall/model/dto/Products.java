package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTProduct;

import java.util.List;

/**
 * A product list; HttpUtils_2/UploadUtil parse it skipping TTProduct.grade.
 */
public class Products extends BaseDTO {

  /**
   * Null when the answer has no "products" array, so check before looping.
   */
  public List<TTProduct> products;
}
