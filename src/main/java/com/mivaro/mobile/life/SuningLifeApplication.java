/*
 * Holds process-wide state for the app: onCreate creates the private preference store, a request
 * cache, the Baidu map engine and a location client, and exposes them through the static instance.
 * Location fixes flow from the client into BaiduMapLocationListenner, which copies city, address
 * and coordinates into public fields and then stops the client; relocation and startLocation
 * restart it. Login state lives in a static flag read by checkLogon, user profile strings feed
 * getUserNick, and exit tears down the map engine, broadcasts the activity-exit action and ends
 * the process. onCreate must run before the preference helpers, since they use mPreferences set
 * there.
 */
package com.mivaro.mobile.life;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.mivaro.mobile.life.config.SuningLifeConfig;
import com.mivaro.mobile.life.models.commercial.TabFilterItem;
import com.mivaro.mobile.life.models.home.CityListInfo;
import com.mivaro.mobile.life.ui.logon.LogonActivity;
import com.mivaro.mobile.life.utils.FunctionUtils;
import com.mivaro.mobile.sdk.dbcache.BaseRequestCache;
import com.mivaro.mobile.sdk.helper.LogX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

/**
 * 苏宁生活上下文信息
 * 类以及成员 含义：
 * 本地城市:localCity
 * 选择城市:selectedCity
 */

public class SuningLifeApplication extends Application {
	/**应用实例对象*/
	private static SuningLifeApplication instance;
	// 百度MapAPI的key
	public static final String mStrKey = "YOUR_BAIDU_MAP_KEY";
	
	/**判断用户是否登录标志*/
	private static boolean isLogin = false;
    
	//是否第一次安装
	public boolean apkFirstInstall = false;
	
	public boolean isAutoLogining = false;

	/**
	 * Set only in onCreate, so it returns null before the Application is created.
	 */
	public static SuningLifeApplication getInstance() {
		return instance;
	}

	public BMapManager mBMapManager = null;
	public LocationClient mLocationClient = null;
	public BaiduMapLocationListenner mLocationListener = new BaiduMapLocationListenner();

	public String localCity = null; // 获取本地城市
	public String localCityId = null; // 获取本地城市id
	
	public String selectedCity = null; // 手动选择城市
	public String selectedCityId = null; // 手动选择城市id
	public String localAddr = ""; // 获取本地街道、详细地址

	public boolean isLocateSuccess;
	public double localLatitude; // 获取本地纬度
	public double localLongitude; // 获取本地经度
	public String internalNum; // 用户积分
	public String globalCustNum; // 小i积分
	public String accountNo; // 客户帐号
	public int screenWidth; // 屏幕宽度
	/**
	 * Cleared when a location request is issued and set true by the listener on a non-null fix;
	 * volatile so another thread reading it sees the listener's write.
	 */
	public volatile boolean isReLocationEnd = false; // 是否重定位成功
	public boolean isSelectNewCity = false; // 是否手动选择城市

	public String globleLogonId;
	public String globalUserPhone;
	public String memberCardNo;
	public String isBindMobile;
	public String globalUserNickName;// 昵称
	public String globalUserImageUrl;// 头像
	public String globleSessionId;
	public String globleUserId;
	public String eppStatus;
	
	public List<Cookie> cookiesList;
	
	public BaseRequestCache mBaseRequestCache;
	private SharedPreferences mPreferences;
	
	/**地址信息*/
	public Map<String,List<TabFilterItem>> mAddressMap = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mAddressList = new ArrayList<TabFilterItem>();
	/**商品分类信息*/
	public Map<String,List<TabFilterItem>> mCatogoryMap = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mCatogoryList = new ArrayList<TabFilterItem>();
	/**商品分区信息*/
	public Map<String,List<TabFilterItem>> mAreaMap = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mAreaList = new ArrayList<TabFilterItem>();
	
	/**团购类型信息*/
	public Map<String,List<TabFilterItem>> mGroupTypeMap = new HashMap<String, List<TabFilterItem>>();
	public List<TabFilterItem> mGroupTypeList = new ArrayList<TabFilterItem>();
	
	public List<CityListInfo> mCityListInfo = new ArrayList<CityListInfo>();
	
