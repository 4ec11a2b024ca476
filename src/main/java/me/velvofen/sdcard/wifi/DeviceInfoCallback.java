package me.velvofen.sdcard.wifi;

/**
 * Shows the connect tips, closes the loading dialog, and supplies the typed password and the
 * chosen SSID.
 */
public interface DeviceInfoCallback {

    void setTips(String title,String subtitle);
    void hideLoading();
    String getPassword();
    String getSsid();
}
