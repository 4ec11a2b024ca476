/*
 * Lists Wi-Fi scan results, one row per ScanResult, showing its SSID and a security label derived
 * from its capabilities string, with the dropdown icon always hidden. Count and rows come straight
 * from the list passed to the constructor.
 */
package me.velvofen.sdcard.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import me.velvofen.R;
import me.velvofen.widget.view.ViewFinder;

public class WifiScanAdapter extends BaseAdapter {

    List<ScanResult> results;
    Context context;

    private final LayoutInflater inflater;

    public WifiScanAdapter(Context context, List<ScanResult> results) {
        this.results = results;
        this.context = context;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int i) {
        return results.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = inflater.inflate(R.layout.scan_list_item, null);
        }

        TextView tv_titleText = ViewFinder.findView(view, R.id.tv_titleText);
        TextView tv_securityText = ViewFinder.findView(view, R.id.tv_securityText);
        ImageView iv_dropdown = ViewFinder.findView(view, R.id.iv_dropdown);

        ScanResult result = results.get(i);

        tv_titleText.setText(result.SSID);
        iv_dropdown.setVisibility(View.GONE);

        String security = "Unsecured";
        // WPA2 is tested before WPA because any string containing WPA2 also contains WPA. For
        // example, [WPA2-PSK-CCMP][ESS] gives Secured with WPA2, and a string with none of the
        // three markers stays Unsecured.
        if (result.capabilities.contains("WPA2"))
            security = "Secured with WPA2";
        else if (result.capabilities.contains("WPA"))
            security = "Secured with WPA";
        else if (result.capabilities.contains("WEP"))
            security = "Secured with WEP";
        tv_securityText.setText(security);

        return view;
    }
}
