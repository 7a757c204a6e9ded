/*
 * Collects app usage statistics on Android through one shared instance that getInstance creates on
 * first use. Static entry points record activity visits (onResume/onPause), searches,
 * registrations, orders, the session id and landing data as pipe-separated records, which
 * GeneralInformationGet stores under category keys. Device details are gathered once and stored
 * the same way. sendInfo reads all stored records back, builds a pipe-joined system string and a
 * JSON-style event object, and uploads both on a background thread through ConnectionTask. The
 * reply is posted to this class's Handler, which on "true" deletes exactly the records that were
 * sent; the same Handler also stores incoming city names.
 */
package com.mivaro.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mivaro.http.ConnectionTask;
import com.mivaro.tools.CatchCrash;
import com.mivaro.tools.GeneralInformationGet;
import com.mivaro.tools.MyLocationManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;

public class StatisticsProcessor {
    /**
     * Message code for the upload reply, kept apart from code 1, which carries a city name.
     */
    public static final int CPNNECTIONTASK_RESPONSE = 13;
    /**
     * The single shared instance; every static entry point reaches the state through it after
     * calling getInstance.
     */
    private static StatisticsProcessor statisticsProcessor = null;
    private String cellPhoneType = "android";
    private String deviceID = "";
    private String channel = "";
    private String ip = "";
    private String model = "";
    private String versionName = "";
    private String packageName = "";
    private String SDK = "";
    private String providersName = "";
    private String sysdata;
    private String typedata;
    private String runningActivity;
    /**
     * Flat list of triples [activity name, "yes" while open or "no" once closed, start time],
     * appended on resume and scanned on pause.
     */
    private List<String> activityList;
    private String sessionID = "";
    private String city = "";
    /**
     * "G" by default; setLandName switches it to "R" and clean switches it back.
     */
    private String landType = "G";
    private String landName = "";
    private ConnectionTask connectionTask;
    GeneralInformationGet general;
    private Context myContext;
    /**
     * Empty until the first resume of a session; clean empties it again, so the next resume begins
     * a new session.
     */
    private String appStartTime = "";
    private MyLocationManager myLocationManager;
    /**
     * Built without a Looper, so it runs on the looper of the thread that constructs the instance,
     * and that thread must have one. Messages with what 1 carry a city name, which is stored with
     * null turned into "".
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                StatisticsProcessor.this.city = (String) msg.obj;
                if (StatisticsProcessor.this.city == null) {
                    StatisticsProcessor.this.city = "";
                }
                StatisticsProcessor.this.general.saveInformation("city", StatisticsProcessor.this.city);
            } else if (msg.what == CPNNECTIONTASK_RESPONSE) {
                String isString = (String) msg.obj;
                isString.trim();
                // Only a reply of "true", optionally followed by a newline, clears the events it
                // sent (the message's data). Any other reply keeps them for the next upload.
                if (isString.equals("true") || isString.equals("true\n")) {
                    StatisticsProcessor.statisticsProcessor.clean(msg.getData());
                }
            }
        }
    };
    private CatchCrash catchCrash = new CatchCrash();

    public String getChannel() {
        return this.channel;
    }

    /**
     * Device info is collected before the visit is recorded, so the first resume also fills the
     * stored system fields that a later upload reads.
     */
    public static void onResume(Context context) {
        getInstance(context);
        statisticsProcessor.inFo(context);
        statisticsProcessor.disposeResume(context);
    }

    /**
     * Adds one open triple for the top activity. On the first resume of a session it uploads
     * leftovers first, but only if an earlier session stored a useinfo record, and then stamps the
     * session start.
     */
    private void disposeResume(Context context) {
        String runningActivity = statisticsProcessor.getActivityName(context);
        this.activityList.add(runningActivity);
        this.activityList.add("yes");
        if (this.appStartTime.equals("") || this.appStartTime == null) {
            if (!statisticsProcessor.general.loadInformation("useinfo").equals("")) {
                // State 1 uploads without appending a useinfo record; appStartTime is still empty
                // at this point, so such a record would have no start.
                sendInfo(context, 1);
            }
            this.appStartTime = getCurrentTime();
        }
        this.activityList.add(new StringBuilder().append(getCurrentTime()).toString());
    }

