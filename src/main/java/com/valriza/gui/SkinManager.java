/*
 * Loads payment and confirm layout and skin classes at runtime from a jar, and hands out instances
 * of them. dyLoadSkin takes the jar from the custom theme zip when that file exists and passes
 * Config.checkMd5, otherwise from the bundled assets. It copies the jar with ClassUtil.copyDex,
 * builds a DexClassLoader, caches four classes in classMap and sets isLoad. The layout getters
 * call dyLoadSkin again with the saved context while isLoad is false, and the skin getters cache
 * one instance per type in skins. reLoadSkin clears every cache and the loader, so the next layout
 * request loads the jar again.
 */
package com.valriza.gui;

import android.content.Context;
import android.util.SparseArray;

import com.valriza.Config;
import com.valriza.LogTag;
import com.valriza.util.ClassUtil;
import com.valriza.util.FileUtil;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Process-wide singleton, whose caches are filled by dyLoadSkin and read by the getters.
 */
public class SkinManager {

    /**
     * Keys into skins, so at most one pay skin and one confirm skin are cached at a time.
     */
    public static final int TYPE_PAY = 1;
    public static final int TYPE_CONFIRM = 2;
    /**
     * Name of the entry read from the theme zip and of the asset under paylayout/. Its ".jar" is
     * swapped for ".dex" to find the stale optimized file.
     */
    private static final String LAYOUT_JAR = "customtheme.jar";
    private static final String PAY_LAYOUT_CLASS = "com.valriza.gui.CustomPaymentLayout";
    private static final String CONFIRM_LAYOUT_CLASS = "com.valriza.gui.CustomConfirmLayout";
    public static final String PAY_SKIN_CLASS = "com.valriza.gui.skin.CustomPaySkin";
    public static final String CONFIRM_SKIN_CLASS = "com.valriza.gui.skin.CustomConfirmSkin";
    /**
     * Set by dyLoadSkin or setClassLoader and nulled by reLoadSkin; while null, the skin getters
     * ignore any custom class name.
     */
    private ClassLoader classLoader;
    /**
     * Optional custom pay skin class name, used by getPaySkin only when the loader is set and the
     * name is non-empty and differs from PAY_SKIN_CLASS.
     */
    private String paySkinClass;
    private String confirmSkinClass;

    public static final String CUSTOM_THEME_FILE = "customtheme.co";

    /**
     * Static, so it is shared by all callers. It is set true only after dyLoadSkin has built a
     * loader and found all four classes.
     */
    public static boolean isLoad = false;


    /**
     * Class name to loaded class. dyLoadSkin fills the four fixed names, and the skin getters add
     * custom skin classes.
     */
    private final Map<String, Class<?>> classMap = new HashMap<String, Class<?>>();
    private final SparseArray<PaymentLayoutModel> layoutModel = new SparseArray<PaymentLayoutModel>();
    /**
     * Cached skin per TYPE_ key; an entry is replaced only after reLoadSkin clears it.
     */
    private final SparseArray<ICustomSkin> skins = new SparseArray<ICustomSkin>();


    private static SkinManager instance;
    private PaymentLayoutModel mLayoutModel;
    private Context mCtx;

    private ZipFile zipFile;

    /**
     * Creates the instance lazily, checking null again under the class lock so threads that pass
     * the first check together still create one.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }


    private SkinManager() {

    }

    /**
     * Writes the same field as setPaySkinClass.
     */
    @Deprecated
    public void setPayLayoutClass(String payClz) {
        this.paySkinClass = payClz;
    }


    public void setPaySkinClass(String payClz) {
        this.paySkinClass = payClz;
    }

    @Deprecated
    public void setConfirmLayoutClass(String confirmClz) {
        this.confirmSkinClass = confirmClz;
    }


    public void setConfirmSkinClass(String confirmClz) {
        this.confirmSkinClass = confirmClz;
    }

    /**
     * Dispatches on the exact layout class name; any other name logs and returns null. layoutStr
     * must be non-null because equals is called on it.
     */
    public PaymentLayoutModel getLayout(String layoutStr) {
        PaymentLayoutModel model = null;
        if (layoutStr.equals(PAY_LAYOUT_CLASS)) {
            model = getPayLayout();
        } else if (layoutStr.equals(CONFIRM_LAYOUT_CLASS)) {
            model = getConfirmLayout();
        } else {
            LogTag.error("the layout is not register in system.");
        }
        return model;
    }

