/*
 * Talks to a remote update service, appending service paths to one of four host roots chosen from
 * the test-mode and overseas flags. NemoFamily_Update sends an update check with the app's
 * package, version, build date and OS. It records the HTTP code, message and body in fields and
 * returns the status word before the @@ separator, keeping the part after it for getuUpdateURL.
 * The other builders only return URL strings without sending anything, and main runs one check
 * against the test overseas root and prints the results.
 */
package com.valvalio.nemogo.jam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NemoFamily_VasLib {
	private boolean isTestMode = false;
	private boolean isOverSea = false;
	public final static String HOST_ENDPOINT_STAGING = "https://pre-global.update-host.example";
	public final static String HOST_ENDPOINT_PRODUCTION = "https://global.update-host.example";
	public final static String HOST_ENDPOINT_CN_STAGING = "https://pre-local.update-host.example";
	public final static String HOST_ENDPOINT_CN_PRODUCTION = "https://local.update-host.example";
	public final static String mUPDATE = "update";
	public final static String mNEWEST = "newest";
	/**
	 * The code stays -1 and the message and body stay null until NemoFamily_Update gets a
	 * response; after that they hold the latest response, so checks on one instance overwrite each
	 * other's results.
	 */
	protected int HttpResponseCode = -1;
	protected String HttpResponseMessage = null;
	protected String HttpResponseBody = null;
	protected final int HTTP_SUCCESS = 200;
	protected final int HTTP_NOT_FUOND = 404;
	protected final int HTTP_BAD_REQUEST = 400;
	private String URL_Update = null;
	
	static final private String SERVER_ENDPOINT_MM_JSPSERVER = "/MM_JspServer";
	static final private String SERVER_ENDPOINT_NEMOFAMILY = "/NemoFamilyServer";
	static final private String API_ENDPOINT = "/api";
	
	static final private String SERVICE_ENDPOINT_UPDATE = "/checkUpdate";
	static final private String SERVICE_ENDPOINT_GetLastAPK = "/getLastApk";
	
	private static final String TAG_NemoProduction_VasLib = "NemoProduction_VasLib";
	

	
	public NemoFamily_VasLib() {
		// 取預設值
		// 線上版+大陸
		
	}
	
	public NemoFamily_VasLib(boolean isOverSea) {
		// 取預設值
		this.isOverSea = isOverSea;
	}

	public NemoFamily_VasLib(boolean isTestMode, boolean isOverSea) {
		// 取得指定值
		this.isTestMode = isTestMode;
		this.isOverSea = isOverSea;

	}

	/**
	 * Compares the returned word case-insensitively with mUPDATE and mNEWEST and prints any other
	 * word as an error; the IOException thrown for a non-200 response lands in the catch.
	 */
	public static void main(String[] Args) {
		try {

			String mPackageName = "testpackage";
			String mVersionName = "1.0.0";
			String mVersionCode = "100";
			String mBuild_date = "2000.01.01";
			String mAndroidOS = "15";
			NemoFamily_VasLib mNemoFamily_VasLib = new NemoFamily_VasLib(true,true);
			String testRespunseResult = mNemoFamily_VasLib
					.NemoFamily_Update(mPackageName, mVersionName, mVersionCode,
							mBuild_date, mAndroidOS);
			System.out.println("------------------------------------------------------------------");
			System.out.println("getResponseCode: "+ mNemoFamily_VasLib.getHttpResponseCode() );
			System.out.println("getResponseMessage: "+ mNemoFamily_VasLib.getHttpResponseMessage() );
			System.out.println("getResponseBody: "+ mNemoFamily_VasLib.getHttpResponseBody() );
			System.out.println("------------------------------------------------------------------");
			System.out.println("------------------------------------------------------------------");
			System.out.println("testRespunseResult: "+ testRespunseResult );
			
			if (testRespunseResult.equalsIgnoreCase(mUPDATE)) {
				String testRespunseInfo = mNemoFamily_VasLib.getuUpdateURL();
				System.out.println("testRespunseInfo: "+ testRespunseInfo );	
				
			} else if (testRespunseResult.equalsIgnoreCase(mNEWEST)) {
				System.out.println("It's newest." );
			} else {
				System.out.println("something ERROR" );
			}
			System.out.println("------------------------------------------------------------------");
		} catch (IOException ioe) {
			System.out.println(ioe.toString());
			ioe.printStackTrace();
		}
	}

	public final String NemoFamily_Update(String PackageName,
			String VersionName, String VersionCode, String Build_date,
			String AndroidOS) throws IOException {
		String mURL = generateHostURL() + SERVER_ENDPOINT_NEMOFAMILY
				+ API_ENDPOINT + SERVICE_ENDPOINT_UPDATE;
		System.out.println("HTTP URL: " + mURL);

		// Each query value is URL-encoded as UTF-8, so a space in a version name becomes +; the
		// line printed next shows the values unencoded.
		URL mURL_Encode = new URL(mURL + "?pn=" + URLEncoder.encode(PackageName, "UTF-8")
				+ "&vn=" + URLEncoder.encode(VersionName, "UTF-8")
				+ "&vc=" + URLEncoder.encode(VersionCode, "UTF-8")
				+ "&vd=" + URLEncoder.encode(Build_date, "UTF-8")
				+ "&os=" + URLEncoder.encode(AndroidOS, "UTF-8"));
		System.out.println("Dev:NemoFamily_Update: = " + mURL + "?pn=" + PackageName
				+ "&vn=" + VersionName + "&vc=" + VersionCode + "&vd="
				+ Build_date + "&os=" + AndroidOS);
		HttpURLConnection connection = (HttpURLConnection) mURL_Encode
				.openConnection();
		// 设置方法为POST
		connection.setRequestMethod("POST");

		// 设置通用的请求属性
		connection.setRequestProperty("Platform", "Vendor "
				+ System.getProperty("microedition.platform"));

		connection.setRequestProperty("User-Agent", "NemoFamily-" + PackageName);
		// 設定HTTP HEADER禁止CACHE
		connection.setRequestProperty("Cache-Control", "no-store");
		// The method is POST with a form content type, but no body is written; all data travels in
		// the query string.
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		try {
		// getResponseCode sends the request, and the code and message are kept even when the
		// method throws afterwards.
		HttpResponseCode = connection.getResponseCode();
		HttpResponseMessage = connection.getResponseMessage();
		// 依據Response数據作出相應的響應
		if (HttpResponseCode == HTTP_SUCCESS) {
			InputStream inStream = connection.getInputStream();
			DataInputStream dis = new DataInputStream(inStream);
			ByteArrayOutputStream tmpOutStreams = new ByteArrayOutputStream();
			byte[] data;
			try {
			int ch;
			// Buffers every byte before decoding the body as UTF-8, so multi-byte characters are
			// never split.
			while ((ch = dis.read()) != -1) {
				tmpOutStreams.write(ch);
			}
			data = tmpOutStreams.toByteArray();
			tmpOutStreams.close();
			} finally {
			dis.close();
			}
			HttpResponseBody = new String(data, "UTF-8");
			
			connection.disconnect();// 去尋 @@
			// The regex @@ has no special characters, so it splits on the literal pair: update@@X
			// returns update and stores X, newest stores null, and in a@@b@@c everything after b
			// is dropped.
			String temp[] = HttpResponseBody.split("@@");
			URL_Update = temp.length > 1 ? temp[1] : null;
			return temp[0];
		} else if (HttpResponseCode == HTTP_BAD_REQUEST) {
			throw new IOException("HTTP_BAD_REQUEST");
		} else if (HttpResponseCode == HTTP_NOT_FUOND) {
			throw new IOException("HTTP_NOT_FUOND");
		} else {
			throw new IOException("HTTP_ERROR");
		}
		} finally {
			connection.disconnect();
		}
	}
	
	/**
	 * Only builds the download address and sends no request; unlike the update check, the values
	 * are appended without URL encoding.
	 */
	public final String NemoFamily_getLastApk(String PackageName,
			String AndroidOS) throws IOException {
		String mURL = generateHostURL() + SERVER_ENDPOINT_NEMOFAMILY
				+ API_ENDPOINT + SERVICE_ENDPOINT_GetLastAPK;
		System.out.println("HTTP URL: " + mURL);

		return mURL  + "?pn=" + PackageName
				+ "&os="+ AndroidOS;
	}

	public final String getuUpdateURL() {
		return URL_Update;
	}

	/**
	 * Test plus overseas gives HOST_ENDPOINT_STAGING, test alone the CN staging root, overseas
	 * alone the production root, and neither flag the CN production root; the no-argument
	 * constructor leaves both flags false.
	 */
	protected final String generateHostURL() {
		if ((isTestMode == true) && (isOverSea == true)) {
			return HOST_ENDPOINT_STAGING;
		} else if ((isTestMode == true) && (isOverSea == false)) {
			return HOST_ENDPOINT_CN_STAGING;
		} else if ((isTestMode == false) && (isOverSea == true)) {
			return HOST_ENDPOINT_PRODUCTION;
		} else if ((isTestMode == false) && (isOverSea == false)) {
			return HOST_ENDPOINT_CN_PRODUCTION;
		}
		return null;
	}

	/**
	 * Returns the code as text, so "-1" before any response.
	 */
	public String getHttpResponseCode() {
		return String.valueOf(HttpResponseCode);
	}

	public String getHttpResponseMessage() {
		return HttpResponseMessage;
	}

	public String getHttpResponseBody() {
		// 量測的時候自己解析結果，自己使用。
		return HttpResponseBody;
	}

	/**
	 * Same path and parameters as NemoFamily_Update, built as a raw string, so reserved characters
	 * such as & or spaces pass through unencoded.
	 */
	public String getConfigUpdateURL(String PackageName, String VersionName,
			String VersionCode, String Build_date, String AndroidOS) {
		return generateHostURL() + SERVER_ENDPOINT_NEMOFAMILY
				+ API_ENDPOINT + SERVICE_ENDPOINT_UPDATE +	"?pn=" + PackageName
				+ "&vn=" + VersionName + "&vc=" + VersionCode + "&vd="
				+ Build_date + "&os=" + AndroidOS;
		
	}

}
