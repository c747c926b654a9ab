/*
 * Integer identifiers for payment SDK families, grouped as online, third-party and internal.
 * UNKNOWN (256) marks that no SDK has been chosen, and the selection code starts from it and falls
 * back to it.
 */
package com.valriza.payment;

public class PaymentSdkType {
    /**
     *  Online SDK Definitions
     */
    public static final int GB_TYPE = 0;

    /**
     * 3rd Parties SDK Definitions
     */
    public static final int MM_TYPE = 1;
    public static final int HF_TYPE = 2;
    public static final int MDO_TYPE = 3;
    public static final int EGAME_TYPE = 201;
    public static final int UNIPAY_WEB_TYPE = 101;
    public static final int UNIPAY_SMS_TYPE = 102;
    public static final int UNIPAY_OFFLINE_TYPE = 103;

    /**
     * Internal SDK Definitions
     */
    public static final int DEFAULT = 999;
    public static final int PB_TYPE = 254;
    public static final int SKY_TYPE = 253;
    public static final int EMU_TYPE = 255;
    public static final int UNKNOWN = 256;

}