	//获取显示的用户名，都为空时显示默认名称
	public String getUserNick(){
		//如果会员昵称不为空，则返回会员的昵称
		if(!TextUtils.isEmpty(globalUserNickName)){
			return globalUserNickName;
		}
		
		//如果昵称为空，而登录账号不为空，则显示部分隐藏的登录账号
		if(!TextUtils.isEmpty(globleLogonId)){
			// Keeps the first three characters, replaces characters 3 to 5 with ***, and keeps the
			// rest; Math.min keeps short ids in range, so "abcdefghij" gives "abc***ghij" and
			// "abcd" gives "abc***".
			return globleLogonId.substring(0, Math.min(3, globleLogonId.length()))+"***"+globleLogonId.substring(Math.min(6, globleLogonId.length()), globleLogonId.length());
		}
		
		if(!TextUtils.isEmpty(globalUserPhone)){
			// Same masking as for the logon id, e.g. "13812345678" becomes "138***45678".
			return globalUserPhone.substring(0, 3)+"***"+globalUserPhone.substring(6, globalUserPhone.length());
		}
		
		// Default display name when nickname, logon id and phone are all empty.
		return "易购会员";
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so that getInstance works inside the map and location setup below.
		instance = this;
		
		// Private preference file behind every getPreferencesVal and putPreferencesVal overload.
		mPreferences = getInstance().getApplicationContext().getSharedPreferences("ELifePreferences",Context.MODE_PRIVATE);
		
		// 启动sqlite数据库
		mBaseRequestCache = new BaseRequestCache();
		mBaseRequestCache.initialize(this);
		
		//高版本下允许主线程访问网络
		if (Build.VERSION.SDK_INT > 9) {  
            // Lifts every StrictMode thread check on the main thread, so network calls made there
            // are not rejected.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()  
                    .permitAll().build();  
            StrictMode.setThreadPolicy(policy);  
		}
		
		// The map engine is initialised before location starts; a failed init only shows a toast
		// and startup continues.
		initMapEngineManager(this);
		// 定位初始化
		initLocationService();
	}
	
    public void setLoginStatus(boolean checkLogin){
    	// Writes the static flag, so the status is shared by the whole process.
    	isLogin = checkLogin;
    }
    
    public static boolean getLoginStatus(){
    	return isLogin;
    }
    
    /**
     * Returns true when logged in; otherwise opens LogonActivity from the given context and
     * returns false, so callers should stop their action on false.
     */
    public static boolean checkLogon(Context mContext)
   	{
   		boolean isLogon = false;
   		if(!getLoginStatus())
   		{
   			FunctionUtils.redirectActivity(mContext, LogonActivity.class);
   		}
   		else
   		{
   			isLogon = true;
   		}
   		return isLogon;
   	}

	
	/**
	 * 初始化地图引擎
	 * */
	public void initMapEngineManager(Context context) {
		// Reuses an existing manager, so a second call runs init again on the same object.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}
		if (!mBMapManager.init(SuningLifeApplication.mStrKey,
				new BaiduMapGeneralListener())) {
			Toast.makeText(
					SuningLifeApplication.getInstance().getApplicationContext(),
					"百度地图初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 初始化定位
	 * */
	public void initLocationService() {
		// Creates a new client on each call and registers the shared listener, so fixes update
		// this object's location fields.
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(mLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000); //定位请求间隔1000毫秒
		option.setAddrType("all");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// The client is started first so requestLocation can run; the flag is cleared afterwards
		// so callers wait for the listener's next fix.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
			isReLocationEnd = false;
		} else
			LogX.d("LocSDK3", "locClient is null or not started");
	}
	
	/**
	 * 百度地图监听类，如果百度地图引擎初始化有问题则提示
	 * */
	public static class BaiduMapGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Errors 2 and 3 each show a toast; any other code is ignored.
			if (iError == 2) {
				Toast.makeText(
						SuningLifeApplication.getInstance()
								.getApplicationContext(),
						"无法初始化地图模块，请检查您的网络！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						SuningLifeApplication.getInstance()
								.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300：授权Key错误
			if (iError == 300) {
				Log.w("YingKeClientApplication", "请输入正确的授权Key！");
			}
		}
	}
	
	/**
	 * 重新定位
	 * */
	public void relocation() {
		// Restarts a client the listener stopped after its last fix before asking for a new one;
		// mLocationClient must already exist from initLocationService.
		if (mLocationClient.isStarted() == false) {
			mLocationClient.start();
			mLocationClient.getLocOption().setScanSpan(1000);
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
			isReLocationEnd = false;
		} else
			LogX.d("LocSDK3", "locClient is null or not started");
	}

	/**
	 * 开始定位
	 * */
	public void startLocation() {
		// Same restart as relocation, but it neither requests a fix nor clears isReLocationEnd.
		if (mLocationClient.isStarted() == false) {
			mLocationClient.start();	
			mLocationClient.getLocOption().setScanSpan(1000);
		}
	}
	
	/**
	 * 结束定位
	 * */
	public void endLocation() {
		if(mLocationClient.isStarted()){
			mLocationClient.stop();
		}
	}
	
	/**
	 * 百度地图监听类，接受定位成功的通知
	 */
	public class BaiduMapLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix zeroes the coordinates but leaves city, address and isReLocationEnd
			// unchanged, and the client keeps running.
			if(location == null){
				localLatitude =0;
				localLongitude =0;
			}else{
				// A non-null fix marks relocation done, copies the fields, then stops the client
				// so no periodic updates arrive until relocation or startLocation.
				isReLocationEnd = true;
				localCity = location.getCity(); // 获取本地城市
				localAddr = location.getAddrStr(); // 获取本地街道、详细地址
				localLatitude = location.getLatitude(); // 获取本地纬度
				localLongitude = location.getLongitude();// 获取本地经度
				
				// 定位完成后停止定位
				endLocation();

			}
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}
	}
	
