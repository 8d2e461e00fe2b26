package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTProductLite;

/**
 * Answer of "saveOrder" / "useIntegral": the order just made (orderId, tn, totalMoney...).
 */
public class OrderResult extends BaseDTO {

  /**
   * Null when the answer has no "order" object, so check isSuccess first.
   */
  public TTProductLite order;
}
