/*
 * Manages a local SQLite database holding one app_info table and wraps insert, delete, update and
 * query so that stored values, and the arguments matched against them, pass through PBAESUtils
 * encryption with a key. Constructing a DBHelper hands it to DBManager. Insert, delete and update
 * open the database through DBManager, run the statement on the shared db field and close it again
 * in a finally block. Each overload without a key passes SEED to the keyed version. Values read
 * back through query are still encrypted and are turned back into text with decrypt.
 */
package com.valriza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.valriza.LogTag;
import com.valriza.util.PBAESUtils;

import java.util.Map;

public class DBHelper extends CocosSQLiteOpenHelper {
    /**
     * onUpgrade drops and rebuilds any installed schema at or below this version.
     */
    private static final int DATABASE_BASE_VERSION = 2;

    /**
     * Passed to the open helper as the target version; onUpgrade brings the table to it.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "punchbox.db"; // 数据库名
    
    private static final String SEED = "YOUR_DB_SEED"; // 数据库加密种子
    
    private static final String CREATE_APP_INFO_TABLE = // 创建应用接入信息表
    "CREATE TABLE app_info("
    	+ "_id INTEGER PRIMARY KEY, "
    	+ "app_id TEXT, " 
    	+ "app_channel TEXT, " 
        + "app_version TEXT, " 
        + "province TEXT, " 
        + "sdk_type INTEGER, " 
        + "package_name TEXT, " 
        + "switch_interval INTEGER DEFAULT 7200000)";
    
    private static final String DROP_APP_INFO_TABLE = "DROP TABLE IF EXISTS app_info"; // 删除应用接入信息表
    
    /**
     * Assigned by openDb and used by the data methods of this instance.
     */
    private SQLiteDatabase db; 
    
    public static final class AppInfoColumns implements BaseColumns {
    	
    	public static final String TABLE_NAME = "app_info";
        
        public static final String APP_ID = "app_id";
        public static final String APP_CHANNEL = "app_channel";
        public static final String APP_VERSION = "app_version";   
        public static final String PROVINCE = "province";
        public static final String SDK_TYPE = "sdk_type";
        public static final String PACKAGE_NAME = "package_name";
        public static final String SWITCH_INTERVAL = "switch_interval";
        
        /**
         * The clause has two placeholders, so whereArgs must hold the app id and then the package
         * name; delete and update encrypt both so they match the stored encrypted values.
         */
        public static final String WHERE_CLAUSE = // where语句
            APP_ID + "=?" + " AND " + PACKAGE_NAME + "=?";
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        
        // Hands this helper to DBManager; openDb and closeDb both go through
        // DBManager.getInstance().
        DBManager.initializeInstance(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogTag.info("Bootstrapping database version: " + DATABASE_VERSION);

        // A fresh database is built through the upgrade path from version 0: since 0 <= 2,
        // app_info is created and oldVersion becomes 3, which matches DATABASE_VERSION, so no
        // error is logged.
        onUpgrade(db, 0, DATABASE_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTag.info("Upgrading from version " + oldVersion + " to " + newVersion + ", data will be lost!");
        
        // Any old version up to 2 drops app_info with all its rows and recreates it; an upgrade
        // from 2 to 3 leaves the table empty.
        if (oldVersion <= DATABASE_BASE_VERSION) {
        	db.execSQL(DROP_APP_INFO_TABLE);
        	db.execSQL(CREATE_APP_INFO_TABLE);
        	// After the rebuild the schema is at version 3; any newVersion other than 3 is only
        	// logged, not handled.
        	oldVersion = 3;
        }
        
        if(oldVersion != newVersion)
        	LogTag.error("error upgrading the database to version " + newVersion);
    }

    public void openDb() {
        db = DBManager.getInstance().openDatabase();
    }

    public void closeDb() {
        DBManager.getInstance().closeDatabase();
    }
    
    /**
     * Uses the built-in SEED as the key.
     */
    public ContentValues encrypt(ContentValues values) {
        return encrypt(values, SEED);
    }
    
    /**
     * Encrypts the String, Integer and Long values; values of other types are dropped.
     */
    public ContentValues encrypt(ContentValues values, String sk) {
    	// Builds a new ContentValues and leaves the caller's unchanged; a null value, or a type
    	// such as Double or byte[], fails every instanceof test and its column is left out.
    	ContentValues contentValues = new ContentValues();
    	
        for (Map.Entry<String, Object> item : values.valueSet()) {
        	String key = item.getKey();
        	
        	Object data = values.get(key);
        	if (data instanceof String) {
        		contentValues.put(key, encrypt((String)data, sk));
        	}
        	else if (data instanceof Integer) {
        		// Numbers are stored as encrypted decimal text, so Integer 42 becomes the
        		// encryption of "42".
        		contentValues.put(key, encrypt(String.valueOf((Integer)data), sk));
        	}
        	else if (data instanceof Long) {
        		contentValues.put(key, encrypt(String.valueOf((Long)data), sk));
        	}
        }
    	
    	return contentValues;
    }
    
    private String encrypt(String data, String sk) {
    	return PBAESUtils.encrypt(sk, data);
    }
    
    /**
     * Reverses encryption done with SEED, for example on a value read through query.
     */
    public String decrypt(String data) {
    	 return decrypt(data, SEED);
    }
    
    public String decrypt(String data, String sk) {
    	return PBAESUtils.decrypt(sk, data);
    }
    
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return insert(table, nullColumnHack, values, SEED);
    }
    
