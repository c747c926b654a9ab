/*
 * Reads device and SIM details (IMEI, IMSI, operator, ICCID, phone type, roaming, country, cell
 * location) for one or two SIM slots. It uses reflection to call vendor dual-SIM methods and
 * otherwise falls back to the standard TelephonyManager. Each public getter first asks isMultiSim,
 * then returns slot 0's value if that slot is ready, else slot 1's, else the single-SIM
 * TelephonyManager value. Per-slot getters choose a vendor method name by platform detection and
 * route through getContentBySlot, turning failures into null, -1 or false. A main-looper handler
 * keeps per-slot in-service flags for isSIMInService and relays each state change to registered
 * handlers.
 */
package com.valriza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valriza.util.MediatekPlatformUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;

public class TelephonyInfo {
    
    /**
     * The what code the internal handler acts on: arg1 carries the slot (0 or 1) and obj a Boolean
     * in-service flag.
     */
    public static final int REQUEST_SERVICE_STATE_CHANGED = 1;

    private final Context mContext;
    private final TelephonyManager tm;
    
    /**
     * Written only by the internal handler for messages whose arg1 is 0; starts false until the
     * first such message arrives.
     */
    private boolean isInServiceSIM1; // 是否是IN_SERVICE状态
    private boolean isInServiceSIM2;

    /**
     * Maps each subscriber to the what code it is sent on every service-state change. Registering
     * the same handler again replaces its code. The map is not synchronized, and the handler
     * iterates it on the main looper.
     */
    private final HashMap<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
    
    private final ConfigXmlParser parser;
    
    /**
     * Carries the name of the reflective method that could not be looked up or invoked on the
     * MediaTek path. Callers catch it and return null, -1 or false.
     */
    private class GeminiMethodNotFoundException extends Exception {
        
        private static final long serialVersionUID = -996812356902545308L;

        GeminiMethodNotFoundException(String methodName) {
            super(methodName);
        }
    }

    public TelephonyInfo(Context context) {
        mContext = context;
        tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Read only by isSIMInService, to decide whether to log the per-slot flags.
        parser = new ConfigXmlParser(context, "test_config.xml");
    }

    public void registerHandler(Handler handler, int what) {
        mHandlers.put(handler, what);
    }

    public void unregisterHandler(Handler handler) {
        mHandlers.remove(handler);
    }

    /**
     * getDeclaredMethod throws instead of returning null when the method is absent. The absent
     * case therefore lands in the catch block, which defers to MediatekPlatformUtil. Every
     * per-slot getter repeats this reflective lookup on each call.
     */
    public boolean isMediatekPlatform() {
        boolean isMediatek;
        try {
            Method method = android.telephony.TelephonyManager.class.getDeclaredMethod("getDeviceIdGemini",
                    new Class[] {
                        Integer.TYPE
                    });
            isMediatek = method == null ? false : true;
        } catch (Exception exception) {
            isMediatek = MediatekPlatformUtil.isMediatekPlatform();
        }
        return isMediatek;
    }

    /**
     * Qualcomm detection: calls MSimTelephonyManager.getDeviceId(0) on the "phone_msim" service
     * and reports true only for a non-null ID. Any failure gives false, including a missing class,
     * a missing method, or a null service (invoke then throws).
     */
    public boolean isQualcommPlatform(Context context) {
        try {
            Class<?> cls = Class.forName("android.telephony.MSimTelephonyManager");
            Object obj = context.getSystemService("phone_msim");
            Method method = cls.getMethod("getDeviceId", new Class[] {
                Integer.TYPE
            });
            String deviceId = (String) method.invoke(obj, new Object[] {
                Integer.valueOf(0)
            });
            return deviceId != null;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Both slot IMEIs must be non-empty. On a device where neither vendor API is found, both are
     * null, so this is false and every public getter uses the single-SIM TelephonyManager path.
     */
    public boolean isMultiSim() {
        return !TextUtils.isEmpty(getImeiSIM(0)) && !TextUtils.isEmpty(getImeiSIM(1));
    }

    /**
     * Example: on a two-SIM device with slot 0 not ready and slot 1 ready, this returns slot 1's
     * IMEI. With neither slot ready it falls through to tm.getDeviceId().
     */
    public String getImei() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getImeiSIM(0);
            if (isSIMReady(1))
                return getImeiSIM(1);
        }
        return tm.getDeviceId();
    }
    