    /**
     * Captures the activity that is on top now, then closes its open entries using the context
     * saved by the latest getInstance call.
     */
    public static void onPause(Context context) {
        getInstance(context);
        statisticsProcessor.runningActivity = statisticsProcessor.getActivityName(context);
        statisticsProcessor.disposePause(statisticsProcessor.myContext);
    }

    /**
     * The bound size - 2 keeps i + 2 in range. Each matching triple that is still "yes" is flipped
     * to "no" and stored as "end|name|start|end|1"; i steps by 3 from 0, so (i % 3) + 1 is always
     * 1. If the same activity has several open triples, all of them close with the same end time.
     */
    private void disposePause(Context context) {
        String endTime = getCurrentTime();
        for (int i = 0; i < this.activityList.size() - 2; i += 3) {
            String actNYN = this.activityList.get(i);
            String isAct = this.activityList.get(i + 1);
            String actStartTime = this.activityList.get(i + 2);
            if (actNYN.equals(this.runningActivity) && isAct.equals("yes")) {
                this.activityList.set(i + 1, "no");
                this.general.saveInformationappend("page", String.valueOf(endTime) + "|" + actNYN + "|" + actStartTime + "|" + endTime + "|" + ((i % 3) + 1));
            }
        }
    }

    /**
     * Private, so instances come only from getInstance; the crash catcher and storage helper are
     * bound to the first context passed in.
     */
    private StatisticsProcessor(Context context) {
        this.catchCrash.init(context);
        this.general = new GeneralInformationGet(context);
        this.activityList = new ArrayList<>();
    }

    /**
     * Lazily creates the instance and, on every call, runs init (which does nothing after the
     * first time) and replaces myContext with the newest context. isConnectingToInternet and
     * onPause rely on that replacement.
     */
    public static StatisticsProcessor getInstance(Context context) {
        if (statisticsProcessor == null) {
            statisticsProcessor = new StatisticsProcessor(context);
        }
        statisticsProcessor.init(context);
        statisticsProcessor.myContext = context;
        return statisticsProcessor;
    }

    /**
     * Each helper is created only once; location updates start as soon as the manager exists and
     * report through mhandler.
     */
    private void init(Context context) {
        if (this.connectionTask == null) {
            this.connectionTask = new ConnectionTask();
        }
        if (this.myLocationManager == null) {
            this.myLocationManager = new MyLocationManager(context, this.mhandler);
            this.myLocationManager.startLocation();
        }
    }

    /**
     * Null arguments become "", so each stored record is "time|keyword|result" with three fields.
     */
    public static void setSearch(Context context, String keyWord, String result) {
        getInstance(context);
        String time = getCurrentTime();
        if (keyWord == null) {
            keyWord = "";
        }
        String s_keyWord = keyWord;
        if (result == null) {
            result = "";
        }
        statisticsProcessor.general.saveInformationappend("search", String.valueOf(time) + "|" + s_keyWord + "|" + result);
    }

    public static void setRegistr(Context context, String registration) {
        getInstance(context);
        String time = getCurrentTime();
        if (registration == null) {
            registration = "";
        }
        statisticsProcessor.general.saveInformationappend("register", String.valueOf(time) + "|" + registration);
    }

    public static void setOrder(Context context, String order) {
        getInstance(context);
        String time = getCurrentTime();
        if (order == null) {
            order = "";
        }
        statisticsProcessor.general.saveInformationappend("order", String.valueOf(time) + "|" + order);
    }

