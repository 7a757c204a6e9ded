/*
 * Downloads and decodes one image over HttpURLConnection, switching to a fixed HTTP proxy on port
 * 80 when getNetType reports a WAP mobile access point. Every failure is logged and gives null,
 * and the connection is disconnected in finally on each path. The response is wrapped in
 * FlushedInputStream so that skip keeps making progress when the underlying skip returns 0.
 */
package com.mivaro.mobile.life.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.mivaro.mobile.sdk.helper.LogX;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

/**
 * 从网络获取图片。
 */
public class ImageGetFromHttp {
    private final static String LOG_TAG = "ImageGetFromHttp";

    public static Bitmap downloadBitmap(Context context, String imgUrl) {
        if (Build.VERSION.SDK_INT < 1) {
            System.setProperty("http.keepAlive", "false");
        }

        final int IO_BUFFER_SIZE = 8 * 1024;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(imgUrl);
            // Opening does not connect yet; on a WAP network this connection is replaced by a
            // proxied one before any data is read.
            urlConnection = (HttpURLConnection) url.openConnection();

            String net_type = getNetType(context);
            // Only the exact "wap" result of getNetType switches to the proxy.
            if (!TextUtils.isEmpty(net_type) && net_type.toLowerCase().equals("wap")) {
                String hostname = "10.0.0.172";
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(hostname, 80));
                urlConnection = (HttpURLConnection) url.openConnection(proxy);
            }

            final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
            final InputStream flushedInputStream = new FlushedInputStream(in);

            // decodeStream gives null for data it cannot decode, so a null result also means a
            // non-image response, not only an error. The return value is computed before the
            // finally block disconnects.
            return BitmapFactory.decodeStream(flushedInputStream);

        } catch (IOException e) {
            // A malformed URL is an IOException too and lands in this branch.
            LogX.d(LOG_TAG, "I/O error while retrieving bitmap from " + imgUrl);
        } catch (IllegalStateException e) {
            LogX.d(LOG_TAG, "Incorrect URL: " + imgUrl);
        } catch (Exception e) {
            LogX.d(LOG_TAG, "Error while retrieving bitmap from " + imgUrl);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    static class FlushedInputStream extends FilterInputStream {

        public FlushedInputStream(InputStream inputStream) {
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            byte[] buffer = new byte[1024];
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    // 读取不超过剩余需跳过的字节数
                    int bytes = read(buffer, 0, (int) Math.min(buffer.length, n - totalBytesSkipped));
                    if (bytes < 0) {
                        break;  // 到达文件尾
                    } else {
                        // Bytes read and dropped count as skipped.
                        bytesSkipped = bytes;
                    }
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }

    /**
     * Returns "wifi", "wap", the lowercased extra info of another mobile network (which may itself
     * be null), or null when there is no connectivity service, no active network or another type.
     */
    public static String getNetType(Context ctx) {
        ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn == null)
            return null;

        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null)
            return null;

        // 是否是wifi
        String typename = info.getTypeName().toLowerCase();
        if (typename.equals("wifi")) {
            return typename;
        } else if (typename.equals("mobile")) {
            // 手机
            // 如果是移动/联通则取extraName
            String extraInfo = info.getExtraInfo();
            String extraname = extraInfo == null ? null : extraInfo.toLowerCase(Locale.getDefault());
            // 二分查找要求数组有序
            final String[] wapNames = {"3gwap", "cmwap", "ctwap", "uniwap"};
            if (null != extraname && Arrays.binarySearch(wapNames, extraname) >= 0) {
                return "wap";
            }
            return extraname;
        }
        return null;
    }
}
