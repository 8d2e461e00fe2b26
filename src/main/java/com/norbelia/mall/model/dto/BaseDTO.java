package com.norbelia.mall.model.dto;

/**
 * Status part of every dealMp.do answer ({"code":0,"msg":"..."}); the payload classes extend it.
 * HttpUtils_2 builds one with code -1 for HTTP and network failures.
 */
public class BaseDTO {

  /**
   * Gson leaves this at 0 when the answer omits it, and isSuccess then reads it as success.
   */
  public int code;
  public String msg;

  public BaseDTO() {
  }

  public BaseDTO(int code, String msg) {
    this.code = code;
    this.msg = msg;
  }

  /**
   * Only code 0 counts as success.
   */
  public boolean isSuccess() {
    return code == 0;
  }
}