    /**
     * Returns a new instance on every call, or null when the class was not loaded or cannot be
     * instantiated.
     */
    public PaymentLayoutModel getPayLayout() {
        if (!isLoad) {
            LogTag.warn("getPayLayout class is not load, load again...");
            // Reloads with the context saved by the last dyLoadSkin or reLoadSkin call.
            dyLoadSkin(mCtx);
        }
        Class<?> c = classMap.get(PAY_LAYOUT_CLASS);
        try {
            if (c != null) {
                return (PaymentLayoutModel) c.newInstance();
            }
        } catch (InstantiationException e) {
            LogTag.error("getPayLayout error", e);
        } catch (IllegalAccessException e) {
            LogTag.error("getPayLayout error", e);
        }
        LogTag.error("something Error!get noting from classloader,return null.");
        return null;
    }

    /**
     * Same flow as getPayLayout, for the confirm layout class.
     */
    public PaymentLayoutModel getConfirmLayout() {
        if (!isLoad) {
            LogTag.warn("getConfirmLayout class is not load, load again...");
            dyLoadSkin(mCtx);
        }
        Class<?> c = classMap.get(CONFIRM_LAYOUT_CLASS);
        try {
            if (c != null) {
                return (PaymentLayoutModel) c.newInstance();
            }
        } catch (InstantiationException e) {
            LogTag.error("getConfirmLayout error", e);
        } catch (IllegalAccessException e) {
            LogTag.error("getConfirmLayout error", e);
        }
        LogTag.error("something Error!get noting from classloader,return null.");
        return null;
    }



    /**
     * Builds the pay skin once and returns the cached object afterwards. Example: with a loader
     * set and paySkinClass "a.B", it loads a.B, stores it in classMap, instantiates it and caches
     * it under TYPE_PAY. If a.B is not found, classMap has no entry for it, so the result is null
     * rather than the default skin.
     */
    public ICustomSkin getPaySkin() {
        ICustomSkin skin = skins.get(TYPE_PAY);
        if (skin == null) {
            String payClz = PAY_SKIN_CLASS;
            // Without a loader or a distinct custom name, the default class already cached by
            // dyLoadSkin is used.
            if(classLoader != null && paySkinClass != null && !paySkinClass.equals("") && !paySkinClass.equals(PAY_SKIN_CLASS)) {
                payClz = paySkinClass;
                try {
                    Class<?> c = classLoader.loadClass(payClz);
                    classMap.put(payClz, c);
                } catch (ClassNotFoundException e) {
                    LogTag.error("getPaySkin error", e);
                }
            }
            LogTag.debug("getPaySkin(): payClz=" + payClz);
            try {
                Class<?> clz = classMap.get(payClz);
                if (clz != null) {
                    skin = (ICustomSkin) clz.newInstance();
                    skins.put(TYPE_PAY, skin);
                }
            } catch (IllegalAccessException e) {
                LogTag.error("getPaySkin error", e);
            } catch (InstantiationException e) {
                LogTag.error("getPaySkin error", e);
            }
        }
        return skin;
    }

    /**
     * Mirrors getPaySkin, using confirmSkinClass and TYPE_CONFIRM.
     */
    public ICustomSkin getConfirmSkin() {
        ICustomSkin skin = skins.get(TYPE_CONFIRM);
        if (skin == null) {
            String confirmClz = CONFIRM_SKIN_CLASS;
            if(classLoader != null && confirmSkinClass != null && !confirmSkinClass.equals("") && !confirmSkinClass.equals(CONFIRM_SKIN_CLASS)) {
                confirmClz = confirmSkinClass;
                try {
                    Class<?> c = classLoader.loadClass(confirmClz);
                    classMap.put(confirmClz, c);
                } catch (ClassNotFoundException e) {
                    LogTag.error("getConfirmSkin error", e);
                }
            }
            LogTag.debug("getConfirmSkin(): confirmClz=" + confirmClz);
            try {
                Class<?> clz = classMap.get(confirmClz);
                if (clz != null) {
                    skin = (ICustomSkin) clz.newInstance();
                    skins.put(TYPE_CONFIRM, skin);
                }
            } catch (IllegalAccessException e) {
                LogTag.error("getConfirmSkin error", e);
            } catch (InstantiationException e) {
                LogTag.error("getConfirmSkin error", e);
            }
        }
        return skin;
    }

    public PaymentLayoutModel getmLayoutModel() {
        return mLayoutModel;
    }

    public void setmLayoutModel(PaymentLayoutModel mLayoutModel) {
        this.mLayoutModel = mLayoutModel;
    }

    public void setClassLoader(DexClassLoader cl) {
        this.classLoader = cl;
    }


