/*
 * Three search targets: products, second-hand items and sellers.
 */
package com.norbelia.mall.model;

public enum SearchType {
  Product,
  SecondHand,
  Seller;
}
