/*
 * Sends HTTP GET requests to a device and turns its XML replies into DeviceConfig, FolderEntry and
 * FileEntry objects. getInstance creates one client and one static HttpFetcher that performs every
 * request. detectConnection probes for the "/client" paths (direct mode) and then "/pdclient.cgi"
 * (pdclient mode), and the flags it sets choose the URL form in listFolders, searchFiles, login,
 * fetchConfig and fetchMac. Each reply is parsed with a namespace-aware SAX parser and one of this
 * package's handlers. getHttpClient hands out a shared HttpClient under lock, counting users and
 * rebuilding it when marked stale.
 */
package com.b.xml;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.b.wifi.HttpFetcher;

public class DeviceClient {
	public static String clientId = "LZ1001MEAK:1.0.0:2013-1-5:00";
	// The card's host[:port]; the system property points the client at a stand-in.
	public static String deviceAddress = System.getProperty("velvofen.card.address", "192.168.4.1");
	
	private static volatile DeviceClient instance;
	private static volatile HttpFetcher requestHelper;
	private String scheme="http://";
	
	/**
	 * Set by detectConnection; together with pdclientMode and pdclientAllowed it picks the URL
	 * form through the same test that getConnectionMode uses.
	 */
	boolean directMode= false;
	boolean pdclientMode= false;
	boolean pdclientAllowed = true;
	/**
	 * Passed to FileListHandler as its UTF-8 flag by parseFileList; the direct probe clears it on
	 * any reply, and probePdclient sets it from the version the reply reports.
	 */
	boolean pandoraEnabled = true;
	/**
	 * Static and cleared by each detection probe; once it is false, fetchMac returns cachedMac
	 * without a request whenever cachedMac is not null.
	 */
	public static boolean macUnknown = true;

	private HttpClient httpClient;
	/**
	 * Starts true, and getHttpClient clears it only after shutting down an existing client, so it
	 * stays set when the very first client is created.
	 */
	public static boolean connectionStale = true;
	public static int connectionUsers = 0;
	/**
	 * Zero-length array used as the monitor that guards the client fields in getHttpClient.
	 */
	public final byte[] lock = new byte[0];

	public static String cachedMac = null;

	/**
	 * Compared with the upper-cased end of a file name in isImageFile.
	 */
	private String[] imageExtensions = {"RAW","CRW","DCR","MRW","ORF","RAF","X3F","NEF","KDC",
			"PTX","PEF","CR2","TIF","MOS","K25","MEF",
			"MPO","SRF","SR2","DNG","ARW","RW2","BAY","DCS","DRF","NRW","RWL","SRW","3FR"
			,"PNG", "TIFF", "BMP"};
	private String[] videoExtensions = {"AVI", "MOV", "MP4", "MPG", "MTS", "ASF", "3GP"};

	private Context context;
	
	private DeviceClient(Context context) {
		this.context = context;
	}
	
