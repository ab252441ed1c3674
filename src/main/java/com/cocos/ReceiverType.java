/*
 * Pairs the receiver kinds with codes 2 and 3. fromValue reverses getValue and throws
 * AssertionError on any other code rather than returning null.
 */
package com.cocos;

public enum ReceiverType
{
  TYPE_ACCOUNT(2),  TYPE_TAG(3);
  
  private int value;
  
  private ReceiverType(int paramInt)
  {
    this.value = paramInt;
  }
  
  public static ReceiverType fromValue(int paramInt)
  {
    switch (paramInt)
    {
    default: 
      throw new AssertionError("Receiver type is invalid. value:" + paramInt);
    case 2: 
      return TYPE_ACCOUNT;
    case 3: 
      return TYPE_TAG;
    }
  }
  
  public final int getValue()
  {
    return this.value;
  }
}
