/*
 * Manages app files on external storage: an instance-side set of cache directories, and static
 * helpers that save and load bitmaps named by a hash of their URL. The shared instance is made
 * once by init, and its constructor runs ensureCacheDir. URL-keyed text caches, image paths,
 * offline and patch directories and app data files all resolve against those directories. The
 * static bitmap methods build paths from FILE_SAVEROOT instead, which uses the same relative image
 * path under the root that getSDPath reports. Failures are mostly printed or swallowed, so callers
 * see null, false or an empty string rather than exceptions.
 */
package com.cylalix.hxx.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.cylalix.wicity.core.FileSystemUtil;
import com.cylalix.wicity.core.StorageUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Extends ContextWrapper so the context passed to init is held as the base context of the shared
 * instance.
 */
public class CacheFileManager extends ContextWrapper {
    /**
     * Set once by init and returned by getInstance, so every caller after init shares one set of
     * directory fields.
     */
    private static CacheFileManager sInstance;

    public static final String SAVE_IMAGE_DIR = "wicity_sc/images";
    /**
     * 文件缓存目录
     */
    public static final String FILE_CACHE_DIR = "wicity_sc/";

    /**
     * app离线打包缓存目录
     */
    public static final String SAVE_APP_DIR = "wicity_sc/app/";
    public static final String APP_FILE_NAME = "wicity_sc/wicity_app/";
    /**
     * 文件缓存日志目录
     */
    public static final String FILE_CACHE_LOG = "";
    /**
     * Resolved once when the class loads, from whatever getSDPath returns at that moment. The
     * doubled slash joins root and relative path. Later mounts or unmounts do not change it.
     */
    public static String FILE_SAVEROOT = CacheFileManager.getSDPath() + "//" + SAVE_IMAGE_DIR;
    /**
     * Set by ensureCacheDir. Like the other directory fields here, it stays null when external
     * storage was unavailable at construction.
     */
    private File mFileCacheDir;
    private File mImageCacheDir;
    private File mOfflineTempDir;
    private File mOfflineDir;
    /**
     * 离线app文件存放目录
     */
    private File mAppCacheDir;

    public static final String OFFLINE_TEMP_DIR = "wicity_sc/offlinetemp";
    public static final String OFFLINE_CACHE_DIR = "wicity_sc/offline";
    public static final String FILE_PATCH_DIR = "wicity_sc/wgt";
   
    private File mFilePatchDir;

    /**
     * 10 × 1024 × 1024 bytes.
     */
    long tenMB = 10485760L;

    public CacheFileManager(Context context) {
        super(context);
        // Directories are created here, so the File getters are ready as soon as init returns.
        ensureCacheDir();
    }

    /**
     * Only the first call creates the instance. Later calls return it unchanged and ignore their
     * context argument.
     */
    public static CacheFileManager init(Context c) {
        if (sInstance == null) {
            sInstance = new CacheFileManager(c);
        }
        return sInstance;
    }

