/*
 * Builds one service-state listener per present SIM slot, each tied to TelephonyInfo's handler,
 * and registers or unregisters them with the telephony service. The constructor creates the
 * TelephonyInfo, optionally dumps TelephonyManager method names in test mode, logs the operator,
 * sets the Gemini flag from MediaTek detection, then creates the listeners. registerListener and
 * unregisterListener pick reflective listenGemini (MediaTek), reflective listen (Qualcomm) or
 * standard TelephonyManager.listen from the multi-SIM state and that flag. The listener list is
 * also the lock for every change and registration pass.
 */
package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Iterator;

public class TelephonyUtility {

    private Context mContext = null;
    private TelephonyManager mTelephonyMgr = null;
    /**
     * Set from MediaTek detection in the constructor and changeable through setGeminiSupport. When
     * true on a multi-SIM device, the listenGemini path is used.
     */
    private boolean mGEMINI_SUPPORT = false;
    /**
     * Only ever appended to, and used as the monitor for all list access.
     */
    private ArrayList<CellPhoneStateListener> mLocationPhoneStateListenerList = null;

    private final TelephonyInfo mTelephonyInfo;
    
    public TelephonyUtility(Context context)
    {
        this.mContext = context;
        this.mTelephonyMgr = (TelephonyManager)this.mContext.getSystemService("phone");
        this.mLocationPhoneStateListenerList = new ArrayList<CellPhoneStateListener>();

        mTelephonyInfo = new TelephonyInfo(context);
        
        // Method names are printed only when both the test-mode and print flags parse as "true".
        // Any config error is logged and construction continues.
        ConfigXmlParser parser = new ConfigXmlParser(this.mContext, "test_config.xml");
        try {
            boolean mode = Boolean.parseBoolean(parser.getTestMode());
            if (mode) {
                boolean flag = Boolean.parseBoolean(parser.getPrintTmMethodNames());
                if (flag)
                    TelephonyInfo.printTelephonyManagerMethodNames(context);
            }
        } catch (Exception e) {
            LogTag.error("printTelephonyManagerMethodNames: ", e);
        }
            
        LogTag.debug("mccmnc: " + mTelephonyInfo.getSimOperator());

        if (this.mTelephonyInfo.isMediatekPlatform()) {
            setGeminiSupport(true);
        } else {
            setGeminiSupport(false);
        }
           
        // The listeners are built around TelephonyInfo's own handler. Nothing is registered with
        // the telephony service until registerListener is called.
        addLocationPhoneStateListener(mTelephonyInfo.getHandler());
    }
    
    public TelephonyInfo getTelephonyInfo() {
        
        return mTelephonyInfo;
    }
    
    /**
     * Single-SIM: one listener for slot 0. Multi-SIM: one for each slot whose IMEI is non-null.
     * Calling this again on a single-SIM device throws IllegalArgumentException because the list
     * already holds one listener. On a multi-SIM device a repeat call adds duplicates.
     */
    public void addLocationPhoneStateListener(Handler messagehandler)
    {
        if (!this.mTelephonyInfo.isMultiSim()) {
            addLocationPhoneStateListener(0, messagehandler);// 插入单卡LOCATION信息
        } else {            
            if (this.mTelephonyInfo.getImeiSIM(0) != null) {
                addLocationPhoneStateListener(0, messagehandler);// 插入单卡LOCATION信息
            }
            if (this.mTelephonyInfo.getImeiSIM(1) != null) {
                addLocationPhoneStateListener(1, messagehandler);// 插入单卡LOCATION信息
            }
        }        
    }

    /**
     * Rejects a second listener when not multi-SIM and any negative slot. Checking inside the lock
     * keeps the size check and the add atomic.
     */
    private void addLocationPhoneStateListener(int simID, Handler handler) throws IllegalArgumentException
    {
        synchronized (this.mLocationPhoneStateListenerList)
        {
            if ((!this.mTelephonyInfo.isMultiSim()) && (this.mLocationPhoneStateListenerList.size() >= 1)){
                throw new IllegalArgumentException("Not GEMINI_SUPPORT,but more then one sim info is trying to insert");
            }
            if(simID < 0){
                throw new IllegalArgumentException("simID < 0");
            }
            this.mLocationPhoneStateListenerList.add(new CellPhoneStateListener(this.mContext, handler, simID));
        }
    }

