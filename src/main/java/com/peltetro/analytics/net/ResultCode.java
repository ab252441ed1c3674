/*
 * Holds an integer result code, 1000 until set. The message argument is discarded.
 */
package com.peltetro.analytics.net;

public final class ResultCode
{
  private int code = 1000;
  
  public ResultCode(int code, String message)
  {
    this.code = code;
  }
  
  public final int getCode()
  {
    return this.code;
  }
}
