package me.velvofen.sdcard.wifi;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Receives wifi scan results and errors, and supplies the typed password.
 */
public interface WifiScanListener {

   void onResultFound(ScanResult result);
   void onError(String error);
   void onScanResults(List<ScanResult> list);
   String getPassword();
}
