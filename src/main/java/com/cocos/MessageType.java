/*
 * Maps message kinds to the integer codes 1 to 3 and back, with fromValue as the inverse of
 * getValue.
 */
package com.cocos;

public enum MessageType
{
  TYPE_TEXT(1),  TYPE_VOICE(2),  TYPE_IMG(3);
  
  private int value;
  
  private MessageType(int paramInt)
  {
    this.value = paramInt;
  }
  
  public static MessageType fromValue(int paramInt)
  {
    switch (paramInt)
    {
    default: 
      // A code outside 1..3 throws AssertionError instead of returning null, so callers must pass
      // a known code.
      throw new AssertionError("Message type is invalid. value:" + paramInt);
    case 1: 
      return TYPE_TEXT;
    case 2: 
      return TYPE_VOICE;
    case 3: 
      return TYPE_IMG;
    }
  }
  
  public final int getValue()
  {
    return this.value;
  }
}
