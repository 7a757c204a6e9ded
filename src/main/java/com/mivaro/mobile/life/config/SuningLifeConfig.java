/*
 * Builds the app-wide configuration object on top of Config and registers itself as Config's
 * shared instance. The constructor takes the application context and screen dpi and creates an
 * HTTP connection factory, a fixed pool of 20 threads, a clock and a persistent store. setUrl must
 * be called with "sit", "pre" or "prd" before the URL fields are read; until then they hold null
 * or an empty string. Proxy state lives in mProxyHost and is mirrored into the connection factory
 * on every change.
 */
package com.mivaro.mobile.life.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.mivaro.mobile.life.SuningLifeApplication;
import com.mivaro.mobile.sdk.configure.AndroidClock;
import com.mivaro.mobile.sdk.configure.Config;
import com.mivaro.mobile.sdk.configure.IClock;
import com.mivaro.mobile.sdk.helper.LogX;
import com.mivaro.mobile.sdk.network.SuningHttpConnectionFactory;
import com.mivaro.mobile.sdk.persistent.DefaultPersistentStore;
import com.mivaro.mobile.sdk.persistent.IPersistentStore;

import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpHost;

public class SuningLifeConfig extends Config {
	/**
	 * Size of the fixed pool made in the constructor; with Executors.newFixedThreadPool, tasks
	 * beyond 20 wait in its queue.
	 */
	private static final int THREADS_IN_THREADPOOL = 20;
	public static String sitUrl = "lifesit.test-shop.example/lifesquare-mobile/";
	public static String prdUrl = "life.shop.example/lifesquare-mobile/";

	public static String logonSit = "b2csit.test-shop.example/webapp/wcs/stores/servlet/";
	public static String logonPre = "b2cpre.test-shop.example/webapp/wcs/stores/servlet/";
	public static String logonPrd = "www.shop.example/webapp/wcs/stores/servlet/";

	public static String defaultUserImgUrlSit = "http://lsimage1sit.shop-img.example/lsimages/statics/locallife/images/default60.jpg";
	public static String defaultUserImgUrlPrd = "http://lsimage1.shop-img.example/lsimages/statics/locallife/images/default60.jpg";

	/**
	 * One Timer shared through getTimer, created when the class loads; its thread is named
	 * "config_timer".
	 */
	private static Timer mTimer = new Timer("config_timer");

	private ExecutorService mThreadPool;

	private Context mContext;

	private SuningHttpConnectionFactory connectionFactory;

	private HttpHost mProxyHost;

	public String httpPrefix;
	public String httpsPrefix;

	public String imgSit1Url = "http://lsimage1sit.shop-img.example/lsimages/imgs/";
	public String imgSit2Url = "http://lsimage2sit.shop-img.example/lsimages/imgs";
	public String imgPrd1Url = "http://lsimage1.shop-img.example/lsimages/imgs";
	public String imgPrd2Url = "http://lsimage2.shop-img.example/lsimages/imgs";
	public String updateUrlPrefix = "http://appjson.shop.example/";

	/**
	 * This field and the other empty-string fields stay empty until setUrl picks an environment.
	 */
	public String httpsLogonUrl = "";
	public String imgUrl1 = "";
	public String imgUrl2 = "";
	public String defaultUserImgUrl;

	public String wapEppPayDomainSitUrl = "http://sit2pay.test-shop.example/";
	public String wapEppPayDomainPreUrl = "http://prepay.test-shop.example/";
	public String wapEppPayDomainPrdUrl = "https://pay.shop.example/";
	public String wapEppPayDomainUrl = "";

	public String wapCookieDominSitUrl = ".test-shop.example";
	public String wapCookieDominPrdUrl = ".shop.example";
	public String wapCookieDominUrl = "";

	/**
	 * When true, setUrl("prd") also turns logging off through LogX.disableLog.
	 */
	public boolean isRelease = true;

	public final int mZoomUploadPicSize = 14400;
	/**
	 * Stays 0 if the application instance was null at construction.
	 */
	private int pixelsPerInch = 0;

	private IClock clock;
	private IPersistentStore persistentStore;

	/**
	 * 构造方法
	 */
	public SuningLifeConfig() {
		// getScreenDensityScale and getNetworkType dereference this without a null check, so they
		// need the application instance to exist by then.
		this.mContext = SuningLifeApplication.getInstance();
		if (mContext != null) {
			pixelsPerInch = mContext.getResources().getDisplayMetrics().densityDpi;
		}
		this.connectionFactory = new SuningHttpConnectionFactory();
		this.mThreadPool = Executors.newFixedThreadPool(THREADS_IN_THREADPOOL);
		this.clock = new AndroidClock();
		this.persistentStore = new DefaultPersistentStore();

		// Writes this object into the inherited static instance field, so getInstance returns it;
		// each later construction replaces the earlier instance.
		setConfig(this);
	}

	public void clear() {
		// Closes the factory only when it has a live client.
		if (connectionFactory != null) {
			if (connectionFactory.getClient() != null) {
				connectionFactory.close();
			}
		}
	}

