package com.valriza.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valriza.IAppInfo;
import com.valriza.LogTag;
import com.valriza.ThemeXmlParser;
import com.valriza.ValriZaService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a custom theme file: execute(url, md5). A file whose MD5 matches replaces the app's
 * layout/PACKAGE/customtheme.co, its MD5 is recorded (encrypted) in theme_info.xml and the service
 * is told; a mismatch is discarded and nothing is recorded.
 */
public class DownloadTask extends AsyncTask<String, Void, Boolean> {
	private static final String AES_KEY = "YOUR_AES_KEY";
	private static final String THEME_FILE = "customtheme.co";
	private static final int TIMEOUT = 30000;

	private final Context mContext;
	private final ValriZaService mService;
	private IAppInfo mAppInfo;

	public DownloadTask(Context context, ValriZaService service) {
		mContext = context;
		mService = service;
	}

	public void setAppInfo(IAppInfo info) {
		mAppInfo = info;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		String url = params[0];
		String md5 = params[1];
		if (mAppInfo == null) {
			LogTag.warn("DownloadTask: no app info, theme not downloaded");
			return false;
		}
		File tmp = null;
		try {
			tmp = File.createTempFile("theme", ".tmp", FileUtil.getCacheDir(mContext));
			download(url, tmp);
			String fileMd5 = MD5.getFileMD5(tmp);
			if (!fileMd5.equalsIgnoreCase(md5)) {
				LogTag.warn("DownloadTask: md5 mismatch, got %s expected %s", fileMd5, md5);
				return false;
			}
			FileUtil fu = new FileUtil(mContext, "layout/" + mAppInfo.getPackage() + File.separator);
			File dest = fu.getFile(THEME_FILE, true);
			if (dest.exists() && !dest.delete()) {
				LogTag.error("DownloadTask: cannot replace %s", dest.getPath());
				return false;
			}
			if (!tmp.renameTo(dest)) {
				LogTag.error("DownloadTask: cannot move theme to %s", dest.getPath());
				return false;
			}
			tmp = null;

			String encrypted = PBAESUtils.encrypt(AES_KEY, fileMd5);
			ThemeXmlParser parser = new ThemeXmlParser(mContext, ThemeXmlParser.FILENAME);
			if (TextUtils.isEmpty(parser.getMd5())) {
				Map<String, String> map = new HashMap<String, String>();
				map.put(ThemeXmlParser.TAG_NAME, encrypted);
				parser.createXml(map);
			} else {
				parser.setMd5(encrypted);
			}
			LogTag.debug("DownloadTask: theme saved to %s", dest.getPath());
			return true;
		} catch (Exception e) {
			LogTag.error("DownloadTask error: ", e);
			return false;
		} finally {
			if (tmp != null) {
				tmp.delete();
			}
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result != null && result) {
			mService.dispatchThemeDownComplete();
		}
	}

	private static void download(String url, File to) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream is = null;
		OutputStream os = null;
		try {
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + url);
			}
			is = conn.getInputStream();
			os = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				os.write(buffer, 0, n);
			}
		} finally {
			if (os != null) {
				os.close();
			}
			if (is != null) {
				is.close();
			}
			conn.disconnect();
		}
	}
}
