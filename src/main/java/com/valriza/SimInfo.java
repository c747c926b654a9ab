/*
 * Turns SIM and radio data from TelephonyInfo into strings, and each public getter returns a fixed
 * fallback when the SIM is not ready. The province code comes from the ICCID: parseIccId checks a
 * fixed prefix and the two characters after it, then passes the remaining digits to parseCmcc,
 * parseCncc or parseCtcc. Each of these cuts a short run of digits out of the string, and the last
 * two then map it through a lookup chain. In both lookup chains, any value that is not listed
 * becomes 0.
 */
package com.valriza;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

public class SimInfo
{
  private final TelephonyInfo mTelephonyInfo;
  
  public SimInfo(Context context)
  {
    mTelephonyInfo = new TelephonyInfo(context); 
  }
  
  /**
   * Returns -1 when the SIM is not ready, the operator is null or its code is none of the listed
   * ones; otherwise 0, 1 or 2 by the group the code is in, so "46002" gives "0".
   */
  public String getSimType() 
  {
    int simType = -1;
    if (mTelephonyInfo.isSIMReady()) {
      String simOpt = mTelephonyInfo.getSimOperator();
      if (simOpt != null) {
        if (simOpt.equals("46000") || simOpt.equals("46002") || simOpt.equals("46007")) {
          simType = 0;
        }
        else if (simOpt.equals("46001"))
          simType = 1;
        else if (simOpt.equals("46003"))
          simType = 2;
      }
    }
    return String.valueOf(simType);
  }
  