	public static void setConfig(SuningLifeConfig config) {
		instance = config;
	}

	public static Timer getTimer() {
		return mTimer;
	}

	public void enableProxy(String hostName, int port) {
		this.mProxyHost = new HttpHost(hostName, port);
		connectionFactory.setProxy(mProxyHost);
	}

	public void disableProxy() {
		this.mProxyHost = null;
		connectionFactory.setProxy(null);
	}

	public boolean isViaProxy() {
		return this.mProxyHost != null;
	}

	public static SuningLifeConfig getInstance() {
		if (instance == null) {
			// The new object is not kept here; its constructor's setConfig call fills instance,
			// which is then cast and returned.
			new SuningLifeConfig();
		}
		return (SuningLifeConfig) instance;
	}

	/**
	 * 设置SDK的API数据接口地址
	 * 
	 * @param url
	 */
	public void setUrl(String url) {
		// A null argument throws NullPointerException, and any other value leaves every field
		// unchanged. "sit" and "pre" share the API and image hosts and differ only in the logon
		// host; both take the pay domain from the pre URL.
		if (url.equals("sit")) { // 测试
			httpPrefix = "http://" + sitUrl;
			httpsPrefix = "https://" + sitUrl;
			httpsLogonUrl = "https://" + logonSit;
			imgUrl1 = imgSit1Url;
			imgUrl2 = imgSit2Url;
			wapEppPayDomainUrl = wapEppPayDomainPreUrl;
			wapCookieDominUrl = wapCookieDominSitUrl;
			defaultUserImgUrl = defaultUserImgUrlSit;
		} else if (url.equals("pre")) { // 预发
			httpPrefix = "http://" + sitUrl;
			httpsPrefix = "https://" + sitUrl;
			httpsLogonUrl = "https://" + logonPre;
			imgUrl1 = imgSit1Url;
			imgUrl2 = imgSit2Url;
			wapEppPayDomainUrl = wapEppPayDomainPreUrl;
			wapCookieDominUrl = wapCookieDominSitUrl;
			defaultUserImgUrl = defaultUserImgUrlSit;
		} else if (url.equals("prd")) {

			// Logging is switched off only for production and only while isRelease is true.
			if (isRelease) {
				LogX.disableLog();
			}
			httpPrefix = "http://" + prdUrl;
			httpsPrefix = "https://" + prdUrl;
			httpsLogonUrl = "https://" + logonPrd;
			imgUrl1 = imgPrd1Url;
			imgUrl2 = imgPrd2Url;
			wapEppPayDomainUrl = wapEppPayDomainPrdUrl;
			wapCookieDominUrl = wapCookieDominPrdUrl;
			defaultUserImgUrl = defaultUserImgUrlPrd;
		}
	}

	/**
	 * 获取SDK平台设备ID
	 */
	public static String getPlatformID() {
		String model = Build.MANUFACTURER;
		String device = Build.DEVICE;
		String AndroidVersion = Build.MODEL;
		// Joins manufacturer, device and model with no separator, each with '-' turned into '_';
		// for example "ACME", "dev-1" and "X-2" give "ACMEdev_1X_2".
		return model.replace('-', '_') + device.replace('-', '_') + AndroidVersion.replace('-', '_');
	}

	@Override
	public int getPixelsPerInch() {
		// The densityDpi read once in the constructor, not re-read.
		return pixelsPerInch;
	}

	@Override
	public double getScreenDensityScale() {
		// Read anew on each call; density is dpi divided by 160, so a 320 dpi screen gives 2.0.
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return metrics.density;
	}

	public String getNetworkType() {
		// Kept when there is no active network, for any connection type other than Wi-Fi or
		// mobile, and for any mobile subtype other than GPRS, EDGE or UMTS.
		String networkType = "Unknown";
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			int networkTypeCode = ni.getType();
			switch (networkTypeCode) {
				case ConnectivityManager.TYPE_WIFI:
					networkType = "WiFi";
					break;
				case ConnectivityManager.TYPE_MOBILE:
					TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
					int gprsTypeCode = telManager.getNetworkType();
					switch (gprsTypeCode) {
						case TelephonyManager.NETWORK_TYPE_GPRS:
							networkType = "GPRS";
							break;
						case TelephonyManager.NETWORK_TYPE_EDGE:
							networkType = "EDGE";
							break;
						case TelephonyManager.NETWORK_TYPE_UMTS:
							networkType = "UMTS";
							break;
					}
					break;

			}
		}

		return networkType;
	}

	@Override
	public IPersistentStore getPersistentStore() {
		return persistentStore;
	}

	@Override
	public String getAppProperty(String key) {
		// Returns null for every key.
		return null;
	}

	@Override
	public SuningHttpConnectionFactory getConnectionFactory() {
		return connectionFactory;
	}

	public HttpHost getProxyHost() {
		// Null while no proxy is set.
		return this.mProxyHost;
	}

	public IClock getClock() {
		return clock;
	}

	public Context getContext() {
		return mContext;
	}

	public ExecutorService getThreadPool() {
		return mThreadPool;
	}


}
