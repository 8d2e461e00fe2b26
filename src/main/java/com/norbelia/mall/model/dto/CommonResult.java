package com.norbelia.mall.model.dto;

import java.util.Map;

/**
 * A plain key/value answer, e.g. save2Sproduct's {"data":{"productId":"..."}}.
 */
public class CommonResult extends BaseDTO {

  /**
   * The keys vary by action, so read each one with a null check.
   */
  public Map<String, String> data;
}