    public long insert(String table, String nullColumnHack, ContentValues values, String sk) {
    	// Locks on the table String object, so only calls passing the same instance, such as the
    	// same literal or TABLE_NAME, are serialized with each other.
    	synchronized (table) {
    		values = encrypt(values, sk);
            try {
                // openDb must run before db is used, and closeDb in the finally block releases it
                // even when the statement throws.
                openDb();
                return db.insert(table, nullColumnHack, values);
            } catch (Exception e) {
                LogTag.error("db insert error", e);
            } finally {
                closeDb();
            }
    		// Reached only after an exception; -1 is also what SQLiteDatabase.insert returns when
    		// a row cannot be inserted.
    		return -1;
    	}
    }
    
    public int delete(String table, String whereClause, String whereArgs[]) {
        return delete(table, whereClause, whereArgs, SEED);
    }
    
    public int delete(String table, String whereClause, String whereArgs[], String sk) {
    	synchronized (table) {
    		// Each argument is encrypted in place, so the caller's array is changed and now
    		// matches the encrypted column values; an argument whose text is "_id" stays as it is,
    		// and a null element throws before the database is opened.
    		if (whereArgs != null) {
    			for(int i = 0; i < whereArgs.length; i++) {
    				if(!whereArgs[i].equals("_id")) {
    					whereArgs[i] = encrypt(whereArgs[i], sk);
    				}
    			}
    		}
            try {
                openDb();
                return db.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                LogTag.error("db delete error", e);
            } finally {
                closeDb();
            }
    		// Returned only after an exception, so -1 tells a failed delete apart from one that
    		// matched 0 rows.
    		return -1;
    	}
    }
    
    public int update(String table, ContentValues values, String whereClause, String whereArgs[]) {
        return update(table, values, whereClause, whereArgs, SEED);
    }
    
    public int update(String table, ContentValues values, String whereClause, String whereArgs[], String sk) {
    	synchronized (table) {
    		values = encrypt(values, sk);
    		// Arguments are encrypted in place with the same "_id" exception as in delete.
    		if (whereArgs != null) {
    			for(int i = 0; i < whereArgs.length; i++) {
    				if(!whereArgs[i].equals("_id")) {
    					whereArgs[i] = encrypt(whereArgs[i], sk);
    				}
    			}
    		}
            try {
                openDb();
                return db.update(table, values, whereClause, whereArgs);
            } catch (Exception e) {
                LogTag.error("db update error", e);
            } finally {
                closeDb();
            }
    		return -1;
    	}
    }
    
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return query(table, projection, selection, selectionArgs, groupBy, having, orderBy, SEED);
    }
    
    public Cursor query(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String sk) {
    	// Every selection argument is encrypted in place, with no "_id" exception, so a selection
    	// matches only against encrypted column values.
    	if (selectionArgs != null) {
    		for(int i = 0; i < selectionArgs.length; i++) {
    			selectionArgs[i] = encrypt(selectionArgs[i], sk);
    		}
    	}
    	
    	Cursor cursor = null;
        try {
        	// db is neither opened nor closed here; the returned Cursor reads from it, and null is
        	// returned when the query throws.
        	cursor = db.query(table, projection, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
        	LogTag.error("db query error", e);
        } 
        
        return cursor; 
    }
}