    /**
     * Throws until init has run once, so init must come first, for example at application start.
     */
    public static CacheFileManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("You must init first");
        }
        return sInstance;
    }

    /**
     * Each of the five directories is created only if absent, and its field is assigned even when
     * mkdirs fails. Paths are relative to the StorageUtil directory, e.g. root/wicity_sc/offline.
     * If that directory is null, nothing is assigned.
     */
    public void ensureCacheDir() {
        File externalDir = null;
        externalDir = StorageUtil
                .getExternalStorageDirectory();
        if (externalDir != null) {
            File cacheDir = new File(externalDir, FILE_CACHE_DIR);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            mFileCacheDir = cacheDir;

            File tempDir = new File(externalDir, OFFLINE_TEMP_DIR);
            if (!tempDir.exists()) {
                tempDir.mkdirs();
            }
            mOfflineTempDir = tempDir;

            File offlineDir = new File(externalDir, OFFLINE_CACHE_DIR);
            if (!offlineDir.exists()) {
                offlineDir.mkdirs();
            }
            mOfflineDir = offlineDir;

            File filePatchDir = new File(externalDir, FILE_PATCH_DIR);
            if (!filePatchDir.exists()) {
                filePatchDir.mkdirs();
            }
            mFilePatchDir = filePatchDir;

            File imageDir = new File(externalDir, SAVE_IMAGE_DIR);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            mImageCacheDir = imageDir;
        }
    }

    /***
     * 标示不让多媒体文件扫描此目录（防止缩略图滥用问题）
     */
    private void setNomedia() {
        // An empty .nomedia file in the image directory tells the Android media scanner to skip
        // it. The file is created only if absent.
        File f = new File(mImageCacheDir, ".nomedia");
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取存储image缓存的file
     *
     * @param url image url
     * @return
     */
    public File getImageCacheFile(String url) {
        // Returns null for a null or empty URL, so callers must check before using the File.
        File f = null;
        if (!TextUtils.isEmpty(url)) {
            String key = url.substring(url.lastIndexOf("/")
                    + 1);
            f = new File(mImageCacheDir, key);
        }
        return f;
    }

    /***
     * 根据url判断该url是否已经缓存过了
     *
     * @param url
     * @return
     */
    public boolean isImageCached(String url) {
        // Checks only that the path exists. It does not check whether it is a file or its content.
        File f = getImageCacheFile(url);
        if (f != null && f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 获取url对应的缓存File
     *
     * @param url
     * @return
     */
    public File getCacheFile(String url) {
        File file = null;
        if (!TextUtils.isEmpty(url)) {
            // Name is the URL's hashCode as eight hex digits: a hash of 255 gives
            // "000000ff.cache". A negative hash prints its two's-complement form, e.g. -1 gives
            // "ffffffff.cache".
            String key = String
                    .format("%08x.cache", url.hashCode());
            file = new File(mFileCacheDir, key);
        }
        return file;
    }

    /***
     * 是否有该url对应的file缓存
     *
     * @param file
     * @return
     */
    public boolean isCacheFileValid(File file) {
        // Returns false for a missing file without touching the disk. Otherwise the internal check
        // decides.
        if (file == null || !file.exists()) {
            return false;
        }
        return isCacheFileValidInternal(file);
    }

    /**
     * An existing non-file, such as a directory, is deleted as a side effect and reported invalid.
     * File.delete removes a directory only when it is empty.
     */
    private boolean isCacheFileValidInternal(File file) {
        if (file.isFile()) {
            return true;
        } else {
            file.delete();
        }
        return false;
    }

    /**
     * 读出对应url的缓存string
     *
     * @param url
     * @return
     */
    public String loadCacheFromUrl(String url) {
        // Returns null for an empty URL or an unreadable file. A missing file reaches
        // FileNotFoundException inside loadCache, which also yields null.
        String string = null;
        File file = getCacheFile(url);
        if (file != null) {
            string = loadCache(file);
        }
        return string;
    }

    public File getOfflineDir() {
        return mOfflineDir;
    }

    /**
     * Replaces the directory chosen by ensureCacheDir. Later getOfflineDir calls return the new
     * value.
     */
    public void setOfflineDir(File mOfflineDir) {
        this.mOfflineDir = mOfflineDir;
    }

    public File getOfflineTempDir() {
        return mOfflineTempDir;
    }

    /**
     * Replaces the offline temp directory in the same way.
     */
    public void setOfflineTempDir(File mOfflineDir) {
        this.mOfflineTempDir = mOfflineDir;
    }

    /**
     * Returns null only when the file cannot be opened. Read errors after opening still return
     * whatever text was collected. The stream is closed in finally either way.
     */
    private String loadCache(File file) {
        String content = null;
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            content = inputStream2String(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return content;
    }

    /**
     * Reads with the platform default charset. readLine strips line terminators, so "a\nb" comes
     * back as "ab". An IOException mid-read returns the text gathered so far.
     */
    String inputStream2String(InputStream inputStream) {
        BufferedReader bf = new BufferedReader(new InputStreamReader(
                inputStream));
        String line = "";
        StringBuffer result = new StringBuffer();
        try {
            while ((line = bf.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    /**
     * 清除缓存文件
     */
    public void cleanCache() {
        // Empties the URL-keyed text cache and the image cache. The offline, temp and patch
        // directories are left alone.
        FileSystemUtil.cleanDir(mFileCacheDir);
        FileSystemUtil.cleanDir(mImageCacheDir);
    }

    /**
     * 清除补丁目录中的wgt文件
     */
    public void cleanPatchDir() {
        try {
            // If the directory is missing or unreadable, listFiles returns null. The resulting
            // exception is swallowed, so the call does nothing.
            File[] listFiles = mFilePatchDir.listFiles();
            for (int i = 0; i < listFiles.length; i++) {
                // Only entries whose path ends in ".wgt" are deleted. Other files in the patch
                // directory stay.
                if (listFiles[i].toString().endsWith(".wgt")) {
                    listFiles[i].delete();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 向sdcard中写app数据
     */
    public void writeAppToSDCardFile(StringBuilder list, String fileName) {
        // Does nothing unless the storage root exists and is writable. An existing file is
        // truncated and replaced, not appended to.
        FileOutputStream writer = null;
        // 获取设备的ExternalStorageDirectory对象
        File sDir = StorageUtil
                .getExternalStorageDirectory();
        // 判断该目录是否存在并可写
        if (sDir != null && sDir.exists() && sDir.canWrite()) {

            File parent = new File(sDir, SAVE_APP_DIR);
            if (!parent.exists()) {
                parent.mkdirs();
            }

            // The final path is root/wicity_sc/app/wicity_sc/wicity_app/fileName.
            // readAppFromSDCardFile builds the same path, so the two stay paired. Each call also
            // overwrites mAppCacheDir.
            mAppCacheDir = new File(parent, APP_FILE_NAME + fileName);
            // fileName may hold subfolders, so the direct parent is created too, not just the app
            // root.
            File appDir = mAppCacheDir.getParentFile();
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            if (!mAppCacheDir.exists() && parent.canWrite()) {
                try {
                    mAppCacheDir.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                writer = new FileOutputStream(mAppCacheDir);
                // Encodes with the platform default charset, which is the same one the reader uses
                // to decode.
                writer.write((list.toString().getBytes())); // 往文件中写内容
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * 从sdcard中读取app数据
     *
     * @return 文件内容
     */

    public String readAppFromSDCardFile(String fileName) {
        // Returns an empty string, not null, when storage is unavailable or the file is absent. A
        // caller cannot tell that case apart from an empty file.
        String strAppTemp = "";
        // 获取设备的ExternalStorageDirectory对象
        File sDir = StorageUtil
                .getExternalStorageDirectory();

        // 判断该目录是否存在并可写
        if (sDir != null && sDir.exists() && sDir.canWrite()) {
            // Mirrors the path built by writeAppToSDCardFile from SAVE_APP_DIR plus the
            // APP_FILE_NAME text.
            File dDir = new File(sDir, SAVE_APP_DIR + "wicity_sc/wicity_app/" + fileName);
            if (dDir.exists()) {
                try {
                    FileInputStream reader = new FileInputStream(dDir);
                    // Sizes the buffer from available() and fills it with one read call.
                    byte[] b = new byte[reader.available()];
                    reader.read(b);
                    strAppTemp = new String(b);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strAppTemp;
    }

    /**
     * Decodes at full size from the file named by md5s(url). Returns null if the URL is null, the
     * file is absent or decoding fails.
     */
    public static Bitmap getFavBitmapFromFile(String url) {
        Bitmap bm = null;
        if (url != null) {
            String fileTempName = null;
            File file = null;
            InputStream in = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();

            // RGB_565 uses two bytes per pixel and has no alpha, half the memory of ARGB_8888.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            // md5s throws on a null URL, which is why the null check comes first.
            fileTempName = md5s(url);
            fileTempName = FILE_SAVEROOT + "//" + fileTempName;

            if (fileTempName != null && fileTempName.trim().length() > 0) {
                file = new File(fileTempName);
                if (file.exists()) {
                    try {
                        in = new BufferedInputStream(new FileInputStream(
                                file));
                        // Wrapped in FlushedInputStream so that a skip returning zero does not
                        // stall the decoder.
                        bm = BitmapFactory.decodeStream(
                                new FlushedInputStream(in), null, opt);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
        return bm;
    }

    /**
     * Same lookup as getFavBitmapFromFile but returns a reduced bitmap. It also decodes without
     * the FlushedInputStream wrapper.
     */
    public static Bitmap getBitmapFromFile(String url) {
        Bitmap bm = null;
        if (url != null) {
            String fileTempName = null;
            File file = null;
            InputStream in = null;
            BitmapFactory.Options opt = new BitmapFactory.Options();

            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            opt.inPurgeable = true;
            opt.inInputShareable = true;
            // A sample size of 2 halves each dimension, so a 1000×800 image decodes as 500×400, a
            // quarter of the pixels.
            opt.inSampleSize = 2;
            fileTempName = md5s(url);
            fileTempName = FILE_SAVEROOT + "//" + fileTempName;

            if (fileTempName != null && fileTempName.trim().length() > 0) {
                file = new File(fileTempName);
                if (file.exists()) {
                    try {
                        in = new BufferedInputStream(new FileInputStream(
                                file));
                        bm = BitmapFactory.decodeStream(in, null,
                                opt);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }
        return bm;
    }

    /**
     * 把下载到里的图片存到本地
     *
     * @param strUrlTail URL
     * @param data       图片数据
     */
    public static void saveBitmapFile(String strUrlTail, byte[] data) {
        // Skips the save unless more than 10 MB is free. The file name comes from md5s, so the get
        // methods find it with the same URL.
        FileOutputStream os = null;
        if (strUrlTail == null || !isAvaiableSpace(10)) {
            return;
        }
        File file = null;
        // Ensures the image root exists. The result is ignored because makeDir also returns false
        // when the directory already exists.
        makeDir(FILE_SAVEROOT);
        String fileTempName = md5s(strUrlTail);

        fileTempName = FILE_SAVEROOT + "//" + fileTempName;
        if (fileTempName == null || fileTempName.trim().length() <= 0) {
            return;
        }
        file = new File(fileTempName);
        // If createNewFile reports false, the method returns without writing. An IOException falls
        // through, and opening the stream is still tried.
        if (!file.exists()) {
            try {
                boolean state = file.createNewFile();
                if (!state) {
                    return;
                }
            } catch (IOException e) {
            }
        }
        // Write failures are swallowed. A partly written file can stay on disk.
        try {
            os = new FileOutputStream(file);
            os.write(data);
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                    os = null;
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Same naming and space checks as the byte[] overload. Here the Bitmap is encoded as PNG.
     */
    public static void saveBitmapFile(String strUrlTail, Bitmap img) {
        FileOutputStream os = null;
        if (img == null || strUrlTail == null || !isAvaiableSpace(10)) {
            return;
        }
        File file = null;
        makeDir(FILE_SAVEROOT);
        String fileTempName = md5s(strUrlTail);

        fileTempName = FILE_SAVEROOT + "//" + fileTempName;
        if (fileTempName == null || fileTempName.trim().length() <= 0) {
            return;
        }
        file = new File(fileTempName);

        if (!file.exists()) {
            try {
                boolean state = file.createNewFile();
                if (!state) {
                    return;
                }
            } catch (IOException e) {
            }
        }
        try {
            os = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            img.compress(Bitmap.CompressFormat.PNG, 100, os);
        } catch (Exception e) {
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                    os = null;
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Returns null when storage is not in the MEDIA_MOUNTED state, so a caller concatenating it
     * gets the text "null".
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return null;
        }
    }

    // 创建文件夹
    public static boolean makeDir(String fileTempName) {
        // Returns true only when it created the directories. A path that already exists returns
        // false, as do a null or blank path.
        if (fileTempName != null) {
            if (fileTempName.trim().length() < 1) {
                return false;
            }
            try {
                File file = new File(fileTempName);
                if (!file.exists()) {
                    return file.mkdirs();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Returns 16 lowercase hex characters taken from a 32-character MD5 hex digest. It returns ""
     * if MD5 is unavailable. A null argument throws NullPointerException.
     */
    public static String md5s(String plainText) {
        String smds = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed, so adding 256 maps -1 to 255, which prints as "ff".
                i = b[offset];
                if (i < 0) {
                    i += 256;
                }
                // Pads values below 16 to two digits: 10 becomes "0a", keeping every byte two
                // characters wide.
                if (i < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
            }
            buf.toString();
            // Takes characters 8 to 23, the middle 16 hex digits of the 32, which correspond to
            // bytes 4 to 11 of the digest.
            smds = buf.toString().substring(8, 24);// 16位的加密

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return smds;
    }

    /**
     * 判断手机SDCard是否还有sizeM(MB)可用空间
     *
     * @param sizeMb 需要检测的大小
     * @return 是否超过sizeMb设定的值
     */
    public static boolean isAvaiableSpace(int sizeMb) {
        // Checks the Environment external storage root, which may differ from the StorageUtil
        // directory used by the instance methods.
        boolean ishasSpace = false;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdcard = Environment.getExternalStorageDirectory().getPath();
            StatFs statFs = new StatFs(sdcard);
            long blockSize = statFs.getBlockSize();
            long blocks = statFs.getAvailableBlocks();
            // Integer division rounds down to whole MiB. For example, 2560 blocks × 4096 bytes =
            // 10485760 bytes = 10, which is not above 10, so isAvaiableSpace(10) returns false.
            long availableSpare = (blocks * blockSize) / (1024 * 1024);

            if (availableSpare > sizeMb) {
                ishasSpace = true;
            }
        }
        return ishasSpace;
    }

    /***
     * 过滤流
     */
    static class FlushedInputStream extends FilterInputStream {
        /**
         * Changes only skip. Reads pass straight to the wrapped stream.
         */
        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            // Loops until n bytes are skipped. When the wrapped skip returns 0, one byte is read
            // to force progress, and the loop stops at end of stream. For example, with n = 5,
            // skips of 2 and then 0 lead to one read, bringing the count to 3. The return value
            // can be less than n only at end of stream.
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int b = read();
                    if (b < 0) {
                        break;
                    } else {
                        bytesSkipped = 1;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

}
