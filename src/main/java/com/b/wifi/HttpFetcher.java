/*
 * Fetches a URL by HTTP GET only while Wi-Fi is joined to the device at
 * DeviceClient.deviceAddress. httpGet runs isConnectedToCard, takes the DeviceClient's HttpClient,
 * swaps the storage.example host for the device address and returns the body. It returns null on
 * failure or a non-200 reply, and "ok" for an empty body. Calls are serialised on lock, and a
 * request that reaches the try updates DeviceClient's static connectionUsers count and, on
 * exceptions, its connectionStale flag.
 */
package com.b.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.b.xml.DeviceClient;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

public class HttpFetcher {
	/**
	 * Zero-length array used only as a monitor; being public, other code can also hold it.
	 */
	public final byte[] lock = new byte[0];

	boolean failed = false;
	
	DeviceClient client;
	
	public HttpFetcher(DeviceClient client) {
		this.client = client;
	}

	private static String formatIpAddress(long ipInt) {
		int[] ipParts = { (int) ((ipInt >> 24) & 0xff),
				(int) ((ipInt >> 16) & 0xff), (int) ((ipInt >> 8) & 0xff),
				(int) (ipInt & 0xff) };

		return new StringBuffer().append(Integer.toString(ipParts[3])).append(".")
				.append(Integer.toString(ipParts[2])).append(".")
				.append(Integer.toString(ipParts[1])).append(".")
				.append(Integer.toString(ipParts[0])).toString();
	}

	/**
	 * Both strings follow regex rules: the dot in "storage.example" matches any character, and $
	 * or \ in the replacement are special. With no match, src itself is returned.
	 */
	public static String replacePattern(String pattern, String replacement,
			String src) {
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(src);

		if (m.find()) {
			return src.replaceAll(pattern, replacement);
		} else {
			return src;
		}
	}

	/**
	 * True only when Wi-Fi is connected, the supplicant answers a ping, and DHCP reports the same
	 * DNS and gateway address, which must equal DeviceClient.deviceAddress less any port.
	 */
	private static boolean isConnectedToCard(Context ctx, String url) {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = mConnectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		if (state == NetworkInfo.State.DISCONNECTED
				|| state == NetworkInfo.State.DISCONNECTING)
			return false;

		if (state == NetworkInfo.State.CONNECTING)
			return false;

		WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		wm.getConnectionInfo();

		if (wm.pingSupplicant()) {
			DhcpInfo dhcpInfo = wm.getDhcpInfo();

			if (dhcpInfo.dns1 == dhcpInfo.gateway
					&& DeviceClient.deviceAddress.split(":")[0]
							.equals(formatIpAddress(dhcpInfo.gateway))) {
				if (url.indexOf("storage.example") > 0) {
					url = replacePattern("storage.example",
							DeviceClient.deviceAddress, url);
				}
				return true;
			}
		}

		return false;
	}

	public String httpGet(String url, boolean isWebFile) {
		synchronized (this.lock) {
			// Make sure the card's wifi is connected
			if (!isConnectedToCard(client.getContext(), url)) {
				return null;
			}
			
			String result = null;

			HttpClient httpClient = client.getHttpClient();
			if (httpClient == null)
				return null;

			try {
				// Only a match after index 0 is rewritten, so a URL that starts with the host text
				// is left as is.
				if (url.indexOf("storage.example") > 0) {
					url = replacePattern("storage.example",
							DeviceClient.deviceAddress, url);
				}
				HttpUriRequest httpRequest = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());

					String encoding = "GB2312";

					// EntityUtils.toString falls back to ISO-8859-1 when the response names no
					// charset, so re-encoding with it recovers the raw bytes. Those bytes are then
					// decoded as GB2312, or as UTF-8 when getConnectionMode is nonzero and
					// isPandoraEnabled is true. Web files keep the first decoding.
					if (!isWebFile) {
						if (client.getConnectionMode() == 0
								|| !client.isPandoraEnabled())
							encoding = "GB2312";
						else
							encoding = "UTF-8";

						result = new String(result.getBytes("ISO-8859-1"),
								encoding);
					}

					// An empty successful body becomes "ok", so only failures return null.
					if (result == null || TextUtils.isEmpty(result)) {
						result = "ok";
					}
				} else if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
				DeviceClient.connectionStale = true;
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				DeviceClient.connectionStale = true;
				result = null;
			} catch (Exception e) {
				e.printStackTrace();
				DeviceClient.connectionStale = true;
				result = null;
			} finally {
				// Runs for every outcome of the try, then prunes pooled connections that have
				// expired.
				DeviceClient.connectionUsers--;
				httpClient.getConnectionManager().closeExpiredConnections();
			}

			return result;
		}
	}
}