    /**
     * Only resets state and saves the context; nothing is loaded here. Until a layout getter
     * triggers dyLoadSkin, the skin getters return null because classMap is empty.
     */
    public void reLoadSkin(Context context) {
        this.isLoad = false;
        this.mCtx = context;
        this.classMap.clear();
        this.skins.clear();
        this.layoutModel.clear();
        this.classLoader = null;
    }


    /**
     * Loads the skin classes from the theme jar inside the custom theme file,
     * falling back to the bundled assets jar when that file is missing or invalid.
     */
    public void dyLoadSkin(Context context) {
        LogTag.debug("SkinManager Dynamic load class from co file begin.");
        mCtx = context;
        InputStream is = null;
        try {
            // Private app directory that DexClassLoader uses for optimized dex output.
            File optimizedDexOutputPath = context.getDir("outdex", Context.MODE_PRIVATE);
            //if file exist,delete it;
            if (!optimizedDexOutputPath.exists()) {
                optimizedDexOutputPath.mkdirs();
            } else {
                // For "customtheme.jar" this deletes the "customtheme.dex" left behind by an
                // earlier load.
                File f = new File(optimizedDexOutputPath, new File(LAYOUT_JAR).getName().replace(".jar", ".dex"));
                if (f.exists()) {
                    f.delete();
                }
            }

            // The theme file is looked up under "layout/<package name>/" through FileUtil.
            FileUtil fileUtil = new FileUtil(context, "layout/" + context.getPackageName() + File.separator);
            File f = fileUtil.getFile(CUSTOM_THEME_FILE);
            if (f.exists()) {
                // A theme file that fails the MD5 check is ignored in favour of the bundled asset.
                if (!Config.checkMd5(context, f)) {
                    LogTag.warn("check md5 error & get assets paylayout");
                    is = context.getResources().getAssets().open("paylayout/" + LAYOUT_JAR);
                } else {
                    try{
                        LogTag.debug("open customtheme.co..."+f.getPath());
                        // Closes the previous zip before opening a new one; the new zip stays open
                        // and is exposed by getZipFile.
                        if (zipFile != null) {
                            zipFile.close();
                        }
                        zipFile = new ZipFile(f.getPath());
                        is = zipFile.getInputStream(zipFile.getEntry(LAYOUT_JAR));
                    }catch (Exception e) {
                        LogTag.error("open customtheme.co error,your theme file may not a zip file.get assets paylayout.");
                        is = context.getResources().getAssets().open("paylayout/" + LAYOUT_JAR);
                    }
                }

            } else {
                LogTag.warn("get sdcard paylayout error & get assets paylayout");
                is = context.getResources().getAssets().open("paylayout/" + LAYOUT_JAR);
            }


            // The jar is copied to internal storage; a null result skips loader creation and
            // leaves isLoad false.
            File dexInternalStoragePath = ClassUtil.copyDex(context, is, LAYOUT_JAR);
            if (dexInternalStoragePath != null) {
                DexClassLoader cl = new DexClassLoader(dexInternalStoragePath.getAbsolutePath(),
                        optimizedDexOutputPath.getAbsolutePath(), null, context.getClassLoader());
                setClassLoader(cl);
                // A missing class throws ClassNotFoundException into the catch below, which leaves
                // isLoad false while classLoader and earlier entries stay set.
                classMap.put(PAY_LAYOUT_CLASS, getClassByName(cl, PAY_LAYOUT_CLASS));
                classMap.put(CONFIRM_LAYOUT_CLASS, getClassByName(cl, CONFIRM_LAYOUT_CLASS));
                classMap.put(PAY_SKIN_CLASS, getClassByName(cl, PAY_SKIN_CLASS));
                classMap.put(CONFIRM_SKIN_CLASS, getClassByName(cl, CONFIRM_SKIN_CLASS));
                isLoad = true;
            }
            // Closes the stream on success; the catch closes it on failure.
            is.close();
            LogTag.debug("SkinManager Dynamic load class from co file Completed.");
        } catch (Exception e) {
            if(is!=null){
                try {
                    is.close();
                } catch (IOException e1) {}
            }
            LogTag.error("load class error: ", e);
        }
    }

    /**
     * Returns null for a null name; otherwise loadClass failures propagate to the caller.
     */
    private Class getClassByName(DexClassLoader cl, String className) throws ClassNotFoundException {
        Class c = null;
        if (className != null) {
            c = cl.loadClass(className);
        }
        return c;
    }

    /**
     * The zip of the last theme file opened successfully, or null if none was opened.
     */
    public ZipFile getZipFile() {
        return zipFile;
    }
}