    /**
     * Runs only while deviceID is null or empty; if the device id comes back null or empty, the
     * whole block runs again on the next resume. The values are saved to storage because uploads
     * read them from there, not from these fields.
     */
    private void inFo(Context context) {
        if (this.deviceID == null || this.deviceID.equals("")) {
            this.deviceID = getDeviceId(context);
            this.model = getModel();
            this.ip = getUserIp(context);
            this.versionName = getCurrentVersionName(context);
            this.packageName = getCurrentPackageName(context);
            this.SDK = getSDK();
            this.providersName = getProvidersName(context);
            this.channel = getChannel(context);
            this.general.saveInformation("deviceID", this.deviceID);
            this.general.saveInformation("model", this.model);
            this.general.saveInformation("ip", this.ip);
            this.general.saveInformation("versionName", this.versionName);
            this.general.saveInformation("packageName", this.packageName);
            this.general.saveInformation("SDK", this.SDK);
            this.general.saveInformation("providersName", this.providersName);
            this.general.saveInformation("cellPhoneType", this.cellPhoneType);
            this.general.saveInformation("channel", this.channel);
            this.general.saveInformation("landType", this.landType);
        }
    }

    /**
     * Marks the visit as a landing with the given name; both values stay stored until a successful
     * upload resets landType to "G" and deletes landName.
     */
    public static void setLandName(Context context, String lName) {
        getInstance(context);
        statisticsProcessor.landType = "R";
        statisticsProcessor.general.saveInformation("landType", statisticsProcessor.landType);
        statisticsProcessor.landName = lName;
        statisticsProcessor.general.saveInformation("landName", lName);
    }

