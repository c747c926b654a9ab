/*
 * Reads plugin entries from the plugins.xml asset, trying to decrypt its content first and parsing
 * it as XML, and keeps one entry per SDK type in a map. Plugins are created from entries either at
 * startup (onload entries, or all of one type) or on demand when exec or getPlugin asks for a
 * type. exec sends an action to that plugin and reports the outcome through a callback context
 * and, for payment callbacks, a failure result. Lifecycle calls and messages go out to every
 * plugin already created. loadPlugins must run first, since every lookup reads the map it fills.
 */
package com.valriza.framework;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.valriza.LogTag;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentResult;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.PBAESUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CocosPluginManager {
	/**
	 * Keyed by entry type, so two plugin tags with the same type leave only the later one;
	 * init(true) fills this unsynchronized map on a pool thread.
	 */
	private final HashMap<Integer, CocosPluginEntry> entries = new HashMap<Integer, CocosPluginEntry>();
	private final CocosInterface ctx;
	/**
	 * Set by loadPlugins and read through isLoaded.
	 */
	private boolean loaded;

	public CocosPluginManager(CocosInterface ctx) {
		this.ctx = ctx;
	}
	
	/**
	 * init plugin manager
	 * @param background
	 * synchronous when background is false
	 */
	public void init(final boolean background) {
		if (ctx != null && ctx.inTestMode()) {
			LogTag.debug("pluginmanager init start");
		}

    	long start = System.currentTimeMillis();		
		// With background true, loading and startup run on ctx's thread pool and init returns at
		// once, so the cost logged below covers only the submission; otherwise both finish before
		// init returns.
		if (background) {
			ctx.getThreadPool().submit(new Runnable() {
				@Override
				public void run() {
					loadPlugins();
					startupPlugins(background);
				}
			});
		} else {
			loadPlugins();
			startupPlugins(background);
		}
		
		long end = System.currentTimeMillis();
		if (ctx != null && ctx.inTestMode()) {
			LogTag.debug("pluginmanager init cost: %dms", end-start);
		}
	}
	
	/**
	 * load plugins from assets/plugins.xml
	 */
	public void loadPlugins() {
		// Clearing first makes a reload drop the previous entries together with any plugin objects
		// they held.
		entries.clear();
		loaded = false;

		InputStream is = null;
		try {
			is = ctx.getActivity().getResources().getAssets().open("plugins.xml");
			if(!parseFromAsset(is)) {
				pluginConfigurationMissing();
			}
			// Reached even when parseFromAsset returned false; only an IOException from opening or
			// closing the asset leaves loaded false.
			loaded = true;
			is.close();
		} catch (IOException e) {
			LogTag.error("load plugins error: ", e);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
				}
			}
		}
	}
	
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Reads the whole stream one byte at a time, then decrypts the bytes as a string in the
	 * platform default charset. A read error is only logged, so whatever bytes were read before it
	 * still get decrypted. Bytes that do not decrypt are returned as they were read.
	 */
	private String decryptionMapperFile(InputStream is, String strEncryptKey)
	{
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        try{
	        // read returns -1 at end of stream, which ends the loop.
	        for (int value = 0; (value = is.read()) != -1;) {
	        	bOutStream.write(value);
	            
	        }
        }catch (IOException e){
        	LogTag.error("decryptionMapperFile error: ", e); 
        }       
        // An empty decrypt result counts as failure, so the raw bytes, as a default-charset
        // string, are returned instead.
        String decrypted =  PBAESUtils.decrypt("111222", bOutStream.toString());  
        // here’s the decrypted String value
        return TextUtils.isEmpty(decrypted) ? bOutStream.toString() : decrypted;
	}

	/**
	 * Parse the XML serially.
	 * 
	 * @return boolean false if there is a configuration error
	 */
	private boolean parseFromAsset(InputStream is) {
		if (is == null) {
			return false;
		}

	      // Content that does not decrypt is parsed as it was read.
	      String decrypted = decryptionMapperFile(is,"111222");	
	      InputStream xmlStream = null;
	      // An empty string leaves xmlStream null.
	      if (!TextUtils.isEmpty(decrypted))
	      {
	          xmlStream = new ByteArrayInputStream(decrypted.getBytes());
	       }
		

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// getBytes uses the platform default charset while the parser is told UTF-8; on
			// Android the default is UTF-8, so the two match.
			xpp.setInput(xmlStream, "UTF-8");
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String strNode = xpp.getName();
					// Only plugin tags are read; all other elements and text are stepped over by
					// next().
					if (strNode.equals("plugin")) {
						String service = xpp.getAttributeValue(null, "service");
						String operator = xpp.getAttributeValue(null, "operator");
						String pluginClass = xpp.getAttributeValue(null, "class");
						String jar = xpp.getAttributeValue(null, "jar");
						String mccmnc = xpp.getAttributeValue(null, "mccmnc");
						int type;
						// A missing type falls back to PaymentSdkType.UNKNOWN; a non-numeric one
						// throws NumberFormatException, which the outer catch turns into a false
						// return, keeping entries added before it.
						if (xpp.getAttributeValue(null, "type") == null) {
							type = PaymentSdkType.UNKNOWN;
						} else {
							type = Integer.valueOf(xpp.getAttributeValue(null, "type"));
						}
						// Only the exact lowercase string "true" sets these flags; an absent or
						// any other value gives false.
						boolean onload = "true".equals(xpp.getAttributeValue(
								null, "onload"));
						boolean isDefault = "true".equals(xpp
								.getAttributeValue(null, "default"));

						CocosPluginEntry entry = new CocosPluginEntry(service, operator, pluginClass, jar, mccmnc, type, onload,
								isDefault);
						addEntry(entry, mccmnc);
					}
					break;
				}
				// Parser errors while advancing are logged and end the parse as a configuration error.
				try {
					eventType = xpp.next();
				} catch (XmlPullParserException e) {
					LogTag.error(e.toString());
					throw e;
				} catch (IOException e) {
					LogTag.error(e.toString());
					throw e;
				}
			}
		} catch (Exception e) {
			// Any parse or attribute failure ends here; entries already added stay in the map.
			LogTag.error("parseFromAsset error: ", e); 
			if (xmlStream != null) {
				try {
					xmlStream.close();
				} catch (IOException e1) {
				}
			}
			return false;
		}

		return true;
	}

	/**
	 * entry list
	 */
	public HashMap<Integer, CocosPluginEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Drops the references without calling onDestroy on the plugins; the entries themselves stay.
	 */
	public void clearPluginObjects() {
		for (CocosPluginEntry entry : entries.values()) {
			if (entry.plugin != null) {
				entry.plugin = null;
			}
		}
	}
	
	public void startupPlugins(boolean isBackground) {
		for (CocosPluginEntry entry : entries.values()) {
			// Only onload entries without a plugin are created, so a second call creates nothing
			// new.
			if (entry.onload && entry.plugin == null) {
				entry.createPlugin(ctx, isBackground);
			}
		}
	}
	
	/**
	 * Creates the plugins of the given type that are not created yet.
	 * 
	 * @param isBackground
	 * passed on to plugin creation
	 * @param sdkType
	 * plugin type
	 */
	public void startupPlugins(boolean isBackground, final int sdkType) {
		if (ctx != null && ctx.inTestMode()) {
			LogTag.debug("startupPlugins(): isBackground=" + isBackground + ", sdkType=" + sdkType);
		}
		for (CocosPluginEntry entry : entries.values()) {
			// Creates the entry of this type if it has no plugin yet, whether or not it is onload.
			if (entry.type == sdkType && entry.plugin == null) {
				entry.createPlugin(ctx, isBackground);
			}
		}
	}	
	
	/**
	 * Sends "init_sdk" to loaded onload plugins that are not done yet.
	 */
	public void initPlugins() {
		for (CocosPluginEntry entry : entries.values()) {
			// An onload plugin still needs init while isDone is false; exec gets no callback and
			// no args here.
			if (entry.onload && entry.plugin != null && !entry.plugin.isDone) {
				exec(entry.type, "init_sdk", null, null);
			}
		}
	}

	/**
	 * Executes the request on the plugin of the given type.
	 * 
	 * @param type
	 *            The plugin type.
	 * @param action
	 *            The action to execute.
	 * @param callback
	 *            The callback to notify.
	 * @param rawArgs
	 *            json args
	 * @return Whether the action was valid.
	 */
    public boolean exec(int type, String action, Object callback, JSONObject rawArgs) {
		if (ctx != null && ctx.inTestMode()) {
			LogTag.verbose("exec(): type=" + type + ", action=" + action);
		}
		
		CocosCallbackCtx callbackContext = new CocosCallbackCtx(callback);
		CocosPlugin plugin = getPlugin(type);
		boolean wasValidAction = false;
        // No entry of this type: the callback context gets CLASS_NOT_FOUND_EXCEPTION, a
        // PaymentCallback also gets payFailed with NO_SDK_CLASS, and exec returns false.
        if (plugin == null) {
        	CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.CLASS_NOT_FOUND_EXCEPTION);
            callbackContext.sendPluginResult(cr);
            LogTag.warn("call to unknown plugin: " + type + ". " + cr.getMessage());
            
			if (callback instanceof PaymentCallback) {
	        	PaymentResult pr = new PaymentResult(type, 1, PaymentResult.Status.NO_SDK_CLASS);
	        	((PaymentCallback)callback).payFailed(pr);
	        }            
            return wasValidAction;
        }

        // For do_payment the payCode is set on the plugin before execute; null args or a missing
        // key are only logged and execution still goes on.
        if (action.equals("do_payment"))
        {
            try { 
            	String payCode = rawArgs.getString("payCode");
                plugin.setPayCode(payCode);
             }    
           catch (Exception e){ 
        	   LogTag.error("get payCode error");
            }
        }        
        
        try {
            wasValidAction = plugin.execute(action, rawArgs, callbackContext);
            if (!wasValidAction) {
            	CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.INVALID_ACTION);
                callbackContext.sendPluginResult(cr);
				// On an invalid action, payFailed is sent only when the plugin reports isDone.
				if (plugin.isDone && callback instanceof PaymentCallback) {
		        	PaymentResult pr = new PaymentResult(type, 1, PaymentResult.Status.INVALID_ACTION);
		        	((PaymentCallback)callback).payFailed(pr);
		        }            
            }else{
            	CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.OK);
                callbackContext.sendPluginResult(cr);	
                // A valid action returns true only if the context is finished after the OK result;
                // e.g. execute returns true but the context is unfinished, so exec returns false.
                wasValidAction = callbackContext.isFinished();
            }
        } catch (Exception e) {
            // Any exception from execute becomes an ERROR result, plus payFailed with EXCEPTION
            // for a PaymentCallback.
            LogTag.error("exec plugin error",e);
            CocosPluginResult cr = new CocosPluginResult(CocosPluginResult.Status.ERROR);
            callbackContext.sendPluginResult(cr);
			if (callback instanceof PaymentCallback) {
	        	PaymentResult pr = new PaymentResult(type, 1, PaymentResult.Status.EXCEPTION);
	        	((PaymentCallback)callback).payFailed(pr);
	        }            
            wasValidAction = false;
        }
        return wasValidAction; 
	}
	

	/**
	 * Get the plugin of the given type, creating it when needed.
	 * @param type
	 */
	public CocosPlugin getPlugin(int type) {	
		for (CocosPluginEntry entry : entries.values()) {
			if (entry.type != type) {
				continue;
			}
			CocosPlugin plugin = entry.plugin;
			if (ctx != null && ctx.inTestMode()) {
				LogTag.verbose("getPlugin(" + entry.service + "): " + 
						(plugin==null?"create plugin":plugin.toString())); 
			}
			// A plugin that exists but is not isDone also goes through createPlugin again, with
			// background false, on each call.
			if (plugin == null || plugin != null && !plugin.isDone) {
				plugin = entry.createPlugin(ctx, false);
			}
			// Returns on the first entry of this type; since the map is keyed by type there is at
			// most one.
			return plugin;
		}
		return null;
	}
	
    public CocosPluginEntry getEntry(int sdkType) {
        if (entries != null)
        {
        	// Same key addEntry stores under, so this equals the lookup getPlugin does by
        	// scanning.
        	return entries.get(sdkType);   
        }
        return null;
    }	

	public void addEntry(CocosPluginEntry entry, String mccmnc) {
		if (ctx != null && ctx.inTestMode()) {
			LogTag.verbose("Plugin Entry --> " + entry);
		}
		// Replaces any earlier entry of the same type, and with it that entry's plugin.
		entries.put(entry.type, entry);
	}

	public void onPause(boolean multitasking) {
		for (CocosPluginEntry entry : entries.values()) {
			// Only plugins already created receive lifecycle calls; entries without one are
			// skipped.
			if (entry.plugin != null) {
				entry.plugin.onPause(multitasking);
			}
		}
	}

	public void onResume(boolean multitasking) {
		for (CocosPluginEntry entry : entries.values()) {
			if (entry.plugin != null) {
				entry.plugin.onResume(multitasking);
			}
		}
	}

	public void onDestroy() {
		for (CocosPluginEntry entry : entries.values()) {
			if (entry.plugin != null) {
				entry.plugin.onDestroy();
				// Clearing the reference makes getPlugin or startupPlugins call createPlugin again
				// later.
				entry.plugin = null;
			}
		}
	}

	/**
	 * Send a message to all plugins.
	 * 
	 * @param id
	 *            The message id
	 * @param data
	 *            The message data
	 * @return Object or null
	 */
	public Object postMessage(String id, Object data) {
		if (ctx != null && ctx.inTestMode()) {
			LogTag.debug("postMessage(): id=" + id + ", data=" + data);
		}
		for (CocosPluginEntry entry : entries.values()) {
			if (entry.plugin == null) {
				continue;
			}
			
			// The first plugin to return non-null wins; HashMap order is unspecified, so when
			// several would answer, which one does is not fixed.
			Object obj = entry.plugin.onMessage(id, data);
			if (obj != null) {
				return obj;
			}
		}

		// When no created plugin answers, ctx handles the message.
		return ctx.onMessage(id, data);
	}

	public void onNewIntent(Intent intent) {
		if (ctx != null && ctx.inTestMode()) {
			LogTag.debug("onNewIntent(): intent=" + intent);
		}
		for (CocosPluginEntry entry : entries.values()) {
			if (entry.plugin != null) {
				entry.plugin.onNewIntent(intent);
			}
		}
	}

	private void pluginConfigurationMissing() {
		// The toast is posted to the UI thread because loadPlugins may run on a pool thread.
		ctx.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(ctx.getActivity(), "ERROR: plugin.xml is missing. Add plugins.xml to assets folder.", Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
}
