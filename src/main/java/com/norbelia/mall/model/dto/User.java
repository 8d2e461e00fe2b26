package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTUser;

/**
 * Answer of "login" / "register": the signed-in user.
 */
public class User extends BaseDTO {

  /**
   * Null when the answer has no "user" object, so check isSuccess first.
   */
  public TTUser user;
}