    /**
     * Maps the IMSI's leading country and network digits to one of three labels, and any other
     * prefix keeps the default label. For example, an IMSI starting with 46002 gets the same label
     * as one starting with 46000.
     */
    public String getProvidersName(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        String providersName = "其他";
        String IMSI = telephonyManager.getSubscriberId();
        // No SIM card: keep the default provider name
        if (IMSI == null) {
            return providersName;
        }
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
            providersName = "移动";
        } else if (IMSI.startsWith("46001")) {
            providersName = "联通";
        } else if (IMSI.startsWith("46003")) {
            providersName = "电信";
        }
        return providersName;
    }

    /**
     * Returns the system id, which can itself be null; "" is returned only when the call throws.
     */
    public String getDeviceId(Context context) {
        TelephonyManager telephonemanage = (TelephonyManager) context.getSystemService("phone");
        String deviceId = "";
        try {
            return telephonemanage.getDeviceId();
        } catch (Exception e) {
            Log.i("error", e.getMessage());
            return deviceId;
        }
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the application's display label, not its package name, and "" if any step fails.
     */
    private String getCurrentPackageName(Context context) {
        String applicationName = "";
        try {
            applicationName = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
        }
        return applicationName;
    }

    /**
     * Flag 128 requests meta-data. A missing meta-data bundle throws and yields "", while a
     * missing key makes getString return null.
     */
    private String getChannel(Context context) {
        String channel = "";
        try {
            return context.getPackageManager().getApplicationInfo(context.getApplicationContext().getPackageName(), 128).metaData.getString("Suning_MobAd_CHANNEL");
        } catch (Exception e) {
            return channel;
        }
    }

    /**
     * Reads the class name of the top activity of the most recent task; any failure, such as an
     * empty task list, yields "".
     */
    public String getActivityName(Context context) {
        String activityName = "";
        try {
            return ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1).get(0).topActivity.getClassName();
        } catch (Exception e) {
            System.err.println("getActivityNamegetActivityNamegetActivityName");
            return activityName;
        }
    }

    public String getCurrentVersionName(Context context) {
        String mVersionName = "";
        try {
            return context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return mVersionName;
        }
    }

    /**
     * Returns the SDK level as a string, as stored in sysdata.
     */
    public String getSDK() {
        return Build.VERSION.SDK;
    }

    /**
     * Prefers the Wi-Fi address when Wi-Fi is on and reports a non-zero address; otherwise it
     * takes the first non-loopback interface address.
     */
    public String getUserIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        String ip = "";
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ip = wifiInfo.getIpAddress() != 0 ? intToIp(wifiInfo.getIpAddress()) : getLocalIpAddress();
        } else {
            ip = getLocalIpAddress();
        }
        return ip;
    }

    private String intToIp(int i) {
        return (i & 255) + "." + ((i >> 8) & 255) + "." + ((i >> 16) & 255) + "." + ((i >> 24) & 255);
    }

    /**
     * Backslashes are replaced first, so the backslashes that the later replacements add are not
     * doubled again; for example, a"b becomes a\"b.
     */
    private static String escapeJson(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\t", "\\t");
    }

    /**
     * Returns the first non-loopback address found, which can be IPv6 or link-local depending on
     * interface order, or "" if there is none or the lookup fails.
     */
    public String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = en.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("SocketException", ex.getMessage());
        }
        return "";
    }

    /**
     * Any state other than 1 closes the session by appending "now|start|now" to useinfo before the
     * upload.
     */
    public static void sendInfo(Context context, int state) {
        getInstance(context);
        if (state != 1) {
            String time = getCurrentTime();
            statisticsProcessor.general.saveInformationappend("useinfo", String.valueOf(time) + "|" + statisticsProcessor.appStartTime + "|" + time);
        }
        statisticsProcessor.initInfo();
    }

    /**
     * Reads every value from storage, not from fields, so the upload includes records kept from
     * earlier runs.
     */
    private void initInfo() {
        String s_packageName = statisticsProcessor.general.loadInformation("packageName");
        String s_versionName = statisticsProcessor.general.loadInformation("versionName");
        String s_cellPhoneType = statisticsProcessor.general.loadInformation("cellPhoneType");
        String s_SDK = statisticsProcessor.general.loadInformation("SDK");
        String s_model = statisticsProcessor.general.loadInformation("model");
        String s_deviceID = statisticsProcessor.general.loadInformation("deviceID");
        String s_channel = statisticsProcessor.general.loadInformation("channel");
        String s_ip = statisticsProcessor.general.loadInformation("ip");
        String s_sessionID = statisticsProcessor.general.loadInformation("sessionID");
        String s_city = statisticsProcessor.general.loadInformation("city");
        String s_providersName = statisticsProcessor.general.loadInformation("providersName");
        String s_landType = statisticsProcessor.general.loadInformation("landType");
        String s_landName = statisticsProcessor.general.loadInformation("landName");
        // The records as read here, so that the reply drops these and not those stored meanwhile.
        final Bundle sent = new Bundle();
        for (String key : new String[] {"useinfo", "search", "page", "crash", "register", "order"}) {
            sent.putString(key, statisticsProcessor.general.loadInformation(key));
        }
        String useinfo = escapeJson(sent.getString("useinfo"));
        String search = escapeJson(sent.getString("search"));
        String page = escapeJson(sent.getString("page"));
        String crash = escapeJson(sent.getString("crash"));
        String register = escapeJson(sent.getString("register"));
        String order = escapeJson(sent.getString("order"));
        // Thirteen fields in a fixed order that the receiver splits on "|"; an empty value leaves
        // two adjacent pipes.
        this.sysdata = String.valueOf(s_packageName) + "|" + s_versionName + "|" + s_cellPhoneType + "|" + s_SDK + "|" + s_model + "|" + s_deviceID + "|" + s_channel + "|" + s_ip + "|" + s_sessionID + "|" + s_city + "|" + s_providersName + "|" + s_landType + "|" + s_landName;
        // typedata becomes a JSON-style object with one string member per non-empty category, in
        // this order: useinfo, search, page, crash, register, order. isType records whether the
        // opening brace is written, so later members start with a comma. Quotes, backslashes,
        // line breaks and tabs (crash records hold stack traces) in stored values are escaped.
        // Example with only search and page: {"info_search":"...","info_page":"..."}. If every
        // category is empty, typedata stays "".
        this.typedata = "";
        boolean isType = false;
        if (!useinfo.equals("")) {
            this.typedata = String.valueOf(this.typedata) + "{\"info_useinfo\":\"" + useinfo;
            isType = true;
        }
        if (!search.equals("")) {
            if (isType) {
                this.typedata = String.valueOf(this.typedata) + "\",\"info_search\":\"" + search;
            } else {
                this.typedata = String.valueOf(this.typedata) + "{\"info_search\":\"" + search;
                isType = true;
            }
        }
        if (!page.equals("")) {
            if (isType) {
                this.typedata = String.valueOf(this.typedata) + "\",\"info_page\":\"" + page;
            } else {
                this.typedata = String.valueOf(this.typedata) + "{\"info_page\":\"" + page;
                isType = true;
            }
        }
        if (!crash.equals("")) {
            if (isType) {
                this.typedata = String.valueOf(this.typedata) + "\",\"info_crash\":\"" + crash;
            } else {
                this.typedata = String.valueOf(this.typedata) + "{\"info_crash\":\"" + crash;
                isType = true;
            }
        }
        if (!register.equals("")) {
            if (isType) {
                this.typedata = String.valueOf(this.typedata) + "\",\"info_register\":\"" + register;
            } else {
                this.typedata = String.valueOf(this.typedata) + "{\"info_register\":\"" + register;
                isType = true;
            }
        }
        if (!order.equals("")) {
            if (isType) {
                this.typedata = String.valueOf(this.typedata) + "\",\"info_order\":\"" + order;
            } else {
                this.typedata = String.valueOf(this.typedata) + "{\"info_order\":\"" + order;
                isType = true;
            }
        }
        // The closing quote and brace are added only when a member was opened, so with no events
        // typedata stays "".
        if (isType) {
            this.typedata = String.valueOf(this.typedata) + "\"}";
        }
        // When offline no thread starts and no reply arrives, so nothing is deleted and the
        // records wait for the next sendInfo.
        if (isConnectingToInternet()) {
            new Thread() {
                public void run() {
                    // The network call runs off the Handler's thread, and only its result is
                    // passed back there as the message object.
                    String isString = StatisticsProcessor.statisticsProcessor.connectionTask.httpConnection(StatisticsProcessor.this.sysdata, StatisticsProcessor.this.typedata);
                    Message message = new Message();
                    message.what = CPNNECTIONTASK_RESPONSE;
                    message.obj = isString;
                    // The bundle snapshot travels with the reply so that clean deletes just those
                    // records.
                    message.setData(sent);
                    StatisticsProcessor.this.mhandler.sendMessage(message);
                }
            }.start();
        }
    }

    /**
     * Runs only after a "true" reply. It drops open page records and empties appStartTime, so the
     * next resume starts a new session. It deletes the uploaded records, keeping those stored
     * since, and resets landType to "G". Device fields, city and sessionID are kept.
     */
    private void clean(Bundle sent) {
        this.activityList.clear();
        this.appStartTime = "";
        this.general.deletesaveddata("useinfo", sent.getString("useinfo"));
        this.general.deletesaveddata("search", sent.getString("search"));
        this.general.deletesaveddata("page", sent.getString("page"));
        this.general.deletesaveddata("crash", sent.getString("crash"));
        this.general.deletesaveddata("register", sent.getString("register"));
        this.general.deletesaveddata("order", sent.getString("order"));
        this.landType = "G";
        this.general.saveInformation("landType", statisticsProcessor.landType);
        // With one argument the stored landName is removed entirely.
        this.general.deletesaveddata("landName");
    }

    public GeneralInformationGet getGeneral() {
        return this.general;
    }

    /**
     * The id is stored and goes into sysdata on every later upload, because clean does not remove
     * it.
     */
    public static void setSessionID(Context context, String sessionID) {
        getInstance(context);
        statisticsProcessor.sessionID = sessionID;
        statisticsProcessor.general.saveInformation("sessionID", sessionID);
    }

    /**
     * Gives a 17-digit local timestamp from year down to milliseconds; the fixed width makes
     * string order match time order.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(Long.valueOf(Calendar.getInstance().getTimeInMillis())).toString();
    }

    /**
     * Returns true if any network reports CONNECTED, checked through the context saved by the
     * latest getInstance call.
     */
    public boolean isConnectingToInternet() {
        NetworkInfo[] NI;
        ConnectivityManager connectivity = (ConnectivityManager) this.myContext.getSystemService("connectivity");
        if (!(connectivity == null || (NI = connectivity.getAllNetworkInfo()) == null)) {
            for (int i = 0; i < NI.length; i++) {
                if (NI[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }
}
