/*
 * Callback interface reporting a position, or an index with its result.
 */
package com.norbelia.mall.manager;

public interface FragCallback {

  void PostBack(int pos);
  void PostExecute(int index, Object result);
}
