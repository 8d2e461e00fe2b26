/*
 * Holds one photo path and whether it is currently checked.
 */
package com.norbelia.mall.model;

public class PickPhotoData {
  
  public String path;
  public boolean checked;
  
  public PickPhotoData(String path, boolean checked) {
    this.path = path;
    this.checked = checked;
  }
}
