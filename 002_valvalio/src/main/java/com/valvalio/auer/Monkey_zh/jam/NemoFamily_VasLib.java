/*
 * Client for a remote update service: it picks a host, builds a check-update request from a
 * package's version details, sends it and parses the reply. NemoFamily_Update does the network
 * call and leaves the status code, status message, body and any update URL in fields, which the
 * getters read afterwards. The getters therefore reflect only the latest call on this instance.
 * generateHostURL chooses the host from a system property or from the two mode flags set by the
 * constructors. NemoFamily_getLastApk only builds a URL string.
 */
package com.valvalio.auer.Monkey_zh.jam;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class NemoFamily_VasLib
{
	private boolean		isTestMode = false;
	private boolean		isOverSea = false;
	/**
	 * Stays -1 until a request gets a status, so getHttpResponseCode returns "-1" before the first
	 * call.
	 */
	protected int 		HttpResponseCode 	= -1;
	protected String 	HttpResponseMessage = null;
	protected String 	HttpResponseBody 	= null;
	private final static String TAG_NemoProduction_VasLib = "NemoProduction_VasLib";
	
	protected final int	HTTP_SUCCESS	= 200;
	protected final int	HTTP_NOT_FUOND	= 404;
	protected final int	HTTP_BAD_REQUEST= 400;
	
	public static final String mNEWEST = "newest";
	public static final String mUPDATE = "update";
	
	private static final String HOST_ENDPOINT_PRODUCTION    = "https://prod.example";
	private static final String HOST_ENDPOINT_STAGING       = "https://staging.example";
	private static final String HOST_ENDPOINT_CN_PRODUCTION    = "https://cn-prod.example";
	private static final String HOST_ENDPOINT_CN_STAGING       = "https://cn-staging.example";
	private static final String SERVER_ENDPOINT_MM_JSPSERVER= "/MM_JspServer";
	private static final String SERVER_ENDPOINT_NEMOFAMILY    = "/NemoFamilyServer";
	
	private static final String API_ENDPOINT      = "/api";
	private static final String SERVICE_ENDPOINT_UPDATE    = "/checkUpdate";
	private static final String SERVICE_ENDPOINT_GetLastAPK    = "/getLastApk";

	/**
	 * Set by NemoFamily_Update from the part after "@@" in a 200 reply. It is left unchanged when
	 * the call throws.
	 */
	private String 		URL_Update = null;
	
	/**
	 * Manual test run. Test mode plus overseas selects the staging host unless nemofamily.host is
	 * set, then it prints the status, the body and the interpreted result.
	 */
	public static void main(String[] args)
	{
		try
		{
			//测试数据
			String mPackageName ="testpackage";
			String mVersionName = "1.0.0";
			String mVersionCode = "100";
			String mBuild_date = "2000.01.01";
			String mAndroidOS = "15";
			
			//发送版本号比较请求 
			NemoFamily_VasLib mNemoFamily_VasLib = new NemoFamily_VasLib(true,true);
			String testRespunseResult = mNemoFamily_VasLib.NemoFamily_Update(mPackageName, mVersionName, mVersionCode, mBuild_date, mAndroidOS);
			
			//显示服务器返回内容
			System.out.println("------------------------------------------------------------------");
			System.out.println("getResponseCode: "+mNemoFamily_VasLib.getHttpResponseCode());
			System.out.println("getResponseMessage: "+mNemoFamily_VasLib.getHttpResponseMessage());
			System.out.println("getResponseBody: "+mNemoFamily_VasLib.getHttpResponseBody());
			System.out.println("------------------------------------------------------------------");
			
			//显示结果
		    System.out.println("------------------------------------------------------------------");
		    System.out.println("testRespunseResult: "+testRespunseResult);
 		    if (testRespunseResult.equalsIgnoreCase(NemoFamily_VasLib.mUPDATE))
		    {
		    	String testRespunseInfo = mNemoFamily_VasLib.getuUpdateURL();
		    	System.out.println("testRespunseInfo: "+testRespunseInfo);
		    }
		    else if(testRespunseResult.equalsIgnoreCase(NemoFamily_VasLib.mNEWEST))
		    {
		    	System.out.println("It's newest.");
		    }else
		    {System.out.println("something ERROR");}

		    System.out.println("------------------------------------------------------------------");
		}catch (IOException ioe)
		{
			System.out.println(ioe.toString());
			ioe.printStackTrace();
		}
	}
	

	public NemoFamily_VasLib()
	{

	}
	
	public NemoFamily_VasLib(boolean isOverSea)
	{
		this.isOverSea = isOverSea;
	}
	
	public NemoFamily_VasLib(boolean isTestMode,boolean isOverSea)
	{
		this.isTestMode = isTestMode;
		this.isOverSea = isOverSea;
	}
	
	
	/*
	 * 参数表：
	 * PackageName  程序的包名
	 * VersionName  VersionName
	 * VersionCode  VersionCode
	 * Build_date  Build_date
	 * AndroidOS  Android独有参数
	 * @return mNEWEST (已经是最新) mUPDATE (需要更新)
	 * 
	 * HTTP请求格式：
	 * POST /<Server Endpoint> /api/checkUpdate?pn=<包名>&vn=<VersionName>&vc=<VersionCode>&vd=<Build_date>&os=<AndroidOS>
	 * 
	 * */
	public final String NemoFamily_Update(String PackageName,String VersionName,String VersionCode ,String  Build_date,String AndroidOS) throws IOException
	{
		// The address is host, server path, "/api" and "/checkUpdate", followed by five query
		// parameters, each URL-encoded as UTF-8. For example, a version name "1.0 beta" is sent as
		// "1.0+beta".
		StringBuffer sb = new StringBuffer();
		
		//连接Host
		sb.append(generateHostURL()).append(SERVER_ENDPOINT_NEMOFAMILY).append(API_ENDPOINT).append(SERVICE_ENDPOINT_UPDATE);
		String mURL = sb.toString();
		
		System.out.println("HTTP URL: "+mURL);

		//组装明显参数
		sb = new StringBuffer();
		sb.append(mURL).append("?pn=").append(URLEncoder.encode(PackageName, "UTF-8")).append("&vn=").append(URLEncoder.encode(VersionName, "UTF-8"))
		.append("&vc=").append(URLEncoder.encode(VersionCode, "UTF-8")).append("&vd=").append(URLEncoder.encode(Build_date, "UTF-8")).append("&os=").append(URLEncoder.encode(AndroidOS, "UTF-8"));

		URL mURL_Encode = new URL(sb.toString());

		System.out.println("Dev:NemoFamily_Update: = " +mURL+"?pn="+PackageName+ "&vn="+VersionName +
				"&vc="+VersionCode+"&vd="+Build_date+"&os="+AndroidOS);
			// 发送请求
			HttpURLConnection connection = (HttpURLConnection) mURL_Encode.openConnection();
			try {
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Platform", "Acme "+ System.getProperty("microedition.platform"));
			connection.setRequestProperty("User-Agent", "NemoFamily-" + PackageName);
			connection.setRequestProperty("Cache-Control", "no-store");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			
	        // Code and message are stored before the status check. After a thrown IOException the
	        // getters still report, for example, 404 and its message.
	        HttpResponseCode = connection.getResponseCode();
			HttpResponseMessage = connection.getResponseMessage();
			
			if (HttpResponseCode == HTTP_SUCCESS)
			{
			
				//Get the Data from Server
				InputStream inStream = connection.getInputStream();
				DataInputStream dis = new DataInputStream(inStream);
				ByteArrayOutputStream tmpOutStreams = new ByteArrayOutputStream();
				int ch;
				// Bytes are collected in memory and decoded as UTF-8 only after the stream ends,
				// so multibyte characters are never split between reads.
				while ((ch = dis.read()) != -1)
				{
					tmpOutStreams.write(ch);
				}
		        byte[] data = tmpOutStreams.toByteArray();
		        
		        //Disconnect
		        tmpOutStreams.close();
		        dis.close();
		        HttpResponseBody = new String(data, "UTF-8");
		        connection.disconnect();
		        // The reply has the form result@@url. A body "update@@X" returns "update" and
		        // stores "X", while a body of just "newest" returns "newest" and sets the stored
		        // URL to null. Callers compare the result with mUPDATE and mNEWEST, ignoring case,
		        // as main does.
		        String[] temp = HttpResponseBody.split("@@");
		        URL_Update = temp.length > 1 ? temp[1] : null;
		        return temp[0];
			}else if (HttpResponseCode == HTTP_BAD_REQUEST)
			{
				throw new IOException("HTTP_BAD_REQUEST");
			}else if (HttpResponseCode == HTTP_NOT_FUOND)
			{
				throw new IOException("HTTP_NOT_FUOND");
			}else
			{
				throw new IOException("HTTP_ERROR");
			}
			} finally {
				connection.disconnect();
			}
	}
	
	/*
	 * 参数表：
	 * PackageName  程序的包名
	 * AndroidOS  Android独有参数
	 * 
	 * HTTP请求格式：
	 * GET /<Server Endpoint> /api/getLastApk?pn=<包名>&os=<AndroidOS>
	 * 
	 * */
	
	public final String NemoFamily_getLastApk(String PackageName,String AndroidOS) throws IOException
	{
		// Only returns the address; no connection is opened. The two parameters are appended as
		// given, without URL encoding.
		StringBuffer sb = new StringBuffer();
		
		//连接Host
		sb.append(generateHostURL()).append(SERVER_ENDPOINT_NEMOFAMILY).append(API_ENDPOINT).append(SERVICE_ENDPOINT_GetLastAPK);
		String mURL = sb.toString();
		
		System.out.println("HTTP URL: "+mURL);

		//组装明显参数
		sb = new StringBuffer();
		sb.append(mURL).append("?pn=").append(PackageName).append("&os=").append(AndroidOS);
		
		return sb.toString();
	}
	
	public final String getuUpdateURL()
	{
		return URL_Update;
	}
	
	
	protected final String generateHostURL()
	{
	    // Setting: system property nemofamily.host (e.g. http://127.0.0.1:8099) points at another service.
	    String host = System.getProperty("nemofamily.host");
	    if (host != null) {
	    	return host;
	    } else if (isTestMode && isOverSea) {
	    	return HOST_ENDPOINT_STAGING;
	    } else if(isTestMode && !isOverSea){
	    	return HOST_ENDPOINT_CN_STAGING;
	    }else if(!isTestMode && isOverSea)
	    {
	    	return HOST_ENDPOINT_PRODUCTION;
	    }else if(!isTestMode && !isOverSea)
	    {
	    	return HOST_ENDPOINT_CN_PRODUCTION;
	    }else
	    {
	    	return null;
	    }
    }

	public String getHttpResponseCode()
	{
		return String.valueOf(HttpResponseCode);
	}
	
	public String getHttpResponseMessage()
	{
		return HttpResponseMessage;
	}
	
	public String getHttpResponseBody()
	{
		return HttpResponseBody;
	}
}
