package com.valriza;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.valriza.framework.CocosInterface;
import com.valriza.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Process-wide crash hook that writes a JSON crash report to the log directory, then hands the
 * crash to the earlier handler or ends the process.
 */
public class CocosCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final int MAX_STACK_FRAMES = 20; // max stack frames written
	private static CocosCrashHandler sHandler = new CocosCrashHandler();
	/**
	 * Captured when the class loads, before init installs this instance, so it holds whatever
	 * handler was set earlier; it may be null.
	 */
	private static final Thread.UncaughtExceptionHandler sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	private Context mContext;
	private final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private CocosInterface ccInc;

	public static CocosCrashHandler getInstance() {
		return sHandler;
	}

	public void init(CocosInterface ccInc) {
		this.ccInc = ccInc;
		init(ccInc.getActivity());
	}
	
	public void init(Context c) {
		mContext = c;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		LogTag.error("uncaughtException()", ex);
		// If the report could not be written, the earlier handler decides. If it was written and
		// the context is an Activity, the process is killed directly; otherwise the earlier
		// handler still runs.
		if (!handleException(ex) && sDefaultHandler != null) {
			sDefaultHandler.uncaughtException(t, ex);
		} else if (!(mContext instanceof ValriZaService) && mContext instanceof Activity) {
			Process.killProcess(Process.myPid());
			System.exit(0);
		} else if (sDefaultHandler != null) {
			sDefaultHandler.uncaughtException(t, ex);
		}
	}

	private boolean handleException(Throwable throwable) {
		boolean isHandled = false;
		if (throwable != null) {
			try {
				saveCrashInfo2File(throwable);
				isHandled = true;
			} catch (Exception e) {
				LogTag.error("saveCrashInfo2File error: ", e);
			}
		}
		return isHandled;
	}

	private void saveCrashInfo2File(Throwable ex) throws Exception {
		JSONObject jObj = new JSONObject();
		StringBuffer sb = new StringBuffer();
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		try {
			printWriter.println(ex.toString());
			int count = 0;
			for (StackTraceElement element : ex.getStackTrace()) {
				// Only the first 20 frames are kept, and causes are not included.
				if (++count > MAX_STACK_FRAMES) {
					break; // Don't log too much
				}
				printWriter.println(element.toString());
			}
			printWriter.flush();
			sb.append(writer.toString());
			jObj.put("exception", sb); 
		} finally {
			printWriter.close();
			writer.close();
		}
		jObj.put("sdkversion", Config.SDK_VERSION);
		long timestamp = System.currentTimeMillis();
		String time = formatter.format(new Date());
		// crashtime holds epoch milliseconds; the formatted local time only goes into the file
		// name.
		jObj.put("crashtime", String.valueOf(timestamp));
		// App info is added only when init was given a ValriZaApi.
		if (ccInc != null && ccInc instanceof ValriZaApi) {
			IAppInfo appInfo = ((ValriZaApi)ccInc).getAppInfo(mContext);
			JSONObject joInfo = new JSONObject();
			joInfo.put("app_id", appInfo.getAppId());
			joInfo.put("app_channel", appInfo.getAppChannel());
			joInfo.put("app_version", appInfo.getAppVersion());
			joInfo.put("province", appInfo.getProvince());
			jObj.put("appinfo", joInfo.toString());
		}
        // The millisecond suffix keeps file names distinct when two crashes happen in the same
        // second.
        String filename = "crash-" + time + "-" + timestamp;
		FileUtil fUtil = new FileUtil(mContext, Config.LOG_DIR);
		File f = fUtil.getFile(filename, true);
		FileOutputStream fos = new FileOutputStream(f);
		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			fos.write(jObj.toString().getBytes());
			fos.flush();
		}finally {
			fos.close();
		}
	}

}
