// Stand-in for the Tuya SDK's DeviceDpInfoBean, which is not served: this tree only passes it on.
package com.tuya.smart.android.device.bean;

public class DeviceDpInfoBean {
}
