/*
 * Keeps decoded bitmaps in memory in two caches: a flat one keyed by url or id, and one grouped by
 * activity name. It also reads bitmaps back from ImageManager's disk cache files. Values are
 * SoftReferences, which the collector may clear under memory pressure. The maps are WeakHashMaps,
 * which drop an entry once its key has no other strong reference. So any lookup may return null
 * even after an add, and callers then have to reload. A single eagerly created instance holds both
 * caches.
 */
package com.cylalix.hxx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cylalix.wicity.core.manager.ImageManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.WeakHashMap;

public class ImageUtils  {

    private ImageManager imageManager;

    private WeakHashMap<String, SoftReference<Bitmap>> mImageCache = new WeakHashMap<String, SoftReference<Bitmap>>();
    private static ImageUtils imageUtils = new ImageUtils();

    public static ImageUtils getInstance() {
        return imageUtils;
    }

    /**
     * 活动页面图片缓存
     */
    private WeakHashMap<String, WeakHashMap<String, SoftReference<Bitmap>>> mActivityImageCache = new WeakHashMap<String, WeakHashMap<String, SoftReference<Bitmap>>>();

    /**
     * 以活动名称为主键获取对应图片
     * @param activityName 活动名
     * @param url 图片url
     */
    public Bitmap getActivityBitmap(String activityName, String url) {
        // Returns null when the activity has no map, when the url is absent, or when the bitmap
        // has been collected. Each level is checked in turn before the bitmap is returned.
        if (mActivityImageCache.containsKey(activityName)){
            WeakHashMap<String, SoftReference<Bitmap>> imageCacheIn = mActivityImageCache.get(activityName);

            if (imageCacheIn != null){
                if (imageCacheIn.containsKey(url)) {
                    SoftReference<Bitmap> ref = imageCacheIn.get(url);
                    if (ref != null) {
                        Bitmap bitmap = ref.get();
                        if (bitmap != null)
                            return bitmap;
                    }
                }
            }
        }

        return null;

    }




    /**
     * 加入到Activity缓存
     * @param activityName 活动名
     * @param bitmap 图片Bitmap
     */
    public void addActivityCache(String activityName, String url, Bitmap bitmap){
        // Creates the inner map the first time an activity is used. An existing entry for the same
        // url is replaced by the new reference.
        if (!mActivityImageCache.containsKey(activityName) || mActivityImageCache.get(activityName) == null){
            mActivityImageCache.put(activityName, new WeakHashMap<String, SoftReference<Bitmap>>());
        }

        WeakHashMap<String, SoftReference<Bitmap>>  mImageListCache = mActivityImageCache.get(activityName);
        mImageListCache.put(url, new SoftReference<Bitmap>(bitmap));
    }

    public void releaseActivityImageAll(String activityName){
        if (mActivityImageCache.containsKey(activityName) || mActivityImageCache.get(activityName) != null){
            WeakHashMap<String, SoftReference<Bitmap>> imageCache =  mActivityImageCache.get(activityName);
            // Recycles every still-live bitmap of that activity and empties its map, which stays
            // registered under the activity name. Recycled bitmaps can no longer be drawn, so
            // views still showing them must drop them first.
            if (imageCache.size() > 0){
                for (String key : imageCache.keySet()) {

                    SoftReference<Bitmap> ref = imageCache.get(key);
                    if(ref != null){
                        Bitmap bitmap = ref.get();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }

                }
                imageCache.clear();
            }
        }
    }


    /**
     * 读取缓存内容
     * @param id 图片ID
     */
    public Bitmap getBitmap(String id) {
        if (mImageCache.containsKey(id)) {
            SoftReference<Bitmap> ref = mImageCache.get(id);
            Bitmap bitmap = (Bitmap) ref.get();
            if (bitmap != null)
                return bitmap;
        }
        return null;
    }


    /**
     * 加入到缓存
     * @param bitmap 图片Bitmap
     */
    public void addCache(String url, Bitmap bitmap){
        mImageCache.put(url, new SoftReference<Bitmap>(bitmap));
    }



    /**
     * Empties the flat cache. Any exception during the pass is printed and swallowed.
     */
    public void releaseImageAll(){
        try {

            if (mImageCache.size() > 0){
                for (String key : mImageCache.keySet()) {

                    SoftReference<Bitmap> ref = mImageCache.get(key);
                    Bitmap bitmap = ref.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                    }
                }
                mImageCache.clear();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }


    }




    /**
     * 从文件cache中读取图片
     */
    public Bitmap getCacheBitmap(String url) {
        // Returns null for a null url, a missing file, or data BitmapFactory cannot decode. The
        // result is not put into either memory cache.
        Bitmap bmp = null;
        if (url != null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 image takes
            // 20,000 bytes rather than 40,000, at the cost of alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // Purgeable and shareable input let older platforms drop the pixel memory and
            // re-decode it when needed. Newer platforms ignore both flags.
            options.inPurgeable = true;
            options.inInputShareable = true;
            imageManager = ImageManager.getInstance();
            File file = imageManager.getImageCacheFile(url);
            if (file.exists()){
                InputStream inputStream = null;
                try {
                    inputStream = new BufferedInputStream(
                            new FileInputStream(file));
                    bmp = BitmapFactory.decodeStream(inputStream, null, options);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } finally{
                    // Closed in finally so the file handle is released whether or not decoding
                    // succeeded. Errors on close are ignored.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {

                        }
                    }
                }
            }
        }

        return bmp;
    }


}
