/*
 * Sign record holding only its creation time as a long.
 */
package com.norbelia.mall.model;

public class TTSign {

  public long createTime;
}
