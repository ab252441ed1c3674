/*
 * Maps receiver kinds to the codes 2 and 3 and back. fromValue throws AssertionError for any other
 * code, including 1, instead of returning null.
 */
package com.cocos;

public enum ReceiverKind
{
  TYPE_ACCOUNT(2),  TYPE_TAG(3);
  
  private int value;
  
  private ReceiverKind(int paramInt)
  {
    this.value = paramInt;
  }
  
  public static ReceiverKind fromValue(int paramInt)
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
