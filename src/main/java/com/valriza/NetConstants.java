/*
 * Holds the fixed strings and integer codes shared by the networking code: a base address,
 * endpoint paths, request parameter names, response field names and command identifiers. Every
 * member is a compile-time constant, so changing a value changes what every reader of that name
 * sends or expects.
 */
package com.valriza;

public class NetConstants
{
  /**
   * Despite its name this holds a full HTTPS base URL, not an IP address; each endpoint path below
   * starts with a slash and this value has no trailing one, so joining them as SERVER_IP + GET_SDK
   * gives exactly one separator.
   */
  public static final String SERVER_IP = "https://payment.vendor.example/api/sdk";
  public static final String GET_SDK = "/config";
  public static final String POST_INFO = "/upload";
  public static final String GET_PAY_ID = "/order";
  public static final String GET_PAY_RESULT = "/status";
  public static final String GET_SDK_SWITCH_TIME = "/switchtime";
  public static final String POST_SDK_SWITCH_RESULT = "/switchresult";
  public static final String GET_CUSTOM_THEME = "/customtheme";
  public static final String POST_PAY_TYPE = "/postPayType";
  public static final String POST_SERVICE_UPDATE_RESULT = "/updateresult";

  //update configure
  public static final String SYNC_SDK_INFO = "/syncSdkInfo";
  // upload crash information
  public static final String UPLOAD_CRASH_INFO = "/uploadCrashInfo";
  /**
   * The same text "payid" is also held by URL_PAY_ID_PARA, so editing one of the two names leaves
   * the other unchanged.
   */
  public static final String RESPONSE_GET_PAY_ID = "payid";
  public static final String RESPONSE_GET_SDK = "sdk";
  public static final String RESPONSE_GET_SDK_SWITCH_TIME = "switchtime";
  
  public static final String URL_DEVICE_INFO_PARA = "deviceinfo";
  public static final String URL_APP_INFO_PARA = "appinfo";
  public static final String URL_UAP_PARA = "uapinfo";
  public static final String URL_MCCMNC_PARA = "mccmnc";
  public static final String URL_UID_PARA = "uid";
  public static final String URL_PAY_ID_PARA = "payid";
  public static final String URL_SWITCH_SDK_PARA = "sr";
  public static final String URL_LOG_PARA = "log";
  public static final String URL_LOG_TYPE = "uptype";
  public static final String URL_PAY_PARA = "payinfo";
  public static final String URL_SDK_VERSION = "sdkversion";
  public static final String URL_MD5_PARA = "md5";
  public static final String URL_CRASH_TIME = "crashtime";
  
  
  /**
   * URL_RESULT and URL_UPDATE_SERVICE_PARA are two names for the identical key "result".
   */
  public static final String URL_RESULT = "result";
  public static final String URL_UPDATE_SERVICE_PARA = "result";
  //update configure time
  public static final String URL_UPDATE_TIME = "updatetime";
  // exception
  public static final String URL_EXCEPTION = "exception";
  public static final String URL_ERROR_INFO_PARA = "errorinfo";
  
  /**
   * Codes run 0 through 12 without gaps and then 100 to 102; a new command needs an unused value,
   * since two equal codes could not be told apart.
   */
  public static final int COMMAND_GET_SDK = 0;
  public static final int COMMAND_GET_PAY_ID = 1;
  public static final int COMMAND_GET_PAY_RESULT = 2;
  public static final int COMMAND_GET_SDK_SWITCH_TIME = 3;
  public static final int COMMAND_POST_SDK_SWITCH_RESULT = 4;
  public static final int COMMAND_POST_LOG = 5;
  public static final int COMMAND_POST_UID = 6;
  public static final int COMMAND_POST_ACTIVEUSER = 7;
  public static final int COMMAND_POST_SERVICE_UPDATE_RESULT = 8;
  public static final int COMMAND_POST_FIRST_ACTIVE = 9;
  public static final int COMMAND_POST_ERROR_LOG = 10;
  public static final int COMMAND_UPGRADE = 11;
  public static final int COMMAND_GET_CUSTOM_THEME = 12;
  /**
   * Declared before COMMAND_SYNC_SDK_INFO but numbered after it; only the values, not the
   * declaration order, tell commands apart.
   */
  public static final int COMMAND_POST_PAY_TYPE = 101;
  public static final int COMMAND_SYNC_SDK_INFO = 100;
  
//upload crash incident report
  public static final int COMMAND_UPLOAD_CRASH_INFO = 102;
  
  public static final int DEFAULT_SDK_SWITCH_TIME = 7200000;
}
