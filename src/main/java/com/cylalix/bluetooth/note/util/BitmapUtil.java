/*
 * Keeps decoded bitmaps in a process-wide memory cache sized to a tenth of the heap and keyed by
 * file path, and loads, saves and scales page images. Disk loads go through getDiskBitmap, which
 * checks the cache first, and saveBitmapToFile can cache what it writes. Evicted bitmaps and those
 * removed through RemoveBitmapFromMemCache are recycled, so a bitmap taken from the cache may
 * become unusable after later cache activity or release.
 */
package com.cylalix.bluetooth.note.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();
    private static BitmapUtil mbitmapUtil = null;
    private LruCache<String, Bitmap> mBitmapCache;

    /**
     * Creates the shared instance on the first call; the static cache helpers below all go through
     * it.
     */
    public static BitmapUtil singleInstance() {
        if (mbitmapUtil == null) {
            mbitmapUtil = new BitmapUtil();
        }
        return mbitmapUtil;
    }

    public BitmapUtil() {
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The limit is in bytes because sizeOf returns bytes; with a 256 MB heap maximum
        // (268435456) it is 26843545.
        int mCacheSize = maxMemory / 10;
        Log.i(TAG, "ini cache size=" + mCacheSize);

        mBitmapCache = new LruCache<String, Bitmap>(mCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                int size = 0;
                // Picks the most accurate byte count the running API level offers: allocation size
                // from 19, content size from 12, row bytes times height before that.
                if (Build.VERSION.SDK_INT >= 19) {
                    size = value.getAllocationByteCount();
                } else if (Build.VERSION.SDK_INT >= 12) {
                    size = value.getByteCount();
                } else {
                    size = value.getRowBytes() * value.getHeight();
                }
                return size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Only evictions, including those from evictAll, recycle; a bitmap replaced by put
                // or taken out with remove is left alone, which is why RemoveBitmapFromMemCache
                // recycles its own.
                if (evicted && oldValue != null) {
                    Log.i(TAG, "remove:" + key);
                    oldValue.recycle();
                }
            }

        };
    }

    // 添加bitmap到缓存
    public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // LruCache rejects null values with an exception, so null bitmaps are ignored.
        if (bitmap != null) {
            Log.i(TAG, "addBitmapToMemoryCache - " + key);
            mBitmapCache.put(key, bitmap);
        }
    }

    // 从缓存中获取bitmap
    public Bitmap getBitmapFromMemCache(String key) {
        return mBitmapCache.get(key);
    }

    // 从缓存中删除bitmap
    public void RemoveBitmapFromMemCache(String key) {
        Bitmap bitmap = mBitmapCache.get(key);
        if (bitmap != null) {
            mBitmapCache.remove(key);
            // remove reports the entry as not evicted, so entryRemoved leaves it alive and it is
            // recycled here; callers still holding it must not draw it.
            bitmap.recycle();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        clearBitmapMemCache();
    }

    /**
     * 清空缓存
     */
    private void clearBitmapMemCache() {
        Log.i(TAG, "clearBitmapMemCache:");
        if (mBitmapCache != null) {
            mBitmapCache.evictAll();
        }
    }

    public static void release() {
        // Empties the shared cache and recycles every bitmap it held; singleInstance creates the
        // instance if none exists.
        singleInstance().clearBitmapMemCache();
    }

    /**
     * A page's background image: an asset path is loaded by its file name alone, such as
     * "0_0_0_oddpage.png", any other path from the disk.
     */
    public static Bitmap getPageBackground(Context ctx, String imagePath) {
        // Asset bitmaps bypass the cache; every other path is looked up in it first.
        if (imagePath.contains("android_asset")) {
            return getBitmapFromAssertPath(ctx, imagePath.substring(imagePath.lastIndexOf('/') + 1));
        }
        return getDiskBitmap(imagePath);
    }

    public static Bitmap getBitmapFromAssertPath(Context ctx, String pathString) {
        Bitmap bitmap = null;
        try {

            // A missing asset throws inside the try, so the method returns null instead of
            // failing.
            InputStream fis = ctx.getAssets().open(pathString);
            if (fis != null) {
                bitmap = BitmapFactory.decodeStream(fis);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path, boolean addtoCache) {

        try {
            // The bitmap is cached before the write, so it stays cached under path even if writing
            // fails.
            if (addtoCache) {
                singleInstance().addBitmapToMemoryCache(path, bitmap);
            }
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream out;

            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect; every failure here is
            // printed and swallowed, leaving the caller no sign of it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void RemoveBitmapFromCache(String filepath) {
        singleInstance().RemoveBitmapFromMemCache(filepath);
    }

    public static Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = singleInstance().getBitmapFromMemCache(pathString);
        // A recycled bitmap left in the cache counts as a miss and the file is decoded again,
        // though the stale entry stays and the new bitmap is not cached here.
        if (bitmap != null && !bitmap.isRecycled()) {
            Log.i(TAG, "getBitmapFromMemCache:" + pathString);
        } else {

            File file = new File(pathString);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decoded mutable so a Canvas can draw onto it.
                options.inMutable = true;
                try {
                    bitmap = BitmapFactory.decodeFile(pathString, options);
                } catch (OutOfMemoryError e) {
                    // One retry after asking for garbage collection and finalization; a second
                    // OutOfMemoryError propagates to the caller.
                    System.gc();
                    System.runFinalization();
                    bitmap = BitmapFactory.decodeFile(pathString, options);
                }

                if (bitmap == null) {
                    Log.i(TAG, pathString + "- null");
                } else {
                    Log.i(TAG, "getDiskBitmap -" + pathString);
                }

            } else {
                Log.i(TAG, pathString + "- not exist");
            }
        }
        return bitmap;
    }

    /**
     *
     * @param bitmap
     * 原图
     * @param realWidth
     * 实际view宽度
     * @param realHeight
     * 实际view高度
     * @return 适应实际view大小的bitmap
     */
    public static Bitmap ScaleBitmap(Bitmap bitmap, int realWidth, int realHeight) {
        Log.i(TAG, "ScaleBitmap:" + bitmap.getWidth() + "x" + bitmap.getHeight() + ",real:" + realWidth + "x" + realHeight);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // 计算缩放比例
        int width = realWidth;
        int height = realHeight;

        // A zero target dimension means keep the bitmap's own size, which skips scaling.
        if (width != 0 && height != 0) {
        } else {
            width = bitmapWidth;
            height = bitmapHeight;
        }

        // Only the widths are compared, so a target differing only in height returns the input
        // unchanged. Example: 1000x1400 into 500x700 gives scale 0.5 on both axes and a 500x700
        // result.
        if (bitmapWidth != width) {
            // 取得想要缩放的matrix参数
            Matrix matrix = new Matrix();
            matrix.postScale(width * 1.0f / bitmapWidth, height * 1.0f / bitmapHeight, 0.5f, 0.5f);
            // 得到新的图片
            Bitmap newbitmap;
            try {
                newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                System.gc();
                System.runFinalization();
                newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }

            // The input bitmap is not recycled; the caller owns both it and the new one.
            bitmap = newbitmap;
        } else {
            Log.i(TAG, "ScaleBitmap work none==");
        }
        return bitmap;
    }

    private static Bitmap makingView2Bitmap(View view) {
        final Bitmap screenshot;
        if (view == null) {
            screenshot = null;
        } else {
            // Captures the view at its current size; createBitmap rejects a zero width or height,
            // so the view must already be laid out.
            screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(screenshot);
            view.draw(c);
        }
        return screenshot;
    }
}
