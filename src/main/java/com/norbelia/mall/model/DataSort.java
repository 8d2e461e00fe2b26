/*
 * Sort orders whose toString gives a string value equal to each constant's name.
 */
package com.norbelia.mall.model;

public enum DataSort {
  auto("auto"),
  createtime("createtime"),
  upPrice("upPrice"),
  downPrice("downPrice"),
  grade("grade"),
  downDistance("downDistance");

  
  private String sort;
  private DataSort(String sort) {
    this.sort = sort;
  }
  

  public String toString() {
    return sort;
  }
}
