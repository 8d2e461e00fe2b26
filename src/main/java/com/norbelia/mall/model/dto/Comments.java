package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTComment;

import java.util.List;

/**
 * Answer of "getGuestbook": one page of a product's reviews.
 */
public class Comments extends BaseDTO {

  /**
   * Null, not empty, when the answer has no "comments" array.
   */
  public List<TTComment> comments;
}