	/**
	 * The method is synchronized and also locks the class, so only the first call creates the
	 * client and its HttpFetcher; the context passed on later calls is ignored.
	 */
	public static synchronized DeviceClient getInstance(Context context) {
		if(instance == null) {
			synchronized(DeviceClient.class) {
				if(instance == null) {
					instance = new DeviceClient(context);
					requestHelper = new HttpFetcher(instance);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Appends the current epoch milliseconds, so each direct-mode URL is distinct.
	 */
	private String timeQuery() {
		long tm = new Date().getTime();
		return "&time=" + String.valueOf(tm);
	}
	
	/**
	 * 7 gives "07", while 12 stays "12".
	 */
	private String padTwoDigits(int num) {
		String numStr = String.valueOf(num);
		if(num < 10) {
			return "0" + numStr;
		}
		return numStr;
	}
	

	public Context getContext() {
		return context;
	}
	
	
	public static final int MODE_DIRECT = 0;
	public static final int MODE_UNKNOWN = -1;
	public static final int MODE_PDCLIENT = 1;

	/**
	 * Direct wins whenever pdclient is not allowed; otherwise the result is MODE_UNKNOWN until
	 * detectConnection has found pdclient. FileListHandler calls this to decide whether to
	 * re-decode text.
	 */
	public int getConnectionMode() {
		if(!pdclientAllowed || directMode) {
			return MODE_DIRECT;
		} else {
			if(pdclientMode) {
				return MODE_PDCLIENT;
			} else {
				return MODE_UNKNOWN;
			}
		}
	}
	
	// formats a DOS date/time value (date in the high 16 bits)
	public String formatDosTime(long dosTime) {
		// Date: year minus 1980 in bits 9-15, month in 5-8, day in 0-4; time: hour in 11-15,
		// minute in 5-10, seconds divided by two in 0-4. Example time 0x6C8A gives hour 13, minute
		// 36 and 0x0A*2 = 20 seconds, printed as "13:36:20" after the date and two spaces.
		int date = (int)((dosTime >> 16) & 0xffff);		
		int time = (int)(dosTime & 0xffff);
		
		int year = ((date & 0xfe00) >> 9) + 1980;
		int month = (date & 0x01e0) >> 5;

		int day = date & 0x001f;
		
		int hour = (time & 0xf800) >> 11;
		int min = (time & 0x07e0) >> 5;
		int sec = (time & 0x001f) * 2;
		
		StringBuilder sb = new StringBuilder();
		sb.append(year);
		sb.append(":");
		sb.append(padTwoDigits(month));
		sb.append(":");
		sb.append(padTwoDigits(day));
		sb.append("  ");
		sb.append(padTwoDigits(hour));
		sb.append(":");
		sb.append(padTwoDigits(min));
		sb.append(":");
		sb.append(padTwoDigits(sec));
		return sb.toString();		
	}
	
	/**
	 * Only direct mode adds the time parameter. If neither mode is set while pdclient is allowed,
	 * no URL is built and an empty string goes to httpGet.
	 */
	public List<FolderEntry> listFolders(int fileType) {
		StringBuffer cmdSt= new StringBuffer();
		if(!pdclientAllowed || directMode) {
			cmdSt.append(scheme);
			cmdSt.append(deviceAddress);
			cmdSt.append("/client?command=GetFolders&FolderType=");
			cmdSt.append(fileType);
			cmdSt.append(this.timeQuery());
		} else {
			if(pdclientMode) {
				cmdSt.append(scheme);
				cmdSt.append(deviceAddress);
				cmdSt.append("/pdclient.cgi?command=GetFolders&FolderType=");
				cmdSt.append(fileType);
			}
		}

		String xml = requestHelper.httpGet(cmdSt.toString(),false);
		cmdSt.delete(0, cmdSt.length());
		
		List<FolderEntry> folders = new ArrayList<FolderEntry>();
		// An empty list, not null, stands for no reply here, unlike searchFiles.
		if(xml == null) {
			return folders;
		}
		
		System.out.println(xml);
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers match localName, which Android's parser fills by default and the JVM's only
		// when namespace aware.
		spf.setNamespaceAware(true);
		// A parse error is only printed, so the folders added before it are still returned.
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			FolderListHandler handler = new FolderListHandler(folders);
			xr.setContentHandler(handler);
			
			ByteArrayInputStream xmlIs = new ByteArrayInputStream(xml.getBytes());
			InputSource input = new InputSource(xmlIs);
			xr.parse(input);
		} catch(Exception e) {
			String msg = e.getMessage();
			System.out.println(msg);
		}
		
		return folders;
	}
	
	/**
	 * The two modes use different parameter names (fileType/ctime against filetype/filetime), and
	 * true is passed as httpGet's second argument only in pdclient mode.
	 */
	public List<FileEntry> searchFiles(int fileType, long lastquery, String matchstr) {
		StringBuffer cmdSt= new StringBuffer();
		boolean useUtf8 = false;
		if(!pdclientAllowed || directMode) {
			cmdSt.append(scheme);
			cmdSt.append(deviceAddress);
			cmdSt.append("/client?command=Getallfiles&fileType=");
			cmdSt.append(fileType);
			cmdSt.append("&ctime=");
			cmdSt.append(lastquery);
		} else {
			if(pdclientMode) {
				cmdSt.append(scheme);
				cmdSt.append(deviceAddress);
				cmdSt.append("/pdclient.cgi?command=Getallfiles&filetype=");
				cmdSt.append(fileType);
				cmdSt.append( "&filetime=" );
				cmdSt.append(lastquery);
				useUtf8 = true;
			}
		}
		
		// The filter is sent only when it has two or more characters, so "" and one-character
		// strings list everything.
		if(matchstr != null && matchstr.length() > 1) {
			cmdSt.append("&filename=");
			cmdSt.append(encodeUrlParam(matchstr));
		}

		// The time suffix follows the filter and is added in direct mode only.
		if(!pdclientAllowed || directMode) {
			cmdSt.append(this.timeQuery());
		}
		
		String xml = requestHelper.httpGet(cmdSt.toString(),useUtf8);
		cmdSt.delete(0, cmdSt.length());
		
		if(xml == null) {
			return null;
		}
		
		return parseFileList(xml);
	}
	
	
	/**
	 * A plain suffix test without case: "photo.nef" matches "NEF", and so does any name ending in
	 * "png" even without a dot.
	 */
	public boolean isImageFile(String name) {
		if(name == null) {
			return false;
		}
		for(int i = 0; i < imageExtensions.length; i++) {
			if(name.toUpperCase().endsWith(imageExtensions[i])) {
				return true;
			}
		}
		return false;
	}
	
	
	//发送配置请求
	//http://192.168.4.1/config?client=1&ssid=source&pass=123456&channel=1&auth=1
	public boolean configureDevice(String ssid, String pass, int channel, String auth) {
		// Always uses the direct "/config" path whatever the mode. Any reply triggers a second
		// "/config?reset=1" request whose reply is not examined, and the method returns true; no
		// reply returns false. The one-argument URLEncoder.encode uses the platform default
		// charset.
		StringBuffer cmd = new StringBuffer();
		cmd.append(scheme);
		cmd.append(deviceAddress);
		cmd.append("/config?client=1&ssid=");
		cmd.append(URLEncoder.encode(ssid));
		cmd.append("&pass=");
		cmd.append(URLEncoder.encode(pass));
		cmd.append("&channel=");
		cmd.append(channel);
		cmd.append("&auth=");
		cmd.append(URLEncoder.encode(auth));
		cmd.append(timeQuery());

		String cmdSt = cmd.toString();
		String xml = requestHelper.httpGet(cmdSt, false);
		cmd.delete(0, cmd.length());

		if(xml != null) {
			StringBuffer resetCmd = new StringBuffer();
			resetCmd.append(scheme);
			resetCmd.append(deviceAddress);
			resetCmd.append("/config?reset=1");
			String resetSt = resetCmd.toString();
			requestHelper.httpGet(resetSt, false);
			resetCmd.delete(0, resetCmd.length());
			return true;
		}

		return false;
	}

	/**
	 * Returns 0 for clientLogin 1, -1 for no reply or for clientLogin -1 or 0, and -2 for any
	 * other reply. Direct mode encodes the password with URLEncoder, pdclient mode with
	 * encodeUrlParam.
	 */
	public int login(String passwd) {
		StringBuffer cmd= new StringBuffer();
		cmd.delete(0, cmd.length());
		if(!pdclientAllowed || directMode) {
			cmd.append(scheme);
			cmd.append(deviceAddress);
			cmd.append("/publicdir/sendurl?client=1&password=");
			cmd.append(URLEncoder.encode( passwd));
			cmd.append(this.timeQuery());
		} else {
			if(pdclientMode) {
				cmd.append(scheme);
				cmd.append(deviceAddress);
				cmd.append("/pdclient.cgi?command=Login&password=");
				cmd.append(encodeUrlParam(passwd));
			}
		}
		String xml = requestHelper.httpGet(cmd.toString(), false);

		if(xml == null) {
			return -1;
		}
		
		// Both sides are lower-cased, so the tag's case does not matter, and the substring test
		// ignores whatever markup surrounds it.
		if(xml.toString().toLowerCase().indexOf("<clientLogin>1</clientLogin>".toLowerCase()) >= 0) {
			return 0;
		}
		
		if(xml.toString().toLowerCase().indexOf("<clientLogin>-1</clientLogin>".toLowerCase()) >= 0) {
			return -1;
		}
		
		if(xml.toString().toLowerCase().indexOf("<clientLogin>0</clientLogin>".toLowerCase()) >= 0) {
			return -1;
		}
		
		return -2;
	}
	
	/**
	 * Time 0 and an empty filter, which searchFiles does not send.
	 */
	public List<FileEntry> listFilesByType(int fileType) {	
		return searchFiles(fileType, 0, "");
	}

	// shared client; while it is stale it is only replaced once nobody uses it
	public HttpClient getHttpClient(){

		// Returns null while the client is stale and still in use, so callers must handle null.
		// When stale and unused, the old client's manager is shut down before a new one is built
		// with a 3 s connect timeout and a 60 s read timeout. Every non-null return increments
		// connectionUsers, and this method never decrements it.
		synchronized(lock) {
			if(connectionStale) {
				if(connectionUsers != 0) {
					return null;
				} else {
					if(httpClient != null && httpClient.getConnectionManager() != null ) {
						httpClient.getConnectionManager().shutdown();
						httpClient = null;
						connectionStale = false;
					}
				}
			}

			// get current client, else make one
			if(this.httpClient == null) {
				BasicHttpParams hctpParams = new BasicHttpParams();

				HttpProtocolParams.setVersion(hctpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(hctpParams, "UTF-8");
				HttpProtocolParams.setUseExpectContinue(hctpParams, true);

				HttpConnectionParams.setConnectionTimeout(hctpParams, 3000);
				HttpConnectionParams.setSoTimeout(hctpParams, 60000);

				httpClient = new DefaultHttpClient(hctpParams);
			}

			connectionUsers++;
			return httpClient;
		}
	}
	
	/**
	 * No reply gives null; a parse error still returns the config with the fields set before the
	 * error.
	 */
	public DeviceConfig fetchConfig() {
		StringBuffer cmd= new StringBuffer();
		if(!pdclientAllowed || directMode) {
			cmd.append(scheme);
			cmd.append(deviceAddress);
			cmd.append("/config?client=1");
		} else {
			if(pdclientMode) {
				cmd.append(scheme);
				cmd.append(deviceAddress);
				cmd.append("/pdclient.cgi?command=gconfig");
			}
		}
		String xml = requestHelper.httpGet(cmd.toString(), false);
		cmd.delete(0, cmd.length());
		
		if(xml == null) {
			return null;
		}
		
		DeviceConfig config = new DeviceConfig();
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			ConfigHandler handler = new ConfigHandler(config);
			xr.setContentHandler(handler);
			
			ByteArrayInputStream xmlIs = new ByteArrayInputStream(xml.getBytes());
			InputSource input = new InputSource(xmlIs);
			xr.parse(input);
		} catch(Exception e) {
			String message = e.getMessage();
			System.out.println(message);
		}
		
		return config;
	}

	/**
	 * Unlike the other parsers here, any parse error returns null and discards the entries already
	 * read. A StringReader parses the text directly, with no byte conversion. The handler gets the
	 * static instance for its mode check.
	 */
	public List<FileEntry> parseFileList(String xml) {
		List<FileEntry> files = new ArrayList<FileEntry>();
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			FileListHandler handler = new FileListHandler(files, instance, pandoraEnabled);
			xr.setContentHandler(handler);
			
			xr.parse(new InputSource(new StringReader(xml)));
		} catch(Exception e) {
			System.out.println(e.getMessage());
			return null;
		}

		return files;
	}

	public String fetchMac() {
		// once detection has run, reuse the cached mac
		if(!macUnknown && cachedMac != null) {
			return cachedMac;
		}
		
		StringBuffer cmd= new StringBuffer();
		cmd.delete(0, cmd.length());
		if(!pdclientAllowed || directMode) {
			cmd.append(scheme);
			cmd.append(deviceAddress);
			cmd.append("/client?command=devicemac");
		} else {
			if(pdclientMode) {
				cmd.append(scheme);
				cmd.append(deviceAddress);
				cmd.append("/pdclient.cgi?command=devicemac");
			}
		}
		String xml = requestHelper.httpGet(cmd.toString(), false);
		cmd.delete(0, cmd.length());
		
		if(xml == null) {
			return null;
		}
		
		DeviceConfig config = new DeviceConfig();
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();

			ConfigHandler handler = new ConfigHandler(config);
			xr.setContentHandler(handler);
			
			ByteArrayInputStream xmlIs = new ByteArrayInputStream(xml.getBytes());
			InputSource input = new InputSource(xmlIs);
			xr.parse(input);
		} catch(Exception e) {
			String message = e.getMessage();
			System.out.println(message);
		}
		
		// Cached even when null, for example when the reply has no mac element; that null is
		// returned, and with a null cache the next call makes a new request.
		cachedMac = config.getMac();
		return cachedMac;
	}
	
	//"%"  => %25
	//" " => %20
	//  "+"    => %2B
	// "#" => %23
	// "&" => %26
	// "=" => %3D
	//"^" => %5E
	public String encodeUrlParam(String param) {
		// "%" must be replaced first, or the "%" in later replacements would be escaped again: "a
		// b%" becomes "a b%25", then "a%20b%25".
		String result  = param;
		
		result = result.replace("%", "%25");
		result = result.replace(" ", "%20");
		result = result.replace("+", "%2B");
		result = result.replace("#", "%23");
		result = result.replace("&", "%26");
		result = result.replace("=", "%3D");
		result = result.replace("^", "%5E");
		
		return result;
	}
	
	//detect direct mode / pdclient mode
	public boolean detectConnection() {
		// Skips probing only when detection already ran and found a mode. Any reply to the direct
		// probe clears pandoraEnabled, and a reply containing "mac" selects direct mode; otherwise
		// the pdclient probe runs unless it is disallowed. When both fail, neither mode is set, so
		// the next call probes again.
		if( !macUnknown && ( directMode || pdclientMode )) {
			return true;
		}
		
		//check direct mode
		StringBuffer cmd= new StringBuffer();
		cmd.append(scheme);
		cmd.append(deviceAddress);
		cmd.append("/client?command=devicemac");

		String xml = requestHelper.httpGet(cmd.toString(), false);
		cmd.delete(0, cmd.length());
		macUnknown = false;
		if(xml != null) {
			pandoraEnabled = false;
			if(xml.indexOf("mac") >= 0) {
				directMode = true;
				pdclientMode = false;
				return true;
			}
		}
		directMode = false;
		
		if(!pdclientAllowed) {
			return false;
		}
		
		//check pdclient mode
		if(probePdclient()) {
			pdclientMode = true;
			directMode = false;
			return true;
		} else {
			pdclientMode = false;
			return false;
		}
	}

	//check for pdclient
	public boolean probePdclient() {
		// Any reply that parses counts as pdclient and returns true, with pandoraEnabled set when
		// the handler's dataVersion is positive; no reply, or a reply that fails to parse, returns
		// false.
		StringBuffer cmd= new StringBuffer();
		cmd.append(scheme);
		cmd.append(deviceAddress);
		cmd.append("/pdclient.cgi");

		String xml = requestHelper.httpGet(cmd.toString(), false);
		cmd.delete(0, cmd.length());
		macUnknown = false;
		if(xml != null) {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);

			try {
				XmlVersionParser handler =new XmlVersionParser();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(handler);

				ByteArrayInputStream xmlIs = new ByteArrayInputStream(xml.getBytes());
				InputSource input = new InputSource(xmlIs);
				xr.parse(input);
				if(handler.dataVersion > 0) {
					pandoraEnabled = true;
				} else {
					pandoraEnabled = false;
				}
			} catch(Exception e) {
				System.out.println(e.getMessage());
				pandoraEnabled = false;
				return false;
			}
			if(xml.toLowerCase().indexOf("pandora") >= 0) {
				return true;
			}
			return true;
		}
		
		return false;
	}

	public boolean isPandoraEnabled() {
		return this.pandoraEnabled;
	}
	
}
