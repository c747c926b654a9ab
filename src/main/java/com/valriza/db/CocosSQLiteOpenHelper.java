package com.valriza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.valriza.Config;
import com.valriza.util.FileUtil;

/**
 * Open helper whose database lives in the SDK's folder, shared by every app that carries the SDK.
 */
public abstract class CocosSQLiteOpenHelper extends SQLiteOpenHelper {

    public CocosSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, getDatabasePath(context, name), factory, version);
    }

    private static String getDatabasePath(Context context, String name) {
        FileUtil fileUtil = new FileUtil(context, Config.DB_DIR);
        fileUtil.getFilePath().mkdirs();
        return fileUtil.getFile(name).getAbsolutePath();
    }
}
