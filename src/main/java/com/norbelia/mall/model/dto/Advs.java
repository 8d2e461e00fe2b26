package com.norbelia.mall.model.dto;

import com.norbelia.mall.model.TTAdv;

import java.util.List;

/**
 * Answer of the "adv" action: the banners of one home module.
 */
public class Advs extends BaseDTO {

  /**
   * Stays null when the answer has no "advs" array, so check before looping.
   */
  public List<TTAdv> advs;
}
