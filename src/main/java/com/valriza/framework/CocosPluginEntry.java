/*
 * Holds one plugin registration and builds its plugin on demand. The registration covers service,
 * operator, class name, packaged jar or apk, mccmnc, type and a default flag. createPlugin reuses
 * a cached instance that has finished initializing. Otherwise it clears any stale optimized dex in
 * the private outdex directory and copies the asset from paysdk/. It then loads the class through
 * a DexClassLoader, and for .jar files it falls back to the application's own class path. After
 * confirming the class extends CocosPlugin, it creates the instance once and initializes it. The
 * instance is cached in the plugin field across calls.
 */
package com.valriza.framework;

import android.content.Context;
import android.content.res.AssetManager;

import com.valriza.LogTag;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.ClassUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.InputStream;

public class CocosPluginEntry {
    public String service = "";

    public String operator = "";

    public String pluginClass = "";

    /**
     * Kept even while not initialized, so a later createPlugin initializes the same instance
     * rather than replacing it.
     */
    public CocosPlugin plugin = null;

    /**
     * Matched by CocosPlugin.getPluginType against the plugin's class name.
     */
    public int type = PaymentSdkType.UNKNOWN;

    /**
     * Asset name under paysdk/. Its extension picks the loading path: anything other than .jar or
     * .apk loads no class and createPlugin returns null.
     */
    public String jar = "";

    public String mccmnc = "";

    public boolean isDefault = false;

    public CocosPluginEntry(String service, String operator,
                        String pluginClass, String jar, String mccmnc,
                        int type, boolean onload, boolean isDefault) {
        this.service = service;
        this.operator = operator;
        this.pluginClass = pluginClass;
        this.jar = jar;
        this.mccmnc = mccmnc;
        this.type = type;
        this.onload = onload;
        this.isDefault = isDefault;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("service: " + this.service)
            .append(" | operator: " + this.operator)
            .append(" | pluginClass: " + this.pluginClass)
            .append(" | jar: " + this.jar)
            .append(" | mccmnc: " + this.mccmnc)
            .append(" | onload: " + this.onload)
            .append(" | type: " + this.type)
            .append(" | isDefault: " + this.isDefault);
        return sb.toString();
    }

    @Deprecated
    public boolean onload = false;

    /**
     * Reuses the cached plugin only if it finished initializing; otherwise reloads the class and
     * may reuse an existing uninitialized instance. Returns null when loading fails. isBackground
     * is not read.
     */
    CocosPlugin createPlugin(CocosInterface ctx, boolean isBackground) {
        CocosPlugin ret = null;
        if(plugin != null && plugin.isDone) {
            ret = plugin;
        } else {
            File outdex = ctx.getActivity().getDir("outdex",
                Context.MODE_PRIVATE);
            if(!outdex.exists()) {
                outdex.mkdirs();
            } else {
                // delete created dex
                File jf = new File(jar);
                File deldex = null;
                if(jar.endsWith(".jar")) {
                    deldex = new File(outdex, jf.getName().replace(".jar", ".dex"));
                } else if(jar.endsWith(".apk")) {
                    deldex = new File(outdex, jf.getName().replace(".apk", ".dex"));
                }
                if(deldex != null && deldex.exists()) {
                	if (!deldex.delete()) {
                		LogTag.warn("Delete " + deldex + " failed.");
                        return ret;
                	}
                }
            }

            Class c = null;
            // On the .jar path any failure, such as a missing asset, a copy error or a missing
            // class, falls back to Class.forName. The .apk path has no fallback and leaves c null.
            if(jar.endsWith(".jar")) {
                try {
                    String filename =  "paysdk/" + jar;
                    AssetManager am = ctx.getActivity().getResources().getAssets();
                    InputStream is = am.open(filename);
                    File dex = ClassUtil.copyDex(ctx.getActivity(), is, jar);
                    c = getClassByName(ctx, dex.getAbsolutePath(),
                        outdex.getAbsolutePath(), pluginClass);
                } catch (Exception e) {
                    try {
                        c = getClassByName(ctx, pluginClass);
                    } catch (ClassNotFoundException e1) {
                        LogTag.error("getClassByName error", e1);
                    }
                }
            } else if(jar.endsWith(".apk")) {
                try {
                    String filename =  "paysdk/" + jar;
                    AssetManager am = ctx.getActivity().getResources().getAssets();
                    InputStream is = am.open(filename);
                    File dex = ClassUtil.copyDex(ctx.getActivity(), is, jar);
                    c = getClassByName(ctx, dex.getAbsolutePath(),
                        outdex.getAbsolutePath(), pluginClass);
                } catch(Exception e) {
                    LogTag.error("getClassByName error: ", e);
                }
            }

            // False for a null class or one that does not extend CocosPlugin, which leaves ret
            // null.
            if(isCocosPlugin(c)) {
                // An existing uninitialized instance is kept even though the class was just loaded
                // again. newInstance needs an accessible no-argument constructor, and its failures
                // are logged, leaving plugin null.
                if(plugin == null) {
                    try {
                        plugin = (CocosPlugin) c.newInstance();
                    } catch (IllegalAccessException e) {
                        LogTag.error("newInstance error: ", e);
                    } catch (InstantiationException e) {
                        LogTag.error("newInstance error: ", e);
                    }
                }
                // initialize runs on every call while isDone stays false.
                if(plugin != null && !plugin.isDone) {
                    plugin.initialize(ctx);
                }
                ret = plugin;
            }
        }
        return ret;
    }

    /**
     * Returns the part after the last dot, for example "a.b.PayPlugin" gives "PayPlugin"; a name
     * without a dot is returned unchanged.
     */
    public String getClassName(String fullName) {
        int lastIndex = fullName.lastIndexOf(".");
        if(lastIndex >= 0) {
            return fullName.substring(lastIndex + 1,
                fullName.length());
        }
        return fullName;
    }

    /**
     * ctx is not read; a null name returns null instead of throwing.
     */
    private Class getClassByName(CocosInterface ctx, String clsName)
            throws ClassNotFoundException {

        Class cls = null;
        if(clsName != null) {
            cls = Class.forName(clsName);
        }
        return cls;
    }

    private Class getClassByName(CocosInterface ctx, String dexClsPath,
            String dexOptPath, String clsName) throws ClassNotFoundException {

        Class cls = null;

        LogTag.debug("getClassByName(): dexInternalStoragePath=%s, "
        		+ "optimizedDexOutputPath=%s, clazz=%s",
        		dexClsPath, dexOptPath, clsName);

        // No native library path is given, and the parent is the activity's class loader, so the
        // loaded class resolves CocosPlugin from the host.
        DexClassLoader cl = new DexClassLoader(dexClsPath, dexOptPath,
            null, ctx.getActivity().getClassLoader());
        LogTag.debug("DexClassLoader: " + cl);

        if(clsName != null) {
            cls = cl.loadClass(clsName);
        }

        LogTag.debug("class: " + cls);

        return cls;
    }

    private boolean isCocosPlugin(Class cls) {
        return (cls != null) ? (CocosPlugin.class.isAssignableFrom(cls))
            : false;
    }

}
