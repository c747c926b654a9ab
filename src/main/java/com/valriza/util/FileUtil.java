package com.valriza.util;

import android.content.Context;
import android.os.Environment;

import com.valriza.Config;
import com.valriza.LogTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files of the SDK, kept in one folder under Config.ROOT_FOLDER on external storage.
 */
public class FileUtil {
	/**
	 * Sub-folder used by getCacheDir; File drops the trailing slash, so it names the same folder.
	 */
	private static final String CACHE_DIR = "cache/";

	private final File mDir;

	public FileUtil(Context context, String dir) {
		// The context is not used here. The folder is always <external
		// storage>/Config.ROOT_FOLDER/dir, and nothing is created on disk yet.
		mDir = new File(new File(Environment.getExternalStorageDirectory(), Config.ROOT_FOLDER), dir);
	}

	public static File getCacheDir(Context context) {
		// mkdirs returns false both when it fails and when the folder already exists, so its
		// result is ignored and the path is returned either way.
		File dir = new FileUtil(context, CACHE_DIR).getFilePath();
		dir.mkdirs();
		return dir;
	}

	public File getFilePath() {
		return mDir;
	}

	public File getFile(String name) {
		return new File(mDir, name);
	}

	/**
	 * With create set, the folder and an empty file are made when missing.
	 */
	public File getFile(String name, boolean create) {
		File f = getFile(name);
		// An existing file is returned untouched. If creation fails the error is only logged, and
		// the returned File may not exist.
		if (create && !f.exists()) {
			mDir.mkdirs();
			try {
				f.createNewFile();
			} catch (IOException e) {
				LogTag.error("createNewFile error: ", e);
			}
		}
		return f;
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public void deleteFile(File f) {
		if (f == null || !f.exists()) {
			return;
		}
		// listFiles is null for a plain file, which ends the recursion. Children go first because
		// a folder must be empty before delete can succeed.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		// The result is ignored, so a file that cannot be deleted stays without notice.
		f.delete();
	}

	public String readData(File f) {
		InputStream is = null;
		try {
			is = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// All bytes are buffered before decoding, so a multi-byte UTF-8 character split across
			// two 1024-byte reads still decodes whole.
			return out.toString("UTF-8");
		} catch (IOException e) {
			LogTag.error("readData error: ", e);
			// null means the file could not be opened or read; an empty file gives an empty
			// string.
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void writeData(String data, String filename, boolean append) {
		FileOutputStream fos = null;
		try {
			// Goes through getFile(name, true), so the folder and file exist first. With append
			// false the file is truncated.
			fos = new FileOutputStream(getFile(filename, true), append);
			// data must not be null.
			fos.write(data.getBytes("UTF-8"));
			fos.flush();
		} catch (IOException e) {
			LogTag.error("writeData error: ", e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
