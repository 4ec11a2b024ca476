/*
 * Holds the runtime for one hybrid page as a context wrapper: the native and JS component
 * managers, the ContainerInstance, and sets of lifecycle and activity-result listeners. The host
 * Activity forwards its lifecycle and results here, and this class relays them to every registered
 * listener while tracking page status from ON_LOAD to ON_SHOW on resume and ON_HIDE on stop.
 * initWithContainerInstance has to run once the container is built; it subscribes the container to
 * lifecycle events, sets up its views, registers components and then starts loading. The Activity
 * and interceptors are held through weak references, so getters return null once they are gone.
 */
package com.tuya.smart.jsbridge.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.tuya.smart.jsbridge.base.ActivityEventListener;
import com.tuya.smart.jsbridge.base.ActivityLaunchInterceptor;
import com.tuya.smart.jsbridge.base.LifecycleEventListener;
import com.tuya.smart.jsbridge.base.PermissionAwareInterceptor;
import com.tuya.smart.jsbridge.base.component.INativeComponent;
import com.tuya.smart.jsbridge.base.component.JSComponent;
import com.tuya.smart.jsbridge.runtime.manager.JSComponentManager;
import com.tuya.smart.jsbridge.runtime.manager.NativeComponentManager;
import com.tuya.smart.jsbridge.runtime.register.JSComponentRegister;
import com.tuya.smart.jsbridge.runtime.register.NativeComponentRegister;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * HybridContext
 */
public class HybridContext extends ContextWrapper {

    /**
     * Copy-on-write sets let a listener add or remove listeners while events are being dispatched
     * without breaking the loop, and adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArraySet<>();

    /**
     * Stays ON_LOAD until the first onHostResume.
     */
    private PageStatus mPageStatus = PageStatus.ON_LOAD;

    private NativeComponentManager mNativeComponentManager;

    private JSComponentManager mJSComponentManager;

    private ContainerInstance mContainerInstance;

    private String mPageTag;

    private WeakReference<Activity> mCurrentActivity;

    private WeakReference<PermissionAwareInterceptor> mPermissionAwareInterceptor;

    private WeakReference<ActivityLaunchInterceptor> mActivityLaunchInterceptor;

    public HybridContext(Context base) {
        super(base);
        // Both managers get this context, so they share its container and activity.
        this.mNativeComponentManager = new NativeComponentManager(this);
        this.mJSComponentManager = new JSComponentManager(this);
    }

    /**
     * Native components are registered before JS ones; each call fills the managers from new
     * register instances.
     */
    private void registerComponent() {
        NativeComponentRegister nativeRegister = new NativeComponentRegister();
        JSComponentRegister jsRegister = new JSComponentRegister();
        for (INativeComponent nativeComponent : nativeRegister.getNativeComponent()) {
            mNativeComponentManager.registryComponent(nativeComponent);
        }
        for (JSComponent jsComponent : jsRegister.getJSComponents(this)) {
            mJSComponentManager.registerJSComponent(jsComponent);
        }
    }

    public void addActivityEventListeners(ActivityEventListener listener) {
        if (listener != null) {
            mActivityEventListeners.add(listener);
        }
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        if (listener != null) {
            mLifecycleEventListeners.add(listener);
        }
    }

    public ActivityLaunchInterceptor getActivityLaunchInterceptor() {
        if (mActivityLaunchInterceptor != null) {
            return mActivityLaunchInterceptor.get();
        }

        return null;
    }

    public NativeComponentManager getComponentManager() {
        return mNativeComponentManager;
    }

    public ContainerInstance getContainerInstance() {
        return mContainerInstance;
    }

    public Activity getCurrentActivity() {
        if (mCurrentActivity != null) {
            return mCurrentActivity.get();
        }
        return null;
    }

    public JSComponentManager getJSComponentManager() {
        return mJSComponentManager;
    }

    public PageStatus getPageStatus() {
        return mPageStatus;
    }

    public String getPageTag() {
        return mPageTag;
    }

    public PermissionAwareInterceptor getPermissionAwareInterceptor() {
        if (mPermissionAwareInterceptor != null) {
            return mPermissionAwareInterceptor.get();
        }

        return null;
    }

    public void initWithContainerInstance(ContainerInstance containerInstance) {
        this.mContainerInstance = containerInstance;
        // Subscribed first, so the web view follows host pause, resume and destroy from here on.
        addLifecycleEventListener(mContainerInstance);
        mContainerInstance.setupViews();
        // Components are registered before loadContent so the managers are filled when loading
        // starts.
        registerComponent();
        mContainerInstance.loadContent(this);
    }

    /**
     * The activity argument is not passed on; listeners receive only the request code, result code
     * and data.
     */
    public void onHostActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onHostCreate(Activity activity) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostDestroy();
        }

        // Cleared after the listeners run, so they can still reach the Activity while handling
        // destroy.
        mCurrentActivity = null;
    }

    public void onHostPause(Activity activity) {
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostPause();
        }
    }

    public void onHostResume(Activity activity) {
        // Refreshed on each resume, so a recreated Activity replaces the one from onHostCreate.
        mCurrentActivity = new WeakReference<>(activity);
        mPageStatus = PageStatus.ON_SHOW;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostResume();
        }
    }

    public void onHostStop(Activity activity) {
        mPageStatus = PageStatus.ON_HIDE;
        for (LifecycleEventListener listener : mLifecycleEventListeners) {
            listener.onHostStop();
        }
    }

    public void removeActivityEventListeners(ActivityEventListener listener) {
        if (listener != null) {
            mActivityEventListeners.remove(listener);
        }
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        if (listener != null) {
            mLifecycleEventListeners.remove(listener);
        }
    }

    /**
     * Drops the action silently when no Activity is held, it was collected, or it is finishing.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(action);
        }
    }

    public void setActivityLaunchInterceptor(ActivityLaunchInterceptor interceptor) {
        // Held weakly, so the interceptor must be kept alive elsewhere or
        // getActivityLaunchInterceptor returns null.
        mActivityLaunchInterceptor = new WeakReference<>(interceptor);
    }

    public void setPageTag(String tag) {
        mPageTag = tag;
    }

    public void setPermissionAwareInterceptor(PermissionAwareInterceptor interceptor) {
        mPermissionAwareInterceptor = new WeakReference<>(interceptor);
    }


}
