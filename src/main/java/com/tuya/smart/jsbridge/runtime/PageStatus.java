package com.tuya.smart.jsbridge.runtime;

/**
 * Where the hosted page is in its life: loading, shown or hidden.
 */
public enum PageStatus {
    ON_LOAD,
    ON_SHOW,
    ON_HIDE
}
