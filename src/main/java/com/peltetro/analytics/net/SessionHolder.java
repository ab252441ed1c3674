/*
 * Holds a success flag and a result code. If no code was set, getResultCode creates code 1000 on
 * first read, so it never returns null.
 */
package com.peltetro.analytics.net;

public final class SessionHolder
{
  private boolean success = false;
  
  private ResultCode resultCode;
  
  public final void setResultCode(int code)
  {
    this.resultCode = new ResultCode(code, null);
  }
  
  public final void setSuccess(boolean success)
  {
    this.success = success;
  }
  
  public final boolean isSuccess()
  {
    return this.success;
  }
  
  public final ResultCode getResultCode()
  {
    if (this.resultCode == null) {
      this.resultCode = new ResultCode(1000, "unexception...");
    }
    return this.resultCode;
  }
}
