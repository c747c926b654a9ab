package com.valriza;

import android.content.Context;
import android.text.TextUtils;

import com.valriza.util.MD5;
import com.valriza.util.PBAESUtils;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

public class Config {
	public static final String SDK_VERSION = "1.4.11";
	public static final String ITEM_MAPPER = "ItemMapper.xml";
	public static final String CHANNEL_RESTRICT_CONFIG = "ch_restrict.xml";
	public static final String TINY_ITEM_MAPPER = "tiny_itemmapper.xml";
	
	public static final String ACTION_INIT_SDK = "init_sdk";
	public static final String ACTION_GET_ACTIVATE_MONTHLY = "get_activate_monthly";
	public static final String ACTION_DO_PAYMENT = "do_payment";
	public static final String ACTION_ENTER_GAME = "enter_game";
	public static final String ACTION_EXIT_GAME = "exit_game";
	
	public static final String OPERATOR_DEBUG = "99999";
	public static final String OPERATOR_ONLINE = "000000";
	
	public static final String DATABASE_NAME = "paystore";
	
	public static final String ROOT_FOLDER = "Android/data/com.valriza/";
	public static final String LOG_DIR = "log/";
	public static final String DATA_DIR = "data/";
	public static final String DB_DIR = "db/";
	public static final String LAYOUT_DIR = "layout/";
	
	/**
	 * 100 * 1024 = 102400 bytes.
	 */
	public static final int MEMORY_LOG_FILE_MAX_SIZE = 100 * 1024;
	
	public static final double PAYMENT_SUM = 30;
	
	/**
	 * compare two version strings
	 * 
	 * @param upgradeString
	 *            new version string
	 * @param currentString
	 *            current version string
	 * @return 1: new version, 0: the same version, -1: the older version, -2:
	 *         version format error
	 */
	public static int versionCompare(String upgradeString, String currentString) {
		// Stays -2 only when either string is null or empty.
		int result = -2;
		if (!TextUtils.isEmpty(upgradeString) && !TextUtils.isEmpty(currentString)) {
			// StringTokenizer drops empty tokens, so "1..2" reads as "1.2".
			StringTokenizer st = new StringTokenizer(upgradeString, ".");
			String[] upgradeParts = new String[st.countTokens()];
			for (int i = 0; st.hasMoreTokens(); i++) {
				upgradeParts[i] = st.nextToken();
			}

			st = new StringTokenizer(currentString, ".");
			String[] currentParts = new String[st.countTokens()];
			for (int i = 0; st.hasMoreTokens(); i++) {
				currentParts[i] = st.nextToken();
			}

			result = 0;
			// Compares part by part up to the longer length. Missing or non-numeric parts count as
			// 0, so "1.4" equals "1.4.0", "1.a" equals "1.0", and "1.4.11" beats "1.4.9".
			int len = (upgradeParts.length >= currentParts.length) ? upgradeParts.length : currentParts.length;
			for (int i = 0; i < len; i++) {
				int upgradePart = 0;
				int currentPart = 0;
				try {
					try {
						upgradePart = Integer.valueOf(upgradeParts[i]);
					} catch (Exception e) {
						// missing or non-numeric part counts as 0
					}
					currentPart = Integer.valueOf(currentParts[i]);
				} catch (Exception e) {
					// missing or non-numeric part counts as 0
				}
				if (upgradePart > currentPart) {
					result = 1;
					return result;
				} else if (upgradePart < currentPart) {
					result = -1;
					return result;
				}
			}
		}
		return result;
	}
	
	/**
	 * True only when the file's MD5 equals the decrypted value in theme_info.xml. An unreadable
	 * file gives false, and because the comparison is case-sensitive, the hex letter case must
	 * match.
	 */
	public static boolean checkMd5(Context c, File f) {
		String destMd5 = null;
		try {
			destMd5 = MD5.getFileMD5(f);
		} catch (IOException e) {/*Ignored*/}
		ThemeXmlParser tp = new ThemeXmlParser(c, "theme_info.xml");
		String md5 = PBAESUtils.decrypt("YOUR_AES_KEY", tp.getMd5());
		return destMd5 != null && destMd5.equals(md5);
	}
	
}