    public void setGeminiSupport(boolean geminiSupport)
    {
        LogTag.debug("setGeminiSupport(): " + geminiSupport);
        this.mGEMINI_SUPPORT = geminiSupport;
    }

    /**
     * MediaTek multi-SIM registers only listeners whose slot is ready, passing the slot ID, and
     * ignores failures. Qualcomm calls listen without a slot argument, also only for ready slots.
     * A multi-SIM device matching neither branch registers nothing. Single-SIM registers every
     * listener without a readiness check.
     */
    public void registerListener()
    {
        synchronized (this.mLocationPhoneStateListenerList)
        {
            if (this.mTelephonyInfo.isMultiSim()) {
                if (this.mGEMINI_SUPPORT) {
                    Iterator<CellPhoneStateListener> iterator = this.mLocationPhoneStateListenerList.iterator();
                    while (iterator.hasNext()) {
                        CellPhoneStateListener listener = iterator.next();
                        int simID = listener.getSimID();
                        if (mTelephonyInfo.isSIMReady(simID)) {
                            try
                            {
                                mTelephonyInfo.listen_mediatek("listenGemini", listener,
                                        PhoneStateListener.LISTEN_SERVICE_STATE,
                                        listener.getSimID());
                            } catch (Exception ignored) {
                            }                            
                        }
                    }
                    return;
                } else if (mTelephonyInfo.isQualcommPlatform(mContext)) {
                    Iterator<CellPhoneStateListener> iterator = this.mLocationPhoneStateListenerList.iterator();
                    while (iterator.hasNext()) {
                        CellPhoneStateListener listener = iterator.next();
                        int simID = listener.getSimID();
                        if (mTelephonyInfo.isSIMReady(simID)) {
                            this.mTelephonyInfo.listen_qualcomm(this.mContext, "listen", listener, PhoneStateListener.LISTEN_SERVICE_STATE);
                        }
                    }
                }
            } else {
                Iterator<CellPhoneStateListener> iterator = mLocationPhoneStateListenerList.iterator();
                while (iterator.hasNext())
                    this.mTelephonyMgr.listen(iterator.next(), PhoneStateListener.LISTEN_SERVICE_STATE);
            }
        }
    }

    /**
     * Mirrors registerListener with LISTEN_NONE. It runs over every listener regardless of slot
     * readiness, so listeners that were never registered are passed too.
     */
    public void unregisterListener()
    {
        synchronized (this.mLocationPhoneStateListenerList)
        {
            if (this.mTelephonyInfo.isMultiSim()) {
                if (this.mGEMINI_SUPPORT)
                {
                    Iterator<CellPhoneStateListener> iterator = this.mLocationPhoneStateListenerList.iterator();
                    while (iterator.hasNext()) {
                        CellPhoneStateListener listener = iterator.next();
                        try
                        {
                            this.mTelephonyInfo.listen_mediatek("listenGemini", listener, PhoneStateListener.LISTEN_NONE, listener.getSimID());
                        }
                        catch (Exception ignored){
                        }
                    }
                } else if (this.mTelephonyInfo.isQualcommPlatform(this.mContext)) {
                    Iterator<CellPhoneStateListener> iterator = this.mLocationPhoneStateListenerList.iterator();
                    while (iterator.hasNext()) {
                        CellPhoneStateListener listener = iterator.next();
                        this.mTelephonyInfo.listen_qualcomm(this.mContext, "listen", listener, PhoneStateListener.LISTEN_NONE);
                    }
                }
            } else {
                Iterator<CellPhoneStateListener> iterator = this.mLocationPhoneStateListenerList.iterator();
                while (iterator.hasNext())
                    this.mTelephonyMgr.listen(iterator.next(), PhoneStateListener.LISTEN_NONE);
            }
        }
    }
}
