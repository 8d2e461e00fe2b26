/*
 * Comment record: overall grade, text, creation time as a long, and author name.
 */
package com.norbelia.mall.model;

public class TTComment {
  public int allgrade;
  public String content;
  public long createTime;
  public String username;
}
