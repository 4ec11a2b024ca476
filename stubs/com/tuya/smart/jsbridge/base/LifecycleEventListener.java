// Stand-in for the Tuya hybrid container's host lifecycle listener, which is not served: only the members this
// tree calls.
package com.tuya.smart.jsbridge.base;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostStop();

    void onHostDestroy();
}
