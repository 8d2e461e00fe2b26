/*
 * Callback interface that receives any number of untyped results in PostExecute.
 */
package com.norbelia.mall.manager;

public interface ClickCallBack {
  public void PostExecute(Object... params);
}
