package com.mivaro.mobile.life.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.MeasureSpec;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.imagecache.ImageGetFromHttp;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.sdk.helper.FileUtil;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.parser.JSONDataHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Static helpers shared by the screens, processors and requests.
 */
public class FunctionUtils {

	private static final String TAG = "FunctionUtils";

	/** Sent by downloadImage on success; obj is the saved file path. */
	private static final int DOWNLOAD_IMAGE_SUCCESS = 8193;

	/** Sent by downloadImage on failure. */
	private static final int DOWNLOAD_IMAGE_FAIL = 8194;

	/**
	 * The string under key, or def when the key is absent or holds no string.
	 */
	public static String getStringInJson(Map<String, JSONDataHolder> map, String key, String def) {
		if (map == null) {
			return def;
		}
		JSONDataHolder holder = map.get(key);
		if (holder == null || holder.getString() == null) {
			return def;
		}
		return holder.getString();
	}

	/**
	 * Opens the logon screen when no user is logged in, which opens cls with the caller's intent
	 * after the logon. Otherwise, when cls is given, opens it with the caller's intent (and its
	 * extras); with no cls nothing happens.
	 */
	public static void checkForLogin(Context ctx, Intent intent, Class<?> cls) {
		if (!SuningLifeApplication.getLoginStatus()) {
			LogonActivity.setActionAndData(intent, cls);
			redirectActivity(ctx, LogonActivity.class);
		} else if (cls != null) {
			intent.setClass(ctx, cls);
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent);
		}
	}

	/**
	 * The active network, or null when there is none.
	 */
	public static NetworkInfo getActiveNetwork(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	public static int dip2px(Context ctx, float dpValue) {
		final float scale = ctx.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * URL of a small (list) image. Both sizes give the same URL: the server keeps no size
	 * variants. See getImageUrl.
	 */
	public static String getImageUrl_120_80(String url) {
		return getImageUrl(url);
	}

	/**
	 * URL of a large (detail) image; see getImageUrl_120_80.
	 */
	public static String getImageUrl_600_400(String url) {
		return getImageUrl(url);
	}

	/**
	 * An absolute http(s) URL is kept as it is; a relative path is put after the image host
	 * (config imgUrl1) with one '/' between them; null or "" gives "".
	 */
	private static String getImageUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		String host = SuningLifeConfig.getInstance().imgUrl1;
		if (!host.endsWith("/") && !url.startsWith("/")) {
			return host + "/" + url;
		}
		if (host.endsWith("/") && url.startsWith("/")) {
			return host + url.substring(1);
		}
		return host + url;
	}

	/**
	 * Same text as PBECoder.byte2hex (both feed the "data" field).
	 */
	public static String byte2hex(byte[] b) {
		return PBECoder.byte2hex(b);
	}

	/**
	 * The price with two decimals, e.g. "12.5" gives "12.50". Null gives ""; text that is not a
	 * number is returned as it is.
	 */
	public static String formatePrice(String price) {
		if (price == null) {
			return "";
		}
		try {
			return new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return price;
		}
	}

	/**
	 * A distance given in metres as text: "350m" below 1000 m, else kilometres with one decimal,
	 * e.g. "1234" gives "1.2km". Null gives ""; text that is not a number is returned as
	 * it is.
	 */
	public static String formateDistanceWithM(String distance) {
		return formateDistance(distance, 1);
	}

	/**
	 * A distance given in kilometres as text, shown as formateDistanceWithM shows it, e.g. "0.35"
	 * gives "350m" and "2.46" gives "2.5km".
	 */
	public static String formateDistanceWithKm(String distance) {
		return formateDistance(distance, 1000);
	}

	private static String formateDistance(String distance, double metresPerUnit) {
		if (distance == null) {
			return "";
		}
		double metres;
		try {
			metres = Double.parseDouble(distance.trim()) * metresPerUnit;
		} catch (NumberFormatException e) {
			return distance;
		}
		if (metres < 1000) {
			return Math.round(metres) + "m";
		}
		return new BigDecimal(metres / 1000).setScale(1, RoundingMode.HALF_UP).toPlainString() + "km";
	}

	/**
	 * Starts cls; adds FLAG_ACTIVITY_NEW_TASK when ctx is not an Activity.
	 */
	public static void redirectActivity(Context ctx, Class<?> cls) {
		Intent intent = new Intent(ctx, cls);
		if (!(ctx instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so it can sit inside a
	 * ScrollView showing every row.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0);
		listView.setLayoutParams(params);
	}

	/**
	 * Measures a view that is not attached yet, so getMeasuredHeight can be read.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public static String getNetType(Context ctx) {
		return ImageGetFromHttp.getNetType(ctx);
	}

	/**
	 * Reads the stream to its end as UTF-8 text.
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toString("UTF-8");
	}

	/**
	 * The file path of a "file:" Uri; null for any other Uri (those go through
	 * getAbsoluteImagePath).
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * The file path of a media Uri, read from the MediaStore DATA column; null when unknown.
	 */
	public static String getAbsoluteImagePath(Uri uri, Activity activity) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * The extension after the last '.', e.g. "a/b.JPG" gives "JPG"; "" when there is none.
	 */
	public static String getFileFormat(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		}
		int point = path.lastIndexOf('.');
		if (point < 0 || point < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(point + 1);
	}

	/**
	 * "photo" for an image extension (jpg, jpeg, png, gif, bmp, any case), "" otherwise.
	 */
	public static String getContentType(String ext) {
		String e = ext.toLowerCase();
		if (e.equals("jpg") || e.equals("jpeg") || e.equals("png") || e.equals("gif") || e.equals("bmp")) {
			return "photo";
		}
		return "";
	}

	/**
	 * Decodes an image file scaled down to at most config mZoomUploadPicSize pixels, the same
	 * size the camera path uses; null when it cannot be decoded.
	 */
	public static Bitmap getBitmapFromSd(String path) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, op);
		op.inSampleSize = computeSampleSize(op, -1, SuningLifeConfig.getInstance().mZoomUploadPicSize);
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, op);
	}

	/**
	 * The decode sample size for an image whose bounds are in options, so that the result has
	 * at most maxNumOfPixels pixels. Every caller passes -1 (no limit) as minSideLength, which is
	 * therefore not used. Sizes up to 8 are powers of 2, larger ones multiples of 8.
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = (int) Math.ceil(Math.sqrt((double) options.outWidth * options.outHeight / maxNumOfPixels));
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	/**
	 * Downloads the image on the config thread pool and saves it in the external storage
	 * directory, then sends 8193 with obj = the saved file path, or 8194 on any failure
	 * (no external storage, bad URL, HTTP status other than 200, I/O error).
	 */
	public static void downloadImage(final String url, final Handler handler) {
		SuningLifeConfig.getInstance().getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String path = saveImage(url);
				if (path != null) {
					handler.sendMessage(handler.obtainMessage(DOWNLOAD_IMAGE_SUCCESS, path));
				} else {
					handler.sendEmptyMessage(DOWNLOAD_IMAGE_FAIL);
				}
			}
		});
	}

	/**
	 * Saves the body of url as &lt;external&gt;/&lt;last path segment of url&gt;; the saved path,
	 * or null on failure.
	 */
	private static String saveImage(String url) {
		if (!FileUtil.isExistSDcard()) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File file = new File(Environment.getExternalStorageDirectory(), url.substring(url.lastIndexOf('/') + 1));
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			LogX.e(TAG, "download image failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Deletes the contents of &lt;external&gt;/dir (dir as given; the settings screen passes the
	 * folder ImageFileCache uses). False when no external storage is mounted.
	 */
	public static boolean clearPrefImgCache(Context ctx, String dir) {
		if (!FileUtil.isExistSDcard()) {
			return false;
		}
		File[] files = new File(Environment.getExternalStorageDirectory(), dir).listFiles();
		if (files != null) {
			for (File f : files) {
				FileUtil.deleteDirOrFile(f);
			}
		}
		return true;
	}
}
