package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTProductLite;

import java.util.List;

/**
 * Answer of "getOrderByUserId" / "getJFOrderByUserId": one order line per product.
 */
public class Orders extends BaseDTO {

  /**
   * One entry per product line, so one order can span several entries.
   */
  public List<TTProductLite> orders;
}
