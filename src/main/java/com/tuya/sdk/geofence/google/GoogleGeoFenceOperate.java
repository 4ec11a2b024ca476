/*
 * Registers and removes Google Play geofences, and keeps a local record of registered fence ids
 * through BaseTuyaGeoFence. Server fences are converted by parsing their JSON extra info into a
 * LocationInfo, then added with a transition type taken from their expression. An add first checks
 * fine-location permission and the local record, then removes any fence with the same id and
 * registers the new one from both removal callbacks. One geofencing client and one broadcast
 * PendingIntent aimed at GeoFenceReceiver are created lazily and reused by every add and remove.
 * The class is a double-checked singleton bound to the application context.
 */
package com.tuya.sdk.geofence.google;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.tuya.sdk.geofence.BaseTuyaGeoFence;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.home.sdk.bean.scene.ConditionExtraInfoBean;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.ITuyaGeoFenceOperate;
import com.tuya.smart.sdk.api.OnTuyaGeoFenceStatusListener;
import com.tuya.smart.sdk.bean.LocationInfo;
import com.tuya.smart.sdk.bean.TuyaGeoFence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleGeoFenceOperate extends BaseTuyaGeoFence implements ITuyaGeoFenceOperate {


    private static final String TAG = GoogleGeoFenceOperate.class.getSimpleName();
    /**
     * Created lazily by whichever add or remove call runs first.
     */
    private GeofencingClient mGeoFencingClient;
    /**
     * Cached so that every add and removeAllGeoFence use the same PendingIntent, and
     * removeAllGeoFence removes fences by this intent.
     */
    private PendingIntent mGeoFencePendingIntent;
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile GoogleGeoFenceOperate mGoogleGeoFence;
    private Context mContext;

    private GoogleGeoFenceOperate() {
        mContext = TuyaSdk.getApplication();
    }

    public static ITuyaGeoFenceOperate getInstance() {
        if (mGoogleGeoFence == null) {
            synchronized (GoogleGeoFenceOperate.class) {
                if (mGoogleGeoFence == null) mGoogleGeoFence = new GoogleGeoFenceOperate();
            }
        }
        return mGoogleGeoFence;
    }

    @Override
    public void addAllGeoFence(List<TuyaGeoFence> geoFences) {
        // Each fence is added on its own, and fences lacking an id, a centre or coordinates are
        // skipped without any callback.
        for (TuyaGeoFence geoFence : geoFences) {
            addGeoFence(geoFence);
        }
    }

    @Override
    public void addGeoFence(int type, final LocationInfo info, final OnTuyaGeoFenceStatusListener listener) {
        // The whole body is wrapped so that any exception, including one thrown while building the
        // Geofence, reaches the listener as onFail. A Throwable that is not an Exception is
        // wrapped in one first.
        try {
            final Geofence geofence = new Geofence.Builder()
                    // 设置围栏的id
                    .setRequestId(info.getGeoFenceId())
                    // 设置围栏的纬度，经度，已经半径
                    .setCircularRegion(info.getLat(), info.getLng(), info.getGeoFenceRadius())
                    // 设置围栏过期的时间
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                    // 设置监听触发条件
                    .setTransitionTypes(type)
                    .build();
            // When permission is denied the listener is told of failure. When an id is already in
            // the local record, this returns without calling the listener.
            if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                L.d(TAG, Manifest.permission.ACCESS_FINE_LOCATION + " is denied");
                if (listener != null) listener.onFail(new Exception("ACCESS_FINE_LOCATION is false"));
                return;
            }
            if (isExistGeoFenceByLocal(info.getGeoFenceId())) {
                L.d(TAG, info.getGeoFenceId() + " is already register");
                return;
            }
            // The id is not in the local record, but Google may still hold a fence with it.
            // Removing first and adding in both callbacks means the add happens whether or not the
            // removal succeeds.
            removeGeoFence(info.getGeoFenceId(), new OnTuyaGeoFenceStatusListener() {
                @Override
                public void onFail(Exception e) {
                    addGeoFence(geofence, info, listener);
                }

                @Override
                public void onSuccess() {
                    addGeoFence(geofence, info, listener);
                }
            });
        } catch (Throwable e) {
            if (listener != null) listener.onFail(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    @Override
    public void removeAllGeoFence(final OnTuyaGeoFenceStatusListener listener) {
        try {
            if (mGeoFencingClient == null) {
                mGeoFencingClient = LocationServices.getGeofencingClient(mContext);
            }
            // Removing by PendingIntent drops every fence this class registered, because all adds
            // use the same intent. If the removal fails, the local record is left unchanged.
            mGeoFencingClient.removeGeofences(getGeoFencePendingIntent())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (listener != null) listener.onFail(e);
                            L.d(TAG, "geofence remove all fail " + e.toString());
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The local record is cleared before the listener runs, so a
                            // listener that adds fences again registers them.
                            clearLocalGeoFenceIds();
                            if (listener != null) listener.onSuccess();
                            L.d(TAG, "geofence remove all success");
                        }
                    });
        } catch (Throwable e) {
            if (listener != null) listener.onFail(e instanceof Exception ? (Exception) e : new Exception(e));
        }

    }

    @Override
    public void removeGeoFence(final String geoFenceId, final OnTuyaGeoFenceStatusListener listener) {
        try {
            if (mGeoFencingClient == null) {
                mGeoFencingClient = LocationServices.getGeofencingClient(mContext);
            }
            List<String> geoFenceIds = new ArrayList<>();
            geoFenceIds.add(geoFenceId);
            // The local record is updated only on success. After a failed removal the id still
            // counts as registered, so a later addGeoFence for it returns early.
            mGeoFencingClient.removeGeofences(geoFenceIds)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            if (listener != null) listener.onFail(e);
                            L.d(TAG, geoFenceId + " geofence remove fail" + e.toString());
                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            removeGeoFenceByLocal(geoFenceId);
                            if (listener != null) listener.onSuccess();
                            L.d(TAG, geoFenceId + " geofence remove success");
                        }
                    });
        } catch (Throwable e) {
            if (listener != null) listener.onFail(e instanceof Exception ? (Exception) e : new Exception(e));
        }
    }

    /**
     * Converts a server fence into a LocationInfo, returning silently when the id, extra info,
     * centre, latitude or longitude is missing. For example, extra info with center {latitude:
     * 30.2, longitude: 120.1} and radius 100 yields a 100 m circle at that point.
     */
    private void addGeoFence(TuyaGeoFence bean) {
        if (bean.getFenceId() == null) return;
        final LocationInfo info = new LocationInfo();
        info.setGeoFenceId(bean.getFenceId());
        ConditionExtraInfoBean extra = JSON.parseObject(bean.getExtraInfo(), ConditionExtraInfoBean.class);
        if (extra == null) return;
        Map<String, Double> center = extra.getCenter();
        if (center == null) return;
        Double lat = center.get("latitude");
        Double lon = center.get("longitude");
        if (lat == null || lon == null) return;
        info.setLat(lat);
        info.setLng(lon);
        info.setGeoFenceRadius(extra.getRadius());
        // Any expression containing "enter" produces an enter fence, and every other expression,
        // such as "exit", produces an exit fence.
        final int type = bean.getExpr().contains("enter") ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
        addGeoFence(type, info, new OnTuyaGeoFenceStatusListener() {
            @Override
            public void onSuccess() {
                L.d(TAG, info.getGeoFenceId() + (type == Geofence.GEOFENCE_TRANSITION_ENTER ? " enter" : " exit") + " add GeoFence success");
            }

            @Override
            public void onFail(Exception e) {
                L.d(TAG, info.getGeoFenceId() + (type == Geofence.GEOFENCE_TRANSITION_ENTER ? " enter" : " exit") + " add GeoFence Fail");
            }
        });
    }

    /**
     * Performs the actual registration. Permission is checked again here because this runs later,
     * from a removal callback, and a failed check goes to the listener. The id enters the local
     * record only after Google confirms the add, and before the listener is told of success.
     */
    private void addGeoFence(final Geofence geofence, final LocationInfo info, final OnTuyaGeoFenceStatusListener listener) {
        if (mGeoFencingClient == null) {
            mGeoFencingClient = LocationServices.getGeofencingClient(mContext);
        }
        if (ActivityCompat.checkSelfPermission(TuyaSdk.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) listener.onFail(new Exception("ACCESS_FINE_LOCATION is false"));
            return;
        }
        mGeoFencingClient.addGeofences(getGeoFencingRequest(geofence), getGeoFencePendingIntent())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        L.d(TAG, info.getGeoFenceId() + " geofence add success");
                        addGeoFenceByLocal(info.getGeoFenceId());
                        if (listener != null) listener.onSuccess();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        L.d(TAG, info.getGeoFenceId() + " geofence add fail " + e.toString());
                        if (listener != null) listener.onFail(e);
                    }
                });
    }

    private GeofencingRequest getGeoFencingRequest(Geofence geofence) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes Google fire an enter transition at once if the device is
        // already inside the fence when it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofence(geofence);
        return builder.build();
    }

    private PendingIntent getGeoFencePendingIntent() {
        if (mGeoFencePendingIntent != null) {
            return mGeoFencePendingIntent;
        }
        Intent intent = new Intent(mContext, GeoFenceReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives one intent for all fences, so every
        // transition broadcast arrives at GeoFenceReceiver.
        mGeoFencePendingIntent = PendingIntent.getBroadcast(mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return mGeoFencePendingIntent;
    }

}