    /**
     * MediaTek is checked first, so if both detections succeed the Qualcomm path is never tried.
     * On the Qualcomm path getContentBySlot swallows reflection errors and returns null, which
     * also yields null here.
     */
    String getImeiSIM(int slotId) {
        if (isMediatekPlatform())
            try {
                return (String) getContentBySlot("getDeviceIdGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return null;
            }
        if (isQualcommPlatform(mContext))
            try {
                return (String) getContentBySlot("getDeviceId", slotId);
            } catch (Exception e) {
                return null;
            }
        return null;
    }

    public String getImsi() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getImsiSIM(0);
            if (isSIMReady(1))
                return getImsiSIM(1);
        }
        return tm.getSubscriberId();
    }
    
    /**
     * Same platform order as getImeiSIM; only the reflective method names differ.
     */
    String getImsiSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return (String) getContentBySlot("getSubscriberIdGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return null;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return (String) getContentBySlot("getSubscriberId", slotId);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public String getSimOperator() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getSimOperatorSIM(0);
            if (isSIMReady(1))
                return getSimOperatorSIM(1);        
        }
        return tm.getSimOperator();
    }
    
    String getSimOperatorSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return (String) getContentBySlot("getSimOperatorGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return null;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return (String) getContentBySlot("getSimOperator", slotId);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * With two SIMs, true if either slot reports READY. Otherwise the standard SIM state must
     * equal SIM_STATE_READY.
     */
    public boolean isSIMReady() {
        if (isMultiSim()) 
            return isSIMReady(0) || isSIMReady(1);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
    
    /**
     * Stays false when neither platform is detected, when reflection fails, or when the reported
     * state is anything but READY.
     */
    boolean isSIMReady(int slotId) {
        boolean result = false;
        if (isMediatekPlatform()) {
            try {
                result = getSIMStateBySlot("getSimStateGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return false;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                result = getSIMStateBySlot("getSimState", slotId);
            } catch (Exception e) {
                return false;
            }
        }
        return result;
    }

    public int getPhoneType() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getPhoneTypeSIM(0);
            if (isSIMReady(1))
                return getPhoneTypeSIM(1);
        }
        return tm.getPhoneType();
    }
    
    /**
     * -1 stands for unknown. On the Qualcomm path a failed call returns null, unboxing it throws,
     * and the catch turns that into -1.
     */
    int getPhoneTypeSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return ((Integer) getContentBySlot("getPhoneTypeGemini", slotId)).intValue();
            } catch (GeminiMethodNotFoundException e) {
                return -1;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return ((Integer) getContentBySlot("getPhoneType", slotId)).intValue();
            } catch (Exception e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    public String getIccId() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getIccIdSIM(0);
            if (isSIMReady(1))
                return getIccIdSIM(1);
        }
        return tm.getSimSerialNumber();
    }
    
    String getIccIdSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return (String) getContentBySlot("getSimSerialNumberGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return null;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return (String) getContentBySlot("getSimSerialNumber", slotId);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public boolean getRoam() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getRoamSIM(0);
            if (isSIMReady(1))
                return getRoamSIM(1);
        }
        return tm.isNetworkRoaming();
    }
    
    /**
     * Reflective results come back as boxed Booleans. On the Qualcomm path a null result fails on
     * unboxing and is caught as false.
     */
    boolean getRoamSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return ((Boolean) getContentBySlot("isNetworkRoamingGemini", slotId)).booleanValue();
            } catch (GeminiMethodNotFoundException e) {
                return false;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return ((Boolean) getContentBySlot("isNetworkRoaming", slotId)).booleanValue();
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    public String getCountryCode() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getCountryCodeSIM(0);
            if (isSIMReady(1))
                return getCountryCodeSIM(1);
        }
        return tm.getSimCountryIso();
    }
    
    private String getCountryCodeSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return (String) getContentBySlot("getSimCountryIsoGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return null;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return (String) getContentBySlot("getSimCountryIso", slotId);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    public CellLocation getCellLocation() {
        if (isMultiSim()) {
            if (isSIMReady(0))
                return getCellLocationSIM(0);
            if (isSIMReady(1))
                return getCellLocationSIM(1);
        }
        return tm.getCellLocation();
    }
    
    CellLocation getCellLocationSIM(int slotId) {
        if (isMediatekPlatform()) {
            try {
                return (CellLocation) getContentBySlot("getCellLocationGemini", slotId);
            } catch (GeminiMethodNotFoundException e) {
                return null;
            }
        } else if (isQualcommPlatform(mContext)) {
            try {
                return (CellLocation) getContentBySlot("getCellLocation", slotId);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Only the Qualcomm path yields a listener, built by the slot-taking constructor. Every other
     * platform, or a failure, gives null.
     */
    PhoneStateListener getPhoneStateListener(int slotId) {
        if (isQualcommPlatform(mContext)) {
            try {
                return (PhoneStateListener) getPhoneStateListenerBySlot(slotId);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Logs both flags only when the test-mode config value parses as "true"; config errors are
     * ignored. The result is true if either slot last reported in service.
     */
    public boolean isSIMInService() {
        try {
            if (Boolean.parseBoolean(parser.getTestMode()))
                LogTag.verbose("isInServiceSIM1: " + isInServiceSIM1 + ", isInServiceSIM2: " + isInServiceSIM2);
        } catch (Exception e) {
            // nothing to do
        }
        return isInServiceSIM1 || isInServiceSIM2;
    }
    
    /**
     * Bound to the main looper, so flag writes and subscriber dispatch run on the main thread.
     * Exposed through getHandler for listeners to post to.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_SERVICE_STATE_CHANGED:
                int slotId = msg.arg1;
                // An arg1 other than 0 or 1 updates no flag, but subscribers are still notified.
                if (slotId == 0)
                    isInServiceSIM1 = (Boolean) msg.obj;
                if (slotId == 1)
                    isInServiceSIM2 = (Boolean) msg.obj;
                for (Iterator<Handler> iterator = mHandlers.keySet().iterator(); iterator.hasNext();) {
                    Handler subscriber = iterator.next();
                    // Each subscriber gets an empty message with its own registered what code.
                    // Receivers must call isSIMInService to learn the new state.
                    Message message = Message.obtain(subscriber, mHandlers.get(subscriber));
                    subscriber.sendMessage(message);
                }
                break;
            }
        }
    };
    
    public Handler getHandler() {
        return handler;
    }
    
    /**
     * Calls the named (listener, events, simID) method on the runtime class of the
     * TelephonyManager instance. Every failure becomes GeminiMethodNotFoundException, including an
     * exception thrown inside the target method.
     */
    public void listen_mediatek(String predictedMethodName, PhoneStateListener listener, int events, int simID) throws GeminiMethodNotFoundException {
        try {
            Class<?> cls = Class.forName(tm.getClass().getName());
            Class<?>[] parameterTypes = new Class[] {
                android.telephony.PhoneStateListener.class, Integer.TYPE, Integer.TYPE
            };
            Method method = cls.getMethod(predictedMethodName, parameterTypes);
            Object args[] = new Object[] {
                listener, Integer.valueOf(events), Integer.valueOf(simID)
            };
            method.invoke(tm, args);
        } catch (Exception e) {
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
    }

    /**
     * Calls the named (listener, events) method on the "phone_msim" service. All failures are
     * silently dropped, so callers cannot tell whether registration took effect.
     */
    public void listen_qualcomm(Context context, String predictedMethodName, PhoneStateListener listener, int events) {
        try {
            Class<?> cls = Class.forName("android.telephony.MSimTelephonyManager");
            Object manager = context.getSystemService("phone_msim");
            Class<?>[] parameterTypes = new Class[] {
                android.telephony.PhoneStateListener.class, Integer.TYPE
            };
            Method method = cls.getMethod(predictedMethodName, parameterTypes);
            Object args[] = new Object[] {
                listener, Integer.valueOf(events)
            };
            method.invoke(manager, args);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Dispatches by platform. MediaTek calls method(int) on the TelephonyManager runtime class and
     * throws on failure. Qualcomm calls it on the "phone_msim" service and returns null on
     * failure. Any other platform returns null. Primitive returns arrive boxed, which is why
     * callers cast to Integer or Boolean.
     */
    private Object getContentBySlot(String predictedMethodName, int slotID)
            throws GeminiMethodNotFoundException {
        Object result = null;
        if (isMediatekPlatform()) {
            try {
                Class<?> cls = Class.forName(tm.getClass().getName());
                Class<?>[] parameterTypes = new Class[] {
                    Integer.TYPE
                };
                Method method = cls.getMethod(predictedMethodName, parameterTypes);
                Object args[] = new Object[] {
                    Integer.valueOf(slotID)
                };
                result = method.invoke(tm, args);
            } catch (Exception e) {
                throw new GeminiMethodNotFoundException(predictedMethodName);
            }
        } else if (isQualcommPlatform(mContext))
            try {
                Class<?> cls = Class.forName("android.telephony.MSimTelephonyManager");
                Object manager = mContext
                        .getSystemService("phone_msim");
                Class<?>[] parameterTypes = new Class[] {
                    Integer.TYPE
                };
                Method method = cls.getMethod(predictedMethodName, parameterTypes);
                Object args[] = new Object[] {
                    Integer.valueOf(slotID)
                };
                result = method.invoke(manager, args);
            } catch (Exception exception) {
            }
        return result;
    }
    
    /**
     * Example: an Integer 5 result reads as "5", parses to 5, equals SIM_STATE_READY and yields
     * true. A non-numeric result throws NumberFormatException, which is logged and rethrown with
     * the method name.
     */
    private boolean getSIMStateBySlot(String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        boolean isReady = false;
        try {
            Object state = getContentBySlot(predictedMethodName, slotID);
            if (state != null) {
                // Parses toString() so that both Integer and String results work. A null result
                // means not ready, not an error.
                int simState = Integer.parseInt(state.toString());
                if (simState == TelephonyManager.SIM_STATE_READY) isReady = true;
            }
        } catch (Exception e) {
            LogTag.error("getSIMStateBySlot error: ", e);
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }      
        return isReady;
    }
    
    /**
     * Calls PhoneStateListener's int constructor with the slot. Returns null if that constructor
     * is absent or the device is not Qualcomm.
     */
    private Object getPhoneStateListenerBySlot(int slotID) {
        if (isQualcommPlatform(mContext)) {
            try {
                Class<?> c = Class.forName("android.telephony.PhoneStateListener");
                Class<?>[] parameter = new Class[] {int.class};
                Constructor<?> con = c.getConstructor(parameter);
                Object[] obParameter = new Object[] {slotID};
                return con.newInstance(obParameter);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }
    
    /**
     * Logs every public method of the runtime TelephonyManager class with its declaring class,
     * between begin and end markers. TelephonyUtility calls it only when the test config enables
     * both test mode and method printing.
     */
    public static void printTelephonyManagerMethodNames(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(telephony.getClass().getName());
            Method methods[] = c.getMethods();
            LogTag.debug("begin --------------------------------------------");
            for (int idx = 0; idx < methods.length; ++idx) {                
                LogTag.debug(methods[idx] + " declared by " + methods[idx].getDeclaringClass());
            }
            LogTag.debug("end ----------------------------------------------");
        } catch (ClassNotFoundException e) {
            LogTag.error("printTelephonyManagerMethodNames error: ", e);
        }
    }
}