	/**
	 * 记录城市信息
	 * */
	public void recordCityList(List<CityListInfo> mCityListInfo) {
		// Replaces the list reference rather than copying it, so later changes to the caller's
		// list show here.
		this.mCityListInfo = mCityListInfo;
	}
	
	/**
	 * 安全退出应用
	 * */
	public void exit() {
		//关闭地图引擎
		if (mBMapManager != null) {
			// Destroyed and nulled so a later initMapEngineManager would build a new manager.
			mBMapManager.destroy();
			mBMapManager = null;
		}
		
		//发送广播，退出所有的Activity
		Intent intent = new Intent("android.intent.action.ACTIVITYEXIT");
		// Every SuningLifeFragmentActivity registers for this action and finishes itself on
		// receipt.
		sendBroadcast(intent);
		SuningLifeConfig.getInstance().getThreadPool().shutdown();
		SuningLifeConfig.getInstance().clear();
        // Ends the process after the thread pool shutdown and config clear; nothing after this
        // runs.
        System.exit(0);
	}
	
	/**
	 * 获取应用版本号
	 * */
	public int getVersionCode() {
		// Stays -1 if the package lookup fails.
		int versionCode = -1;
        PackageInfo pinfo;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	LogX.e("Exception",e.getMessage());
        }
        return versionCode;
	}
	
	/**
	 * 获取本地存储值
	 * @param key
	 * @param defaultValue
	 * @return 如果不存在，则返回默认值
	 */
	public boolean getPreferencesVal(String key,boolean defaultValue){
		// Returns defaultValue when the key is absent; the other getter overloads behave the same
		// for their types.
		return mPreferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * 获取本地存储值
	 * @param key
	 * @param defaultValue
	 * @return 如果不存在，则返回默认值
	 */
	public String getPreferencesVal(String key,String defaultValue){
		return mPreferences.getString(key, defaultValue);
	}
	
	/**
	 * 获取本地存储值
	 * @param key
	 * @param defaultValue
	 * @return 如果不存在，则返回默认值
	 */
	public int getPreferencesVal(String key,int defaultValue){
		return mPreferences.getInt(key, defaultValue);
	}
	
	/**
	 * 获取本地存储值
	 * @param key
	 * @param defaultValue
	 * @return 如果不存在，则返回默认值
	 */
	public long getPreferencesVal(String key,long defaultValue){
		return mPreferences.getLong(key, defaultValue);
	}
	
	/**
	 * 本地存储值
	 * @param key
	 * @param value
	 */
	public void putPreferencesVal(String key,boolean value){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		// commit writes synchronously on the calling thread; each put overload commits its single
		// value on its own.
		editor.commit();
	}
	
	/**
	 * 本地存储值
	 * @param key
	 * @param value
	 */
	public void putPreferencesVal(String key,String value){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * 本地存储值
	 * @param key
	 * @param value
	 */
	public void putPreferencesVal(String key,int value){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * 本地存储值
	 * @param key
	 * @param value
	 */
	public void putPreferencesVal(String key,long value){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
}
