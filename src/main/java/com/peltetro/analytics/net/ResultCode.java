package com.peltetro.analytics.net;

public final class ResultCode
{
  private int code = 1000;
  
  public ResultCode(int paramInt, String paramString)
  {
    this.code = paramInt;
  }
  
  public final int getCode()
  {
    return this.code;
  }
}