  /**
   * Empty unless the SIM is ready and the phone type is GSM or CDMA.
   */
  public String getNetType()
  {
    String netType = "";
    if (mTelephonyInfo.isSIMReady()) {
      int phoneType = mTelephonyInfo.getPhoneType();
      if (phoneType == TelephonyManager.PHONE_TYPE_GSM)
        netType = "GSM";
      else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA)
        netType = "CDMA";
    }
    return netType;
  }
  
  public String getIccId()
  {
    String iccid = "";
    if (mTelephonyInfo.isSIMReady()) {
      iccid = mTelephonyInfo.getIccId();
    }
    return iccid;
  }
  
  public String getImsi()
  {
    String imsi = "";
    if (mTelephonyInfo.isSIMReady()) {
      imsi = mTelephonyInfo.getImsi();
    }
    return imsi;
  }
  
  /**
   * "1" only when the SIM is ready and roaming; "0" in every other case, including when the SIM is
   * not ready.
   */
  public String getRoam()
  {
    int roam = 0;
    if (mTelephonyInfo.isSIMReady()) {
      boolean roaming = mTelephonyInfo.getRoam();
      if (roaming)
        roam = 1;
      else
        roam = 0;
    }
    return String.valueOf(roam);
  }
  
  public String getCountryCode()
  {
    String countryCode = "";
    if (mTelephonyInfo.isSIMReady()) {
      countryCode = mTelephonyInfo.getCountryCode();
    }
    return countryCode;
  }
  
  /**
   * Pads single-digit values to two characters: 5 becomes "05", while 12 stays "12" and -1 stays
   * "-1". -1 is also the value returned when the SIM is not ready.
   */
  public String getProvinceCode()
  {
    String provinceCode = "-1";
    if (mTelephonyInfo.isSIMReady()) {
      String iccid = mTelephonyInfo.getIccId();
      int province = parseIccId(iccid);
      if ((province > -1) && (province < 10))
        provinceCode = "0" + String.valueOf(province);
      else {
        provinceCode = String.valueOf(province);
      }
    }
    return provinceCode;
  }
  
  /**
   * The location object is cast according to the phone type, so the GSM branch reads the cell id
   * and the CDMA branch the base station id; "0" covers a SIM that is not ready, any other phone
   * type and a null location.
   */
  public String getCellLocation()
  {
    int location = 0;
    if (mTelephonyInfo.isSIMReady()) {
      int phoneType = mTelephonyInfo.getPhoneType();
      if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
        GsmCellLocation gsml = (GsmCellLocation)mTelephonyInfo.getCellLocation();
        if (gsml != null) {
          location = gsml.getCid();
        }
      }
      else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
        CdmaCellLocation cdmal = (CdmaCellLocation)mTelephonyInfo.getCellLocation();
        if (cdmal != null) {
          location = cdmal.getBaseStationId();
        }
      }
    }
    return String.valueOf(location);
  }
  
  /**
   * Only ICCIDs that start with "8986" reach the lookup parsers; the next two characters choose
   * the parser, and every character from index 6 on is passed along. Unlisted values of those two
   * characters give 0.
   */
  private int parseIccId(String strIccid)
  {
    int nResult = -1;
    if ((strIccid != null) && (strIccid.length() > 0))
    {
      String strTemp = strIccid.substring(0, 4);
      if (strTemp.equals("8986"))
      {
        strTemp = strIccid.substring(4, 6);
        if ((strTemp.equals("00")) || (strTemp.equals("02")) || (strTemp.equals("07")))
        {
          strTemp = strIccid.substring(6, strIccid.length());
          nResult = parseCmcc(strTemp);
        }
        else if (strTemp.equals("01"))
        {
          strTemp = strIccid.substring(6, strIccid.length());
          nResult = parseCncc(strTemp);
        }
        else if (strTemp.equals("03"))
        {
          strTemp = strIccid.substring(6, strIccid.length());
          nResult = parseCtcc(strTemp);
        }
        else
        {
          nResult = 0; 
        }
      }
      else {
        // Only the four-character prefix is passed here, and parseCmcc rejects any string of four
        // or fewer characters, so this branch always yields -1.
        nResult = parseCmcc(strTemp);
      }
    }
    return nResult;
  }

  /**
   * Needs more than four characters and returns the raw integer at positions 2 and 3 without any
   * table lookup, so "ab12cd" gives 12; a slice that is not a number is logged and leaves -1.
   */
  private int parseCmcc(String strID)
  {
    int nResult = -1;
    if ((strID == null) || (strID.length() <= 4)) {
      return nResult;
    }
    String strTemp = strID.substring(2, 4);
    try {
      nResult = Integer.parseInt(strTemp);
    } catch (Exception e) {
      LogTag.error("parseCmcc error: ", e);
    }
    return nResult;
  }

  /**
   * Needs at least six characters. When index 2 holds '8', the digits at 3 and 4 are read,
   * otherwise those at 4 and 5; for example, "128130" reads "13" and maps it to 2. Any value not
   * in the chain, including -1 from a failed parse, becomes 0, so after the length check this
   * never returns -1.
   */
  private int parseCncc(String strID)
  {
    int nResult = -1;

    if ((strID == null) || (strID.length() < 6)) {
      return nResult;
    }
    String strTemp = "";
    if (strID.substring(2, 3).equals("8"))
    {
      strTemp = strID.substring(3, 5);
    }
    else {
      strTemp = strID.substring(4, 6);
    }
    try
    {
      nResult = Integer.parseInt(strTemp);
    } catch (Exception e) {
      LogTag.error("parseCncc error: ", e);
    }
    if (10 == nResult) {
      nResult = 5;
    }
    else if (11 == nResult)
      nResult = 1;
    else if (13 == nResult)
      nResult = 2;
    else if (17 == nResult)
      nResult = 15;
    else if (18 == nResult)
      nResult = 3;
    else if (19 == nResult)
      nResult = 4;
    else if (30 == nResult)
      nResult = 12;
    else if (31 == nResult)
      nResult = 9;
    else if (34 == nResult)
      nResult = 10;
    else if (36 == nResult)
      nResult = 11;
    else if (38 == nResult)
      nResult = 13;
    else if (50 == nResult)
      nResult = 21;
    else if (51 == nResult)
      nResult = 19;
    else if (59 == nResult)
      nResult = 20;
    else if (70 == nResult)
      nResult = 28;
    else if (71 == nResult)
      nResult = 17;
    else if (74 == nResult)
      nResult = 18;
    else if (75 == nResult)
      nResult = 14;
    else if (76 == nResult)
      nResult = 16;
    else if (79 == nResult)
      nResult = 25;
    else if (81 == nResult)
      nResult = 22;
    else if (83 == nResult)
      nResult = 31;
    else if (84 == nResult)
      nResult = 26;
    else if (85 == nResult)
      nResult = 23;
    else if (86 == nResult)
      nResult = 24;
    else if (87 == nResult)
      nResult = 27;
    else if (88 == nResult)
      nResult = 29;
    else if (89 == nResult)
      nResult = 30;
    else if (90 == nResult)
      nResult = 7;
    else if (91 == nResult)
      nResult = 6;
    else if (97 == nResult)
      nResult = 8;
    else {
      nResult = 0;
    }
    return nResult;
  }
  
  /**
   * Reads the three characters at indices 4 to 6. A slice such as "021" parses to 21, which is how
   * the two-digit values in the chain can match. Values outside every listed value and range, and
   * -1 from a failed parse, become 0.
   */
  private int parseCtcc(String strID)
  {
    int nResult = -1;

    if ((strID == null) || (strID.length() < 6)) {
      return nResult;
    }
    String strTemp = strID.substring(4, 7);
    try {
      nResult = Integer.parseInt(strTemp);
    } catch (Exception e) {
      LogTag.error("parse ctcc error: ", e);
    }
    // None of the single values or ranges below overlap, so the order of the branches does not
    // change the result; for example, 455 falls only in 451–469 and gives 8.
    if (10 == nResult) {
      nResult = 1;
    }
    else if (21 == nResult) {
    nResult = 9;
  }
    else if (22 == nResult) {
    nResult = 2;
  }
    else if (23 == nResult) {
    nResult = 31;
  }
    else if ((310 <= nResult) && (340 >= nResult)) {
    nResult = 3;
  }
    else if ((349 <= nResult) && (359 >= nResult)) {
    nResult = 4;
  }
    else if ((470 <= nResult) && (483 >= nResult)) {
    nResult = 5;
  }
    else if (((410 <= nResult) && (429 >= nResult)) || (24 == nResult)) {
    nResult = 6;
  }
    else if ((431 <= nResult) && (448 >= nResult)) {
    nResult = 7;
  }
    else if ((451 <= nResult) && (469 >= nResult)) {
    nResult = 8;
  }
    else if (((510 <= nResult) && (527 >= nResult)) || (25 == nResult)) {
    nResult = 10;
  }
    else if ((570 <= nResult) && (580 >= nResult)) {
    nResult = 11;
  }
    else if ((550 <= nResult) && (566 >= nResult)) {
    nResult = 12;
  }
    else if ((591 <= nResult) && (599 >= nResult)) {
    nResult = 13;
  }
    else if (((790 <= nResult) && (799 >= nResult)) || (701 == nResult)) {
    nResult = 14;
  }
    else if (((530 <= nResult) && (546 >= nResult)) 
      || ((631 <= nResult) && (635 >= nResult))) {
    nResult = 15;
  }
    else if ((370 <= nResult) && (398 >= nResult)) {
    nResult = 16;
  }
    else if (((710 <= nResult) && (728 >= nResult)) || (27 == nResult)) {
    nResult = 17;
  }
    else if ((730 <= nResult) && (746 >= nResult)) {
    nResult = 18;
  }
    else if (((660 <= nResult) && (668 >= nResult)) || ((750 <= nResult) && (769 >= nResult)) || (20 == nResult)) {
    nResult = 19;
  }
    else if ((770 <= nResult) && (779 >= nResult)) {
    nResult = 20;
  }
    else if (898 == nResult) {
    nResult = 21;
  }
    else if (((812 <= nResult) && (839 >= nResult)) || (28 == nResult)) {
    nResult = 22;
  }
    else if ((851 <= nResult) && (859 >= nResult)) {
    nResult = 23;
  }
    else if (((691 <= nResult) && (692 >= nResult)) 
      || ((870 <= nResult) && (888 >= nResult))) {
    nResult = 24;
  }
    else if ((891 <= nResult) && (897 >= nResult)) {
    nResult = 25;
  }
    else if (((910 <= nResult) && (919 >= nResult)) || (29 == nResult)) {
    nResult = 26;
  }
    else if ((930 <= nResult) && (943 >= nResult)) {
    nResult = 27;
  }
    else if ((951 <= nResult) && (955 >= nResult)) {
    nResult = 29;
  }
    else if ((970 <= nResult) && (979 >= nResult)) {
    nResult = 28;
  }
    else if (((901 <= nResult) && (909 >= nResult)) 
      || ((990 <= nResult) && (999 >= nResult))) {
    nResult = 30;
  }
    else {
    nResult = 0;
  }
    return nResult;
  }
}
