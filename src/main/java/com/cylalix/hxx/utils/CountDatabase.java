/*
 * Keeps one SQLite file holding two tables: a url-keyed cache table and count_tab, a table of
 * event rows tagged by a type string. getInstance must be called first, since it opens the file,
 * builds the schema when the stored version is below 1, and sets the static database and insert
 * helper that the other methods read. Count rows are written by the two addCount overloads,
 * deleted by type with removeCount and read back by getCountStringByLM, which joins the bracketed
 * lists stored in the app-name column; these paths serialize on one lock. The cache methods count,
 * size, trim and list cache entries without that lock.
 */
package com.cylalix.hxx.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CountDatabase {
	/**
	 * Only index 0 is used here; it names the count table that the schema, insert, delete and
	 * query code all build their SQL from.
	 */
	public static final String[] mTableNames = {"count_tab"};
    /**
     * These are the columns that contain the data for Counts
     */
    private static final String ID_COL = "_id";
    /**
     * Column names of count_tab; every column is TEXT, including the insertion time, which
     * addCount fills as a yyyy-MM-dd HH:mm:ss string.
     */
    private static final String COUNT_AREACODE = "count_areacode";
    private static final String COUNT_INTOTIME = "count_intotime";
    private static final String COUNT_USERID = "count_userid";
    private static final String COUNT_USERPHONE = "count_userphone";
    private static final String COUNT_APPID = "count_appid";
    private static final String COUNT_APPNAME = "count_appname";
    private static final String COUNT_TYPE = "count_type";
    private static final String COUNT_ADINDEX = "count_adindex";
    private static final String COUNT_DES = "count_des";
    private static final String COUNT_DATA = "count_data";
    private static final String COUNT_REMARK = "count_remark";
    private static final int TABLE_COUNT_ID = 0;
    /**
     * Private so that getInstance is the only place an instance is created, and all database setup
     * happens there.
     */
    private CountDatabase() {
    }
    /**
     * Column names of the cache table; url is declared UNIQUE with ON CONFLICT REPLACE, so
     * inserting a row with an existing url replaces the old row.
     */
    private static final String CACHE_URL_COL = "url";
    private static final String CACHE_FILE_NAME_COL = "filename";
    private static final String CACHE_LAST_MODIFY_COL = "lastmodify";
    private static final String CACHE_ETAG_COL = "etag";
    private static final String CACHE_EXPIRES_COL = "expires";
    private static final String CACHE_EXPIRES_STRING_COL = "expiresstring";
    private static final String CACHE_MIMETYPE_COL = "mimetype";
    private static final String CACHE_CONTENTLENGTH_COL = "contentlength";
    private static final String CACHE_LAST_VISIT_COL = "lastvisit";
    private static final String CACHE_CACHE_LEVEL_COL = "cachelevel";
    private static final String CACHE_CONTENTBLOG_COL = "contentblog";
    protected static final String LOGTAG = "webviewdatabase";

    //cache levels
    private static final int CACHE_LEVEL_LOW = 1;
    private static final int CACHE_LEVEL_NORMAL = 2;
    private static final int CACHE_LEVEL_HIGHT = 3;
    
    //for cache query
    private static int mCacheUrlColIndex;
    private static int mCacheFileNameColIndex;
    private static int mCacheLastModifyColIndex;
    private static int mCacheETagColIndex;
    private static int mCacheExpiresColIndex;
    private static int mCacheExpiresStringColIndex;
    private static int mCacheMimeTypeColIndex;
    private static int mCacheContentLengthColIndex;
    private static int mCacheLastVisitColIndex;
    private static int mCacheLevelColIndex;
    private static int mCacheContentBlogColIndex;

    //for cache insertion
    private static DatabaseUtils.InsertHelper mCacheInserter;

    /**
     * Opened by Context.openOrCreateDatabase with mode 0, so the file lives in the app's private
     * database directory.
     */
    public static final String CACHE_DATABASE_FILE = "wicityCountCQCache.db";
    private static CountDatabase mInstance = null;
    /**
     * Shared by every method; it stays null if the file could not be opened after the
     * delete-and-retry in getInstance, and several methods test for null before use.
     */
    private static SQLiteDatabase mCacheDatabase = null;
    private static final String[] ID_PROJECTION = new String[] {
            "_id",
    };
    private static final int CACHE_DATABASE_VERSION = 1;
    private static int mCacheTransactionRefcount;
    /**
     * Guards the count-table methods; since only getInstance creates an instance, all callers
     * share this one lock.
     */
    private final Object mCountLock = new Object();
    
    /**
     * Lazily builds the singleton under the class lock. A SQLiteException on open is handled by
     * deleting the file and opening once more; if the delete fails the database stays null and the
     * instance is still returned, so later calls do no setup again.
     */
    public static synchronized CountDatabase getInstance(Context context) {
        if(mInstance == null) {
            mInstance = new CountDatabase();
            try {
                mCacheDatabase = context.openOrCreateDatabase(CACHE_DATABASE_FILE, 0, null);
            } catch (SQLiteException e) {
                if (context.deleteDatabase(CACHE_DATABASE_FILE)) {
                    mCacheDatabase = context.openOrCreateDatabase(CACHE_DATABASE_FILE, 0, null);
                } 
            }
            // Check whether we need to recreate the database.
            if (mCacheDatabase != null) {
                int version = mCacheDatabase.getVersion();
                // A fresh file reports version 0 and so takes the oldVersion < 1 branch: drop any
                // count table, then create the cache table, its url index and the count table, all
                // in one transaction that rolls back if a step throws before
                // setTransactionSuccessful.
                if (version != CACHE_DATABASE_VERSION) {
        			try {
        				int oldVersion = mCacheDatabase.getVersion();
        				mCacheDatabase.beginTransaction();
        				if (oldVersion < 1) {
        					upgradeCacheDatabase();
        					bootstrapCacheDatabase();
        				}
        				mCacheDatabase.setVersion(CACHE_DATABASE_VERSION);
        				mCacheDatabase.setTransactionSuccessful();
        			} finally {
        				mCacheDatabase.endTransaction();
        			}
                }
            }
            // Reads may see uncommitted writes and the handle's own locking is turned off, so
            // ordering of concurrent access rests on the callers; the count methods take
            // mCountLock.
            if (mCacheDatabase != null) {
                // Turn on Read-Uncommitted.
            	mCacheDatabase.execSQL("PRAGMA read_uncommitted = true;");

                // Turn off the database's internal locking.
                mCacheDatabase.setLockingEnabled(false);

                // The insert helper is bound to the cache table, and each cache column's position
                // is looked up once here and kept in the static index fields.
                mCacheInserter = new DatabaseUtils.InsertHelper(
                        mCacheDatabase, "cache");
                mCacheUrlColIndex =
                    mCacheInserter.getColumnIndex(CACHE_URL_COL);
                mCacheFileNameColIndex =
                    mCacheInserter.getColumnIndex(CACHE_FILE_NAME_COL);
                mCacheLastModifyColIndex =
                    mCacheInserter.getColumnIndex(CACHE_LAST_MODIFY_COL);
                mCacheETagColIndex =
                    mCacheInserter.getColumnIndex(CACHE_ETAG_COL);
                mCacheExpiresColIndex =
                    mCacheInserter.getColumnIndex(CACHE_EXPIRES_COL);
                mCacheExpiresStringColIndex =
                    mCacheInserter.getColumnIndex(CACHE_EXPIRES_STRING_COL);
                mCacheMimeTypeColIndex =
                    mCacheInserter.getColumnIndex(CACHE_MIMETYPE_COL);
                mCacheContentLengthColIndex =
                    mCacheInserter.getColumnIndex(CACHE_CONTENTLENGTH_COL);
                mCacheLastVisitColIndex =
                    mCacheInserter.getColumnIndex(CACHE_LAST_VISIT_COL);
                mCacheLevelColIndex =
                    mCacheInserter.getColumnIndex(CACHE_CACHE_LEVEL_COL);
                mCacheContentBlogColIndex =
                    mCacheInserter.getColumnIndex(CACHE_CONTENTBLOG_COL);
            }
        }
        return mInstance;
    }
    
    /**
     * Creates the current schema; it is called only from getInstance inside its transaction, right
     * after upgradeCacheDatabase has dropped count_tab, so the CREATE TABLE for count_tab finds no
     * existing table.
     */
    private static void bootstrapCacheDatabase() {
        mCacheDatabase.setVersion(CACHE_DATABASE_VERSION);

        if (mCacheDatabase != null) {
	        mCacheDatabase.execSQL("CREATE TABLE cache (" +
	                                "_id INTEGER PRIMARY KEY, " +
	                                CACHE_URL_COL + " TEXT, " +
	                                CACHE_FILE_NAME_COL + " TEXT, " +
	                                CACHE_LAST_MODIFY_COL + " TEXT, " +
	                                CACHE_ETAG_COL + " TEXT, " +
	                                CACHE_EXPIRES_COL + " INTEGER, " +
	                                CACHE_EXPIRES_STRING_COL + " TEXT, " +
	                                CACHE_MIMETYPE_COL + " TEXT, " +
	                                CACHE_CONTENTLENGTH_COL + " INTEGER, " +
	                                CACHE_LAST_VISIT_COL + " INTEGER, " +
	                                CACHE_CACHE_LEVEL_COL + " INTEGER, " +
	                                CACHE_CONTENTBLOG_COL + " BLOB DEFAULT NULL, " +
	                                "UNIQUE (" + CACHE_URL_COL + ") ON CONFLICT REPLACE);");
	        mCacheDatabase.execSQL("CREATE INDEX cacheUrlIndex ON cache ("
	                                + CACHE_URL_COL +");");
        }
        mCacheDatabase.execSQL("CREATE TABLE "+ mTableNames[0] + " (" +
                "_id INTEGER PRIMARY KEY, " +
                COUNT_AREACODE + " TEXT," +
                COUNT_INTOTIME + " TEXT," +
                COUNT_USERID + " TEXT," +
                COUNT_USERPHONE + " TEXT," +
                COUNT_APPID + " TEXT," +
                COUNT_APPNAME + " TEXT," +
                COUNT_TYPE + " TEXT," +
                COUNT_ADINDEX + " TEXT," +
                COUNT_DES + " TEXT," +
                COUNT_DATA + " TEXT," +
                COUNT_REMARK + " TEXT );");
    }

    /**
     * Logs when a non-zero version is being replaced, then drops count_tab; the cache table is not
     * dropped here.
     */
    private static void upgradeCacheDatabase() {
        int version = mCacheDatabase.getVersion();
       
        if (version != 0) {
            Log.i(LOGTAG, "Upgrading cache database from version "
                    + version + " to " +
                    CACHE_DATABASE_VERSION + ", which will destroy "
                    + "all old data");
        }
        mCacheDatabase.setVersion(CACHE_DATABASE_VERSION);
        String mCountTab = mTableNames[0];
        mCacheDatabase.execSQL("DROP TABLE IF EXISTS " + mCountTab);
    }
    
    /**
     * Deletes all cache entries.
     */
    void clearCache() {
    	// A null where clause deletes every row of the cache table; count_tab is untouched.
    	if (mCacheDatabase != null) mCacheDatabase.delete("cache", null, null);
    }
    
    /**
     * Returns whether the cache table has any entry.
     */
    boolean hasCache(){
        // Only the _id column is fetched, and moveToFirst is true as soon as one row exists; an
        // IllegalStateException is swallowed and reported as no cache.
        Cursor cursor = null;
        if (mCacheDatabase != null) {
        	try {
        		cursor = mCacheDatabase.query("cache", ID_PROJECTION,
        				null, null, null, null, null);
        		if(cursor.moveToFirst()) {
        			return true;
        		}
        	} catch (IllegalStateException e) {
        		
        	} finally {
        		if(cursor != null) {
        			cursor.close();
        		}
        	}
        }

        return false;
    }
    
    /**
     * Returns the size of the database file.
     * 计算缓存占用大小
     */
    long getCacheTotalSize() {
        if(mCacheDatabase == null) {
            return 0;
        } else {
            // The size is the length in bytes of the whole database file, so it also counts
            // count_tab rows and free pages, not only cached content.
            File f = new File(mCacheDatabase.getPath());
            return f.length();
        }
    }
    
    /**
     * Removes the least recently visited cache entries until at least
     * the given number of content bytes has been removed.
     * @param amount The number of bytes to remove.
     */
    void trimCache(long amount) {
        // Walks cache rows oldest visit first, binding each id into a DELETE ... IN statement of
        // 100 slots and subtracting its content length from amount until amount is no longer
        // positive. Example: amount 250 with rows of length 100, 0 and 200 deletes the first and
        // third rows and ends with amount at -50; the zero-length row is kept.
        Cursor cursor = null;
        try {
            cursor = mCacheDatabase.rawQuery("SELECT " + CACHE_CONTENTLENGTH_COL + ", " + ID_COL
                    + " FROM cache ORDER BY " + CACHE_LAST_VISIT_COL + " ASC", null);
            if(cursor.moveToFirst()) {
                int pos;
                final int batchSize = 100;
                StringBuilder where = new StringBuilder(512);
                where.append("DELETE FROM cache"
                    + " WHERE "+ ID_COL +" IN (");
                // Builds 99 placeholders here plus the closing one below, giving exactly batchSize
                // slots.
                for (pos = 1; pos < batchSize; pos++) {
                    where.append("?,");
                }
                where.append("?)");
                SQLiteStatement statement = null;
                try {
                    statement = mCacheDatabase.compileStatement(where.toString());
                    pos = 1;
                    do {
                        long myamount = cursor.getLong(0);// content length
                        // continue in a do-while jumps to the loop condition, so the cursor still
                        // advances past a zero-length row without binding it.
                        if(myamount == 0) continue;
                        amount -= myamount;
                        int id = cursor.getInt(1);
                        statement.bindLong(pos, id);
                        pos++;
                        // A full batch of 100 ids is executed at once, and the bindings are
                        // cleared before refilling from slot 1.
                        if (pos > batchSize) {
                            statement.execute();
                            statement.clearBindings();
                            pos = 1;
                        }
                    } while (cursor.moveToNext() && amount > 0);
                    // Runs the last partial batch; slots left unbound are NULL in SQLite and an IN
                    // test matches no row through them.
                    if (pos > 1) {
                        statement.execute();
                    }
                } catch (IllegalStateException e) {
                    // bindLong can throw IllegalStateException; 
                } finally {
                    if (statement != null) {
                        statement.close();
                    }
                }
            }
        } catch (IllegalStateException e) {
            
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Return a list of all cache file names. This may return null if no files
     * are found.
     */
    List<String> getAllCacheFileNames() {
        // Stays null when the table is empty or the query throws IllegalStateException, so callers
        // must handle null rather than an empty list.
        ArrayList<String> fileList = null;
        Cursor cursor = null;
        try {
            cursor = mCacheDatabase.rawQuery("SELECT " + CACHE_FILE_NAME_COL
                    + " FROM cache", null);
            if (cursor != null && cursor.moveToFirst()) {
                fileList = new ArrayList<String>(cursor.getCount());
                do {
                    fileList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } catch (IllegalStateException e) {
            
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return fileList;
    }
    
    
    private static void createCountTab() {
    	mCacheDatabase.execSQL("DROP TABLE IF EXISTS " + mTableNames[0]);
        mCacheDatabase.execSQL("CREATE TABLE "+ mTableNames[0] + " (" +
                                "_id INTEGER PRIMARY KEY, " +
                                COUNT_AREACODE + " TEXT," +
                                COUNT_INTOTIME + " TEXT," +
                                COUNT_USERID + " TEXT," +
                                COUNT_USERPHONE + " TEXT," +
                                COUNT_APPID + " TEXT," +
                                COUNT_APPNAME + " TEXT," +
                                COUNT_TYPE + " TEXT);");
        mCacheDatabase.execSQL("CREATE TABLE "+ mTableNames[0] + " (" +
                "_id INTEGER PRIMARY KEY, " +
                COUNT_AREACODE + " TEXT," +
                COUNT_INTOTIME + " TEXT," +
                COUNT_USERID + " TEXT," +
                COUNT_USERPHONE + " TEXT," +
                COUNT_APPID + " TEXT," +
                COUNT_APPNAME + " TEXT," +
                COUNT_TYPE + " TEXT," +
                COUNT_ADINDEX + " TEXT," +
                COUNT_DES + " TEXT," +
                COUNT_DATA + " TEXT," +
                COUNT_REMARK + " TEXT );");
    }
    
    /**
     * Deletes every count row whose type equals the given string, bound as a parameter;
     * String.valueOf turns a null type into the text "null", which matches only rows stored with
     * that literal.
     */
    public void removeCount(String type){
    	
    	synchronized(mCountLock) {
    		String mCountTab = mTableNames[0];
    		mCacheDatabase.execSQL("delete from "+mCountTab+"  where "+ COUNT_TYPE +" = ?", new Object[] {String.valueOf(type)});
    	}
    }
    
    /**
     * Inserts one full count row stamped with the current local time in style 4 (yyyy-MM-dd
     * HH:mm:ss); if the database failed to open, the call does nothing. COUNT_INTOTIME is the
     * null-column hack, though it is always set here.
     */
    public void addCount(String areacode,String userid,String userphone,String appid,String appname,String type,String ad_index,String des,String data,String remark) {
    	if (mCacheDatabase != null) {
    		synchronized(mCountLock) {
				ContentValues c = new ContentValues();
				c.put(COUNT_AREACODE, areacode);
				c.put(COUNT_INTOTIME, DateTimeUtils.Datetime2String(new Date(), 4));
				c.put(COUNT_USERID, userid);
				c.put(COUNT_USERPHONE, userphone);
				c.put(COUNT_APPID, appid);
				c.put(COUNT_APPNAME, appname);
				c.put(COUNT_TYPE, type);
				c.put(COUNT_ADINDEX, ad_index);
				c.put(COUNT_DES, des);
				c.put(COUNT_DATA, data);
				c.put(COUNT_REMARK, remark);
				mCacheDatabase.insert(mTableNames[0], COUNT_INTOTIME, c);
	    	}
		}
    }
    
    /**
     * Short form: the identity columns are stored as empty strings, data goes into the app-name
     * column that getCountStringByLM reads, and the ad index, description, data and remark columns
     * are left NULL.
     */
    public void addCount(String data,String type) {
    	String mCountTab = mTableNames[0];
        if (mCacheDatabase != null) {
        	
        	synchronized(mCountLock) {
    			ContentValues c = new ContentValues();
    			c.put(COUNT_AREACODE, "");
    			c.put(COUNT_USERID, "");
    			c.put(COUNT_USERPHONE, "");
    			c.put(COUNT_APPID, "");
    			c.put(COUNT_INTOTIME, DateTimeUtils.Datetime2String(new Date(), 4));
    			c.put(COUNT_APPNAME, data);
    			c.put(COUNT_TYPE, type);
    			mCacheDatabase.insert(mCountTab, COUNT_INTOTIME, c);
	    	}
		}
    }
	/**
	 * Returns the versionName of this app's own package, or the empty string if the package
	 * manager cannot find it.
	 */
	private String getVersionName(Context context){
		String versionName = "";
    	try {
    		PackageInfo pi=context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    		versionName = pi.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		
    	}
    	return versionName;
	}
    /**
     * Joins the app-name values of every row of the given type into one bracketed list while
     * holding mCountLock. A value counts only if it is longer than two characters, starts with [
     * and ends with ]; its inner text is appended with a trailing comma. Example: rows "[a]", "x"
     * and "[b,c]" give "[a,b,c]".
     */
    public String getCountStringByLM(String type,Context context) {
    	String mCountTab = mTableNames[0];
    	
    	String rz = null;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	synchronized(mCountLock) {
            Cursor cursor = null;
            try {
            	cursor = mCacheDatabase.rawQuery("SELECT *"  + " FROM " + mCountTab + "   where "+ COUNT_TYPE +" = ?", new String[] {String.valueOf(type)});
            	if (cursor.moveToFirst()) {
            		StringBuilder sBuilder = new StringBuilder("[");
            		do {
            			String temp = cursor.getString(cursor.getColumnIndex(COUNT_APPNAME));
            			if(temp != null) {
            				if (temp.startsWith("[") && temp.endsWith("]") && temp.length() > 2) {
            					sBuilder.append(temp.substring(1, temp.length() - 1) + ",");
            				}
            			}
            		} while(cursor.moveToNext());
            		// If no value qualified, the builder is still "[" with no comma, so null is
            		// returned, as it also is when no row has this type.
            		if (sBuilder.lastIndexOf(",") != sBuilder.length() - 1) return rz;
					// Drops the final trailing comma and closes the bracket.
					rz = sBuilder.toString().substring(0, sBuilder.length() - 1) + "]";
            	}
            } catch (IllegalStateException e) {
            	Log.e(LOGTAG, "getUsernamePassword", e);
            } finally {
            	if(cursor != null) cursor.close();
            }
        }
    	return rz;
    }
}
