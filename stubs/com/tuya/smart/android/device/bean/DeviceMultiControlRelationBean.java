// Stand-in for the Tuya SDK's DeviceMultiControlRelationBean, which is not served: this tree only passes it on.
package com.tuya.smart.android.device.bean;

public class DeviceMultiControlRelationBean {
}
