/*
 * Holds process-wide SDK configuration in static fields and hands out shared networking objects.
 * init runs once: it picks a channel, then initInternal sets the URLs through setEnvironment,
 * loads the user, chooses the service code and builds the User-Agent and app info strings. The
 * service code then steers getApiUrl, getH5Url and getDownloadUrl between the us and cn URL sets.
 * Server time is kept as an offset in seconds, restored from preferences at init and refreshed by
 * syncServerTime. The OkHttp client and both Volley queues are built on first request and reused
 * after that.
 */
package com.solsator.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.solsator.AppResources;
import com.solsator.sdk.api.ServerTimeRequest;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.ApkChannelUtils;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.LocationHelper;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;
import com.solsator.sdk.util.StringCodec;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SolsatorSdk {
    /**
     * Lazily built singletons. Being volatile lets the double-checked locking in the getters hand
     * fully constructed objects to other threads.
     */
    private static volatile OkHttpClient httpClient;
    private static volatile RequestQueue requestQueue;
//    volley 的连接池参数
    public static int threadCount = 1;

    //    volley 的连接池参数
    public static int poolSize = 4;

    /**
     * Set through setDebug, which also switches Volley and Logger logging.
     */
    public static boolean debug;

    /**
     * A second queue with a fixed two threads, kept apart from requestQueue, which uses poolSize
     * threads.
     */
    private static volatile RequestQueue defaultRequestQueue;
    public static String userAgent = "PhotoApp/Android";
    /**
     * Makes only the first init call take effect, until resetInitialized clears it.
     */
    private static boolean initialized;
    /**
     * Stored by init. getLocation, getAppContext and notifyShutdownListener read it, so they need
     * init to have run first.
     */
    public static Context appContext;
    private SolsatorSdk() {
        throw new AssertionError();
    }

    public static String appInfo;

    public static String appId;
    public static String appKey;
    public static String appVersion;
    public static String channel;
    public static String cnApiUrl;
    public static String cnH5Url;
    public static String cnServiceUrl;
    public static String cnImageUrl;
    public static String cnStaticUrl;
    public static String cnFileUrl;
    public static String cnDownloadUrl;
    //    事件接口子系统地址
    public static String cnEventUrl;

    public static String usServiceUrl;
    public static String usApiUrl;
    public static String usH5Url;
    public static String usDownloadUrl;
    public static String usImageUrl;
    public static String usStaticUrl;
    public static String usFileUrl;

    //    事件接口子系统地址
    public static String eventUrl;

    /**
     * Location pushed in through setLocation. While it is non-null, it takes precedence over the
     * LocationHelper fallback.
     */
    private static Location lastLocation;
    private static BaseApi.ShutdownListener shutdownListener;
    private static LocationHelper locationHelper;

    /**
     * Default before init. initInternal overwrites it with the environment passed to init.
     */
    public static Environment2 env = Environment2.ONLINE;

    public static User currentUser;

    /**
     * Seconds to add to local epoch seconds to get server time. It is persisted under
     * ADJSERVERTIME.
     */
    private static long serverTimeOffset;

    /**
     * setServiceAz stores only AZ or AY, but setServiceCode can store any value. Only AZ selects
     * the us URLs.
     */
    private static String serviceCode = "AY";

    public static void init(Context context, Environment2 EnvConfig) {
        init(context, EnvConfig, null);
    }

    /**
     * The flag is set before any other work. If a later step throws, further init calls still
     * return early until resetInitialized is called.
     */
    public static void init(Context context, Environment2 EnvConfig, String userInfo) {
        Log.e("TAG_PhotoSdk", "photosdk init, EnvConfig = " + EnvConfig);
        String id = "YOUR_APP_ID";
        String key = "1ehvi436g>9f3g@697j<f7f8;e94>?j1668533v8dg";
        if (initialized) {
            return;
        }
        initialized = true;
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String channel = "";
        // When the package info is not found, the channel comes from the string resource instead
        // of the manifest meta-data.
        if (info != null) {
            channel = info.metaData.getString("UMENG_CHANNEL");
        } else {
            channel = context.getResources().getString(AppResources.StringIds.CHANNEL);
        }

        // The placeholder value is replaced by the channel that ApkChannelUtils returns for the
        // context.
        if ("Channel@PhotoApp".equals(channel)) {
            channel = ApkChannelUtils.getChannel(context);
        }
        // A null or empty channel falls back to the string resource.
        initInternal(context, id,
                key,
                TextUtils.isEmpty(channel) ? context.getResources().getString(AppResources.StringIds.CHANNEL) : channel,
                EnvConfig, userInfo);
    }

    /**
     * Order matters here. URLs are set first, and currentUser must be loaded before setServiceAz
     * reads its service.
     */
    private static void initInternal(Context context, String appId, String appKey,
                                     String channel, Environment2 EnvConfig, String userInfo) {

        setEnvironment(EnvConfig);
        appContext = context;
        SolsatorSdk.appId = appId;
        // The key is decoded, trimmed at both ends and decoded again
        SolsatorSdk.appKey = StringCodec.decode(appKey);
        String appKey16 = SolsatorSdk.appKey;
        // Drops the first 6 and the last 4 characters. For example, a 30-character decoded string
        // keeps indices 6 through 25, which is 20 characters.
        appKey16 = appKey16.substring(6, appKey16.length() - 4);

        SolsatorSdk.appKey = StringCodec.decode(appKey16);
        SolsatorSdk.appVersion = CoordinateValidator.getVersionName(context);
        SolsatorSdk.channel = channel;

        // A null userInfo falls back to the copy saved under the user_info preference.
        if (userInfo == null) {
            userInfo = PreferenceUtil.getString("user_info");
        }
        currentUser = User.loadData(userInfo);

        // Being logged out, or logged in with a service other than AZ, gives AY.
        setServiceAz(currentUser.isLogin() && isUserAzService());

        // Restores the last synced offset, so timestamps are server-aligned before syncServerTime
        // runs again.
        serverTimeOffset = PreferenceStore.getLong("ADJSERVERTIME");

        // Example: version 3.1 on model ModelX, release 13, channel gp1 gives the base agent
        // followed by /3.1(ModelX; 13; gp1).
        userAgent = "PhotoApp/Android" + '/' + CoordinateValidator.getVersionName(appContext) + "(" + android.os.Build.MODEL + "; " + android.os.Build.VERSION.RELEASE + "; " + channel + ")";

        // Comma-separated key/value pairs for app version, device model and OS release.
        appInfo = "appVersion/"+appVersion+",platform/"+android.os.Build.MODEL+",osSystem/"+android.os.Build.VERSION.RELEASE+",android/photoapp";

        ImageCacheHelper.init(context);
    }

    public static boolean isVipNeedRefund() {
        return PreferenceUtil.getBoolean("is_vip_need_refund");
    }

    /** In-app billing is used only in the Google Play build ("gp1" channel, as in MapUtils). */
    public static boolean useInAppBilling() {
        return "gp1".equals(channel);
    }

    public static void setLocation(Location location) {
        lastLocation = location;
    }

    public static void setShutdownListener(BaseApi.ShutdownListener l) {
        shutdownListener = l;
    }

    /**
     * On success the offset is recomputed and persisted before the callback runs. On failure the
     * offset is left unchanged, and the failure goes to the callback's listener with a null
     * result.
     */
    public static void syncServerTime(final BaseApi.ServerTimeCallback callback) {
        new ServerTimeRequest().sendRequest(new BaseApi.BusinessCallback<Long>() {
            @Override
            public void onSuccess(BusinessResponse b, Long result, String apiName) {
                long localTime = System.currentTimeMillis() / 1000;
                // Example: a server result of 1000 with a local 990 gives an offset of 10, so
                // getServerTimestamp adds 10 seconds.
                serverTimeOffset = result - localTime;
                PreferenceStore.putLong("ADJSERVERTIME", serverTimeOffset);
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(BusinessResponse b, Long result, String apiName) {
                if (callback != null) {
                    callback.listener.onFailure(b, null, apiName);
                }
            }

        });
    }

    /**
     * DAILY and PREVIEW share the staging URLs, while ONLINE and any other value get the
     * production set. In both sets the us event URL is stored in eventUrl.
     */
    public static void setEnvironment(Environment2 env){
        SolsatorSdk.env = env;
        switch (SolsatorSdk.env){
            case DAILY:
            case PREVIEW:
                SolsatorSdk.cnH5Url             = "http://a.cn.staging.example/h5.json";
                SolsatorSdk.usH5Url             = "http://a.us.staging.example/h5.json";
                SolsatorSdk.cnApiUrl            = "https://a1.cn.staging.example/do.html";
                SolsatorSdk.usApiUrl            = "https://a1.us.staging.example/do.html";
                SolsatorSdk.cnServiceUrl        = "http://s.cn.staging.example/";
                SolsatorSdk.usServiceUrl        = "http://s.us.staging.example/";
                SolsatorSdk.cnDownloadUrl       = "http://d.cn.staging.example/down/?";
                SolsatorSdk.usDownloadUrl       = "http://d.us.staging.example/down/?";
                SolsatorSdk.cnImageUrl          = "http://images.cn.staging.example/";
                SolsatorSdk.usImageUrl          = "http://images.us.staging.example/";
                SolsatorSdk.cnStaticUrl         = "http://static.cn.staging.example/";
                SolsatorSdk.usStaticUrl         = "http://static.us.staging.example/";
                SolsatorSdk.cnFileUrl           = "http://f.cn.staging.example/";
                SolsatorSdk.usFileUrl           = "http://f.us.staging.example/";
                SolsatorSdk.cnEventUrl           = "http://ev.cn.staging.example/";
                SolsatorSdk.eventUrl           = "http://ev.us.staging.example/";
                break;
            case ONLINE:
            default:
                SolsatorSdk.cnH5Url             = "http://a.photoapp-cn.example/h5.json";
                SolsatorSdk.usH5Url             = "http://a.photoapp-us.example/h5.json";
                SolsatorSdk.cnApiUrl            = "https://a1.photoapp-cn.example/do.html";
                SolsatorSdk.usApiUrl            = "https://a1.photoapp-us.example/do.html";
                SolsatorSdk.cnServiceUrl        = "http://s.photoapp-cn.example/";
                SolsatorSdk.usServiceUrl        = "http://s.photoapp-us.example/";
                SolsatorSdk.cnDownloadUrl       = "http://d.photoapp-cn.example/down/?";
                SolsatorSdk.usDownloadUrl       = "http://d.photoapp-us.example/down/?";
                SolsatorSdk.cnImageUrl          = "http://images.photoapp-cn.example/";
                SolsatorSdk.usImageUrl          = "http://images.photoapp-us.example/";
                SolsatorSdk.cnStaticUrl         = "http://static.photoapp-cn.example/";
                SolsatorSdk.usStaticUrl         = "http://static.photoapp-us.example/";
                SolsatorSdk.cnFileUrl           = "http://f.photoapp-cn.example/";
                SolsatorSdk.usFileUrl           = "http://f.photoapp-us.example/";
                SolsatorSdk.cnEventUrl           = "http://ev.photoapp-cn.example/";
                SolsatorSdk.eventUrl           = "http://ev.photoapp-us.example/";
                break;
        }
        // A server given as -Dvelvofen.server=http://127.0.0.1:8080/ takes the calls of every region.
        String server = System.getProperty("velvofen.server");
        if (server != null) {
            cnApiUrl = usApiUrl = cnH5Url = usH5Url = server + "api";
            cnDownloadUrl = usDownloadUrl = server + "down/?";
            cnStaticUrl = usStaticUrl = server;
        }
    }

    public static void setServiceCode(String code){
        serviceCode = code;
    }

    public static void setServiceAz(boolean isAz) {
        serviceCode = isAz ? "AZ" : "AY";
    }

    /**
     * Built with poolSize network threads. A null stack is replaced by a new HurlStack, and the
     * cache lives in StorageUtil's data dir.
     */
    public static RequestQueue createPooledRequestQueue(BaseHttpStack stack) {
        File rootCache = StorageUtil.getDataDir();
        if (stack == null) {
            stack = new HurlStack();
        }
        BasicNetwork network = new BasicNetwork(stack);
        // poolSize is read only here, so changing it after getRequestQueue has built its queue has
        // no effect on that queue. Responses are delivered through a Handler on the main looper,
        // so callbacks run on the UI thread. start launches the cache and network threads before
        // the queue is returned.
        RequestQueue rq = new RequestQueue(
                new DiskBasedCache(rootCache), network,
                SolsatorSdk.poolSize, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        rq.start();
        return rq;
    }

    /**
     * Same as createPooledRequestQueue, except the thread count is fixed at 2 instead of
     * poolSize.
     */
    public static RequestQueue createRequestQueue(BaseHttpStack stack) {
        File rootCache = StorageUtil.getDataDir();
        if (stack == null) {
            stack = new HurlStack();
        }
        BasicNetwork network = new BasicNetwork(stack);
        RequestQueue rq = new RequestQueue(
                new DiskBasedCache(rootCache), network,
                2, new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        rq.start();
        return rq;
    }

    /**
     * Debug output is switched in three places: this flag, Volley's own log flag and Logger.
     */
    public static void setDebug(boolean debug) {
        SolsatorSdk.debug = debug;
        VolleyLog.DEBUG = debug;
        Logger.setEnabled(debug);
    }

    public static Context getAppContext() {
        return appContext.getApplicationContext();
    }

    /**
     * Local epoch seconds plus serverTimeOffset, returned as a decimal string.
     */
    public static String getServerTimestamp() {
        return String.valueOf((System.currentTimeMillis() / 1000) + serverTimeOffset);
    }

	public static String getServiceCode(){
		return serviceCode;
	}

    /**
     * serviceCode is read on each call, so a later setServiceAz or setServiceCode takes effect
     * right away. The same holds for getH5Url and getDownloadUrl.
     */
    public static String getApiUrl(){
        if(isAzService()){
            return usApiUrl;
        }else{
            return cnApiUrl;
        }
    }

    public static String getH5Url(){
        if(isAzService()){
            return usH5Url;
        }else{
            return cnH5Url;
        }
    }

    public static boolean isAzService(){
        return serviceCode!=null && "AZ".equals(serviceCode);
    }

    /**
     * Reads currentUser, so it depends on init having loaded the user.
     */
    public static boolean isUserAzService(){
        return "AZ".equals(currentUser.getService());
    }

    public static String getDownloadUrl() {
        return isAzService() ? usDownloadUrl : cnDownloadUrl;
    }

	public static User getCurrentUser(){
		return currentUser;
	}

    /**
     * Until setLocation supplies a value, a LocationHelper is created once, set receiving, and
     * asked for its location. Once a value is stored, any existing helper stops receiving and the
     * stored value is returned.
     */
    public static Location getLocation() {
        if (lastLocation == null) {
            if (locationHelper == null) {
                locationHelper = new LocationHelper(appContext, null);
                locationHelper.setReceiving(true);
            }
            return locationHelper.getLocation();
        } else {
            if (locationHelper != null) {
                locationHelper.setReceiving(false);
            }
            return lastLocation;
        }
    }

    public static void notifyShutdownListener() {
        if (shutdownListener != null) {
            shutdownListener.onShutdown(appContext);
        }
    }

    public static OkHttpClient getHttpClient() {
        // The outer check keeps the common path free of locking. The inner check, under the class
        // monitor, stops two threads that both saw null from each building a client.
        if (httpClient == null) {
            synchronized (SolsatorSdk.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient();
                }
            }
        }
        return httpClient;
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            synchronized (SolsatorSdk.class) {
                if (requestQueue == null) {
                    // Same locking pattern. This queue uses poolSize threads and a fresh
                    // HurlStack.
                    requestQueue = createPooledRequestQueue(null);
                }
            }
        }
        return requestQueue;
    }

    public static RequestQueue getDefaultRequestQueue() {
        if (defaultRequestQueue == null) {
            synchronized (SolsatorSdk.class) {
                if (defaultRequestQueue == null) {
                    // Same locking pattern, but with the fixed two-thread queue.
                    defaultRequestQueue = createRequestQueue(null);
                }
            }
        }
        return defaultRequestQueue;
    }

    /**
     * A new map is built on each call, so callers can add entries without affecting each other.
     * Connection: close asks the server to close the connection after each response.
     */
    public static Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);
        headers.put("Connection", "close");
        return headers;
    }

    public static boolean isServiceNormal() {
        // A missing service_status counts as 1, which is normal. The value 3 means suspended, and
        // any other value is neither.
        return PreferenceUtil.getInt("service_status", 1) == 1;
    }

    public static boolean isServiceSuspended() {
        return PreferenceUtil.getInt("service_status", 1) == 3;
    }

    public enum Environment2 {
        //正式服务器
        ONLINE,
        //预览服务器
        PREVIEW,
        //开发版版服务器
        DAILY
    }

    public static void resetInitialized() {
        // Lets the next init call run in full again. Fields already set keep their values until
        // that call overwrites them.
        initialized = false;
    }


}
