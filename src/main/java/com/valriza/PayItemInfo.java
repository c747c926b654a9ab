/*
 * Carries one purchasable item's pay code, name, price and count, all as strings, with setters for
 * filling it in step by step.
 */
package com.valriza;

public class PayItemInfo
{
  private String mPayCode;
  private String mItemName;
  private String mItemPrice;
  private String mItemCount;
  
  /**
   * Leaves every field null, so toString prints "null" for any field that is never set.
   */
  public PayItemInfo()
  {
    
  }
  
  /**
   * Price and count are stored exactly as given and never parsed, so no number format is enforced
   * here.
   */
  public PayItemInfo(String code, String name, String value, String count)
  {
    mPayCode = code;
    mItemName = name;
    mItemPrice = value;
    mItemCount = count;
  }
  
  public void setPayCode(String code)
  {
    mPayCode = code;
  }
  
  public String getPayCode()
  {
    return mPayCode;
  }
  
  public void setItemName(String name)
  {
    mItemName = name;
  }
  
  public String getItemName()
  {
    return mItemName;
  }
  
  public void setItemPrice(String value)
  {
    mItemPrice = value;
  }
  
  public String getItemPrice()
  {
    return mItemPrice;
  }
  
  public void setItemCount(String value)
  {
    mItemCount = value;
  }
  
  public String getItemCount()
  {
    return mItemCount;
  }
  
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("payCode: " + mPayCode).append(", name: " + mItemName)
    .append(", price: " + mItemPrice)
    .append(", count: " + mItemCount);
    return builder.toString();
  }
}
