package me.velvofen.sdcard.wifi;

/**
 * Stores and returns an SSID and password pair for a device.
 */
public interface DeviceInfoCallback {

    void setCredentials(String ssid,String password);
    void disconnect();
    String getPassword();
    String getSsid();
}
