package com.peltetro.analytics.net;

public final class SessionHolder
{
  private boolean initialized = false;
  
  private ResultCode resultCode;
  
  public final void setResultCode(int paramInt)
  {
    this.resultCode = new ResultCode(paramInt, null);
  }
  
  public final void setInitialized(boolean paramBoolean)
  {
    this.initialized = paramBoolean;
  }
  
  public final boolean isInitialized()
  {
    return this.initialized;
  }
  
  public final ResultCode getResultCode()
  {
    if (this.resultCode == null) {
      this.resultCode = new ResultCode(1000, "unexception...");
    }
    return this.resultCode;
  }
}
