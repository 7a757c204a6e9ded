package com.mivaro.mobile.life.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.mivaro.mobile.life.utils.PBECoder;
import com.mivaro.mobile.sdk.helper.FileUtil;
import com.mivaro.mobile.sdk.helper.LogX;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Bitmaps kept as PNG files in a folder of the external storage (the folder the settings screen
 * clears), one file per URL, named by the MD5 of the URL. Without mounted external storage
 * nothing is read or written.
 */
public class ImageFileCache {
    private static final String LOG_TAG = "ImageFileCache";

    private static final String CACHE_DIR = "/SNImageCache";

    /**
     * The cached bitmap of url, or null when absent, unreadable or no storage is mounted.
     */
    public Bitmap getImage(String url) {
        File file = getCacheFile(url);
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Writes bitmap as the cache file of url; does nothing when no storage is mounted.
     */
    public void saveBitmap(Bitmap bitmap, String url) {
        File file = getCacheFile(url);
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogX.d(LOG_TAG, "cannot save " + url);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    private File getCacheFile(String url) {
        if (!FileUtil.isExistSDcard()) {
            return null;
        }
        return new File(Environment.getExternalStorageDirectory() + CACHE_DIR, md5(url));
    }

    private static String md5(String text) {
        try {
            return PBECoder.byte2hex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
