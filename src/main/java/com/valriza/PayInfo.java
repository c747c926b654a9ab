/*
 * Collects payment and network facts as strings, each getter reading live from the PaymentManager,
 * ItemMapping and ConnectivityManager stored in the constructor. The getters for the payment
 * outcome return an empty string until a result exists, and several also wait until the manager
 * reports the payment done, so a caller can build a record at any moment without null checks.
 */
package com.valriza;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valriza.framework.CocosInterface;
import com.valriza.payment.PaymentManager;
import com.valriza.payment.PaymentResult;

public class PayInfo
{
  private final CocosInterface ccInc;
  private final PaymentManager paymentManager;
  private final   Context      mContext;
  private final   ItemMapping  mMapper;
  private final ConnectivityManager mConnectMgr;
  
  
  
  /**
   * Takes the activity, item mapper and payment manager from ccInc once; every later getter uses
   * these stored references rather than asking ccInc again.
   */
  public PayInfo(CocosInterface ccInc) 
  {
    this.ccInc = ccInc;
    mContext = ccInc.getActivity();
    mConnectMgr = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    mMapper = ccInc.getItemMapper();
    paymentManager = ccInc.getPaymentManager();
  }
  
  
  /**
   * True only when there is an active network whose type is mobile or Wi-Fi; an active network of
   * any other type counts as not connected.
   */
  private boolean isNetworkConnected(){  
    NetworkInfo nwinfo = mConnectMgr.getActiveNetworkInfo();   
    return !(nwinfo == null || !(nwinfo.getType() == ConnectivityManager.TYPE_MOBILE || nwinfo.getType() == ConnectivityManager.TYPE_WIFI));
  }  

  
  public String getRecordTime()
  {
    return String.valueOf(ccInc.getNetworkTS());
  }
  
  public String getRecordNetStatus()
  {
    // Connectivity is encoded as "1" or "0".
    return isNetworkConnected() ? String.valueOf(1) : String.valueOf(0);
  }
  
  public String getPayTime()
  {
    return String.valueOf(paymentManager.getBeginPaymentTime());
  }
  
  public String getOrderId()
  {
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return "";
    return rst.getPayCode();
  }
  
  public String getPayCode()
  {
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return "";
    return rst.getPayCode();
  }
  
  /**
   * Empty until a result exists and isPayDone is true; after that, the numeric result code as
   * text.
   */
  public String getPayResult()
  {
    String result = "";
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return result;
    
    if (!paymentManager.isPayDone())
      return result;
    
    int code = rst.getPayResult();
    result = String.valueOf(code);
    
    return result;
  }
  
  public String getPayResultParam()
  {
    
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return "";
    
    if (!paymentManager.isPayDone())
      return "";
    
    return rst.getReason();
  }
  
  /**
   * Unlike getPayResult, this checks only isPayDone and not whether a result object exists.
   */
  public String getPayResultTime()
  {
    String endTs = "";
    
    if (!paymentManager.isPayDone())
      return endTs;
    
    long ts = paymentManager.getEndPaymentTime();
    endTs = String.valueOf(ts);
    
    return endTs;
  }
  
  public String getMonthly()
  {
    String value = "";
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return value;
    value = String.valueOf(rst.getMonthly());
    return value;
  }
  
  public String getPayType()
  {
    String value = "";
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return value;
    int code = rst.getSdkType();
    value = String.valueOf(code);
    return value;
  }
  
  public String getPayChannelNum()
  {
    return mMapper.getChannelID();
  }
  
  /**
   * Looks up the channel name from the result's pay code and SDK type; a missing mapping becomes
   * "" instead of null.
   */
  public String getPayChannel()
  {
    String name = "";
    
    PaymentResult rst = paymentManager.getPayResult();
    if (rst == null)
      return name;
    
    name = mMapper.getPaySDKChannel(rst.getPayCode(), rst.getSdkType());
    if (name == null)
      name = "";
    
    return name;
  }
  
  /**
   * Returns "1" when the custom OK button was pressed and "0" otherwise; getPayCancelButtonStatus
   * does the same for Cancel.
   */
  public String getPayOkButtonStatus()
  {
    return String.valueOf(paymentManager.getCustomButtonOkPressed() ? 1 : 0);
  }
  
  public String getPayCancelButtonStatus()
  {
    return String.valueOf(paymentManager.getCustomButtonCancelPressed() ? 1 : 0);
  }
  
  public String getCustomThemeVersion()
  {
    return paymentManager.getThemeVersion();
  }
}
