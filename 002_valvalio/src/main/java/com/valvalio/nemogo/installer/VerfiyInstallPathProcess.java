package com.valvalio.nemogo.installer;

import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Environment;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.utility.MsgHelper;
import com.valvalio.nemogo.view.MessageDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * The VerfiyInstallPathProcess class will access file to get JAD content/JAR
 * Manifest and parse the data to reserve them. Also, the VerifyInstallPath
 * class is running in a separated thread to avoid blocking UI thread.
 * 
 */
public class VerfiyInstallPathProcess extends AbstractInstallProcess implements
		Runnable {

	/**
	 * The TAG member defined the class name.
	 */
	private static final String TAG = "VerifyInstallPathProcess";

	/*
	 * the path of sdcard
	 */
	private static final String SDCardRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	//default Host
	private static String proxyHostname = null;
	//default Port
	private static int proxyPort = -1;

	/**
	 * This method displays the progress dialog and starts the verification
	 * in a new thread.
	 */
	@Override
	protected void process() {
		Logger.setDebugLog(TAG, "Process is starting ...");

		rootControl.getTotalDialog().changeProgress(
				R.string.message_load_progress);
		rootControl.getTotalDialog().displayProgress(
				R.string.title_install_progress,
				R.string.message_load_progress,
				R.string.btn_interrupt_install_progress,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.setDebugLog("ProgressBar",
								"User cancel the installation.");
						rootControl.setInterrupt(true);
						rootControl.getTotalDialog().hide(
								MessageDialog.Type.PROGRESS);
						// After a cancel the interrupt flag is set before control returns to step
						// 0, while the worker thread keeps running.
						rootControl.triggerNext(0);
					}
				});

		// All reads and network work happen off the UI thread, and rootControl calls come from
		// that worker.
		new Thread(this).start();
	}

	/**
	 * This method will take a file path string, and convert it to URLString
	 */
	private String toURLString(String fileRoot, String strURL) {
		Logger.setDebugLog(TAG, "VerifyInstallPath toURLString fileRoot="
				+ fileRoot + ", strURL=" + strURL);
		int hostSpliter = strURL.indexOf("://"); // Locate the indicator of
		// "URL://"
		if ((hostSpliter > 5) || (hostSpliter < 0)) {
			// Absolute paths under external storage get only the file scheme, without any root
			// prefixed.
			if (strURL.startsWith(SDCardRoot))
				strURL = "file://" + strURL;
			else {
				if (rootControl.getInstallFrom() == Control.InstallFrom.Update)
					strURL = fileRoot + strURL; // fileRoot already carries
				// its scheme
				else if (rootControl.getInstallFrom() == Control.InstallFrom.Download)
					strURL = fileRoot + strURL; // fileRoot already carries
				// its scheme
				else
					strURL = "file://" + fileRoot + strURL; // The path is the
				// relative
				// path, needs to
				// add the path
				// root.
			} // End of if-else block
		}

		return strURL;
	}

	/**
	 * Resolves a JAR-URL from a JAD against the server. A leading '/' is joined to webSite after
	 * dropping that slash; anything else is resolved relative to fullpath, the JAD folder. On a
	 * URI syntax error the string is returned unchanged.
	 */
	private String toOTAURLString(String webSite, String fullpath, String strURL) {
		int hostSpliter = strURL.indexOf("://"); // Locate the indicator of "://"
		if ((hostSpliter > 5) || (hostSpliter < 0)) { // relative path
			// charAt(0) throws on an empty strURL.
			if (strURL.charAt(0) == '/') {
				strURL = webSite + strURL.substring(1);
			} else { // resolve against the JAD folder
				try {
					URI uri = new URI(fullpath);
					uri = uri.resolve(new URI(strURL));
					strURL = uri.toString();
				} catch (URISyntaxException e) {
				}

			}
		}

		return strURL;
	}

	/**
	 * This method will perform the VerfiyInstallPathProcess on the given URL.
	 * Certainly, huge size of file needs long time to extract. So this method
	 * runs in its own thread.
	 */
	@Override
	public void run() {
		String tempFileName = null; // Set the tempFileName flag
		ArrayList<String> list = rootControl.getInstallMIDlets();
		// get MIDlet path
		String fileRoot = "";
		if (list.isEmpty()) {
			this.rootControl.triggerNext(0);
			return;
		} else {
			// The folder of the first entry, kept with its trailing '/', is the base used to
			// resolve a relative JAR-URL. Only list.get(0) is processed.
			fileRoot = list.get(0).substring(0, list.get(0).lastIndexOf("/") + 1);
			String strUrl = toURLString("", list.get(0));
			String fullPath = "";
			String webSite = "";
			InputStream in = null;
			try {
				Logger.setDebugLog(TAG, "Load URL:" + strUrl);
				URL url = new URL(strUrl); // Connect to the given URL
				
				// The system default proxy is read on every run, so a proxy change is picked up on
				// the next install.
				proxyHostname = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
				
				Logger.setDebugLog(TAG, " getDefaultHost=" + proxyHostname + " ,getDefaultPort=" + proxyPort);
				
				// The proxy path is used only for http or https URLs when both host and port are
				// set. It can return null on a non-200 reply, which leads to the connect error
				// below.
				if(proxyHostname  != null && proxyPort != -1 && strUrl.startsWith("http")){
					Logger.setDebugLog(TAG, "try proxy");
			        in = OpenHttpConnection(strUrl);
				}
				else{
					in = url.openStream();
				}
				
				// Open stream to reserve the content in the connection.
				if (in == null) { // It cannot connect to the given URL.
					rootControl
							.showAlertAndReset(
									R.string.title_error_install,
									R.string.message_error_install_connect_error,
									R.string.btn_error_install);
					return;
				}

				webSite = "";
				if (rootControl.getInstallFrom() == Control.InstallFrom.OTA) {
					Logger.setDebugLog(TAG,"VerifyInstallPathProcess run InstallFrom.OTA");
					int lastSplash = strUrl.lastIndexOf("/");
					if (lastSplash > 0 ) {
						fullPath = strUrl.substring(0,lastSplash+1);
						} else {
							fullPath = strUrl;
					}
					// The protocol and host are joined with "://" and end with '/'. toOTAURLString
					// prefixes this exact string.
					webSite = url.getProtocol() + "://" + url.getAuthority() + "/";
					Logger.setDebugLog(TAG, "OTA Website:" + webSite
							+ ", Fullpath:" + fullPath);
					rootControl.setInstallSingleMIDlet(true);
				} else if (rootControl.getInstallFrom() == Control.InstallFrom.Update) {
					Logger.setDebugLog(TAG,"VerifyInstallPathProcess run InstallFrom.Update");
					if (!url.getProtocol().equalsIgnoreCase("file")) {
						int lastSplash = strUrl.lastIndexOf("/");
						if (lastSplash > 0) {
							fullPath = strUrl.substring(0,lastSplash+1);
						} else {
							fullPath = strUrl;
						}
						webSite = url.getProtocol() + "://" + url.getAuthority() + "/";
					}
					rootControl.setInstallSingleMIDlet(true);
				} else if (rootControl.getInstallFrom() == Control.InstallFrom.Download) {
					Logger.setDebugLog(TAG,"VerifyInstallPathProcess run InstallFrom.Download strUrl=" + strUrl);
					if (!url.getProtocol().equalsIgnoreCase("file")) {
						int lastSplash = strUrl.lastIndexOf("/");
						if (lastSplash > 0) {
							// For Download, webSite holds the JAD folder and fullPath holds the
							// whole JAD URL. URI.resolve against that URL still gives the sibling
							// JAR.
							webSite = strUrl.substring(0,lastSplash + 1);
							fullPath = strUrl;
							Logger.setDebugLog(TAG,"VerifyInstallPathProcess run InstallFrom.Download 1 webSite=" + webSite +", fullPath=" + fullPath);
						} else {
							webSite = strUrl;
							fullPath = strUrl;
							Logger.setDebugLog(TAG,"VerifyInstallPathProcess run InstallFrom.Download 2 webSite=" + webSite +", fullPath=" + fullPath);
						}						
					}
					rootControl.setInstallSingleMIDlet(true);
				}
				Logger.setDebugLog(TAG, "Website:" + webSite + ", Fullpath:"
						+ fullPath);

			} catch (MalformedURLException e1) {
				// The URL is not correct
				// Report to the operator and jump to the operation
				// entrance(InstallHandler).
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_invalid_url,
						R.string.btn_error_install);
				Logger.setDebugLog(TAG, "The download url is invalid.");
				e1.printStackTrace();
				return;
			} catch (ConnectException e1) {
				// It cannot connect the given URL.
				rootControl
						.showAlertAndReset(
								R.string.title_error_install,
								R.string.message_error_install_connect_error,
								R.string.btn_error_install);
				Logger.setDebugLog(TAG, "It cannot download file 1.");
				e1.printStackTrace();
				return;
			} catch (Exception e) {
				// it cannot connect the given URL
				if (in == null) {
					rootControl
							.showAlertAndReset(
									R.string.title_error_install,
									R.string.message_error_install_connect_error,
									R.string.btn_error_install);
					Logger.setDebugLog(TAG, "It cannot download file 2.");
					e.printStackTrace();
					return;
				}
			}

			// To choose Install JAR or JAD.
			if (strUrl.contains(".jad")) { // JAD file
				// Extract the properties
				Logger.setDebugLog(TAG, "It's jad");
				tempFileName = Config.MIDLET_Install_PATH
						+ Config.TEMP_JAD_FILENAME;
				rootControl.setJadTmpFilePath(tempFileName);
				rootControl.setType(Control.InstallType.JAD);
			} else { // JAR file
				// Extract the properties
				Logger.setDebugLog(TAG, "It's jar");
				tempFileName = Config.MIDLET_Install_PATH
						+ Config.TEMP_JAR_FILENAME;
				rootControl.setJarTmpFilePath(tempFileName);
				rootControl.setType(Control.InstallType.JAR);
			}

			try {
				// Create the file to reserve the JAR/JAD content.
				FileOutputStream fout = null;
				File ftemp = new File(tempFileName);
				// The old temp file is removed first so no leftover content from an earlier
				// install stays in the file.
				if (ftemp.exists()) {
					ftemp.delete(); // Delete the original temp file.
				}

				try {
					fout = new FileOutputStream(tempFileName); // Open
					// file
					// stream.
				} catch (Exception e) {
					rootControl
							.showAlertAndReset(
									R.string.title_error_install,
									R.string.message_error_install_cannot_open_tempfile,
									R.string.btn_error_install);
					Logger.setDebugLog(TAG,
							"It cannot open the temp file,exception:" + e.toString());
					e.printStackTrace();
					return;
				}

				// These compare references, so an empty string built at runtime still passes the
				// check. Only the literal "" is skipped.
				if (webSite != null && webSite != "") {
					Logger.setDebugLog(TAG, "setHost website=" + webSite);
					rootControl.setHost(webSite);
				}

				if (rootControl.getType() == Control.InstallType.JAD) { // .jad
					InstallProperty jadProperties;
					Logger.setDebugLog(TAG, "rootControl.getType() = InstallType.JAD");
					try { // Get the parse data of .jad file
						// The parse also copies the raw JAD into fout, which is why the temp file
						// exists and has a length afterwards.
						jadProperties = InstallProperty.parse(in,
								InstallProperty.Type.JAD, "UTF-8",fout);

						if (jadProperties == null) { // Parse nothing, the
							// data is not avail to
							// continue.
							rootControl
									.showAlert(
											R.string.title_error_install,
											R.string.message_error_install_file_access_error,
											R.string.btn_error_install);
							Logger.setDebugLog(TAG,
									"NULL parse data.");
							return;
						}
					} catch (IOException ex) {
						// Error happened when
						// connect the server to
						// get the content.
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.message_error_install_file_access_error,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"Access file error.");
						ex.printStackTrace();
						return;
					} catch (InstallParseException ie) {
						// Parse .jad file error.
						// Jump to the operation cancelling with alert
						// message.
						rootControl.showAlertAndReset(
								R.string.title_error_install,
								MsgHelper.convertErrorCode(ie.getErrorCode()),
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "parse .jad error:"
								+ ie.getErrorCode());
						ie.printStackTrace();
						return;
					} finally {
						try {
							// fout is always closed here, even on failure, before the temp file is
							// checked or reopened.
							fout.close();
						} catch (IOException e) {
						}
					}

					// Installing over a running suite is refused, and the suite is matched by
					// vendor plus name.
					boolean isRunning = rootControl.isMIDletRunning(
							jadProperties.getVendor(), jadProperties.getName());
					if (isRunning) {
						// Abort the installing operation and report to the
						// operator.
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.message_error_install_midlet_is_running,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"MIDlet is running now.");
						return;
					}

					File ftemp1 = new File(tempFileName);
					if (ftemp1.exists() == false) {
						// Error happened when connect the server to get the
						// content.
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.message_error_install_file_access_error,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"Access file error,tempfile is gone.");
						return;
					}

					// The file length is taken only after fout is closed, so it includes all
					// buffered bytes.
					rootControl.setJadSize(ftemp1.length()); // Reserve the JAD
					// size
					// for further
					// download and
					// download control.
					rootControl.setJadUrl(strUrl);

					if (rootControl.getInstallFrom() == Control.InstallFrom.Local) {
						rootControl
								.setJarUrl(toURLString(fileRoot,
										jadProperties.getJarURL()));
					} else if (rootControl.getInstallFrom() == Control.InstallFrom.OTA) {
						rootControl
								.setJarUrl(toOTAURLString(webSite, fullPath,
										jadProperties.getJarURL()));
					} else if (rootControl.getInstallFrom() == Control.InstallFrom.Download) {
						if (webSite != null && webSite != "") {
							Logger.setDebugLog(TAG, "set jar url 2 fileRoot=" + fileRoot +
									", fullPath=" + ", jadProperties.getJarURL()=" + jadProperties.getJarURL());
							rootControl
									.setJarUrl(toOTAURLString(webSite,
											fullPath, jadProperties.getJarURL()));
						} else {
							Logger.setDebugLog(TAG, "set jar url 1 fileRoot=" + fileRoot +
									", jadProperties.getJarURL()=" + jadProperties.getJarURL());
							rootControl
									.setJarUrl(toURLString(fileRoot,
											jadProperties.getJarURL()));
						}
					} else {
						if (webSite != null && webSite != "") {
							rootControl
									.setJarUrl(toOTAURLString(webSite,
											fullPath, jadProperties.getJarURL()));
						} else {
							rootControl
									.setJarUrl(toURLString(fileRoot,
											jadProperties.getJarURL()));
						}
					}

					rootControl.setJarSize(jadProperties.getJarSize());
					rootControl.setMIDletSuiteName(jadProperties.getName());
					rootControl.setMIDletVendor(jadProperties.getVendor());
					rootControl.setMIDletVersion(jadProperties.getVersion());
					rootControl.setMIDletIcon(jadProperties.getIcon());
					rootControl.setMIDletDescription(jadProperties
							.getDescription());
					rootControl.setJadProperty(jadProperties);
					rootControl.setMIDletSuiteDataSize(jadProperties
							.getDataSize());
					rootControl.setMIDletInstallNotify(jadProperties
							.getInstallNotify());
					rootControl.setMIDletDeleteNotify(jadProperties
							.getDeleteNotify());

					// Transfer the [MIDlet-Jar-RSA-SHA1] attribute.
					String signature = jadProperties.getJarRSASHA1();
					// It exists, and length is greater than 5.
					if (signature != null && signature.length() > 5)
						rootControl.setSignature(jadProperties.getJarRSASHA1());

					// MIDlet-<n> numbering starts at 1, so index counter maps to the key counter +
					// 1.
					MIDletSuite.MIDletInfo[] midlets = new MIDletSuite.MIDletInfo[jadProperties
							.getMIDletCounter()];
					for (int counter = 0; counter < jadProperties
							.getMIDletCounter(); counter++) {
						String strMIDlet = jadProperties
								.getStringMIDletNinfo(counter + 1);
						// Change string to arrayString by the RegEx "\s*,\s*"
						String[] arrMIDlet = strMIDlet.split("\\s*,\\s*");
						// Each MIDlet-<n> must split into exactly name, icon and class. An empty
						// icon still yields three fields because the middle field is kept.
						if ((arrMIDlet == null) || (arrMIDlet.length != 3)) {
							// Jump to the operation cancelling with alert.
							rootControl
									.showAlertAndReset(
											R.string.title_error_install,
											R.string.MESSAGE_906_INFO_INVALID_JAD,
											R.string.btn_error_install);
							Logger.setDebugLog(TAG,
									"MIDlet-<n> item format error.");
							return;
						}

						midlets[counter] = new MIDletSuite.MIDletInfo(arrMIDlet[0], null,
								arrMIDlet[1], arrMIDlet[2]);
					}
					// Take all the names and classes in the list midlets
					rootControl.setMIDlets(midlets);
				} else { // JAR
					Logger.setDebugLog(TAG, "rootControl.getType() = InstallType.JAR");
					try {
						// Get the parse data of .jar file
						downloadFile(in, fout);
					} catch (Exception ex) {
						// Error happened when connect the server to get the
						// content.
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.message_error_install_file_access_error,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"Access file error.");
						ex.printStackTrace();
						return;
					} finally {
						try {
							fout.close();
						} catch (IOException e) {
						}
					}

					JarFile jar = null;
					Manifest manifest = null;
					try {
						File ftemp1 = new File(tempFileName);
						if (ftemp1.exists() == false) {
							// Error happened when connect the server to get the
							// content.
							rootControl
									.showAlertAndReset(
											R.string.title_error_install,
											R.string.message_error_install_file_access_error,
											R.string.btn_error_install);
							Logger.setDebugLog(TAG,
									"Access file error,tempfile is gone.");
							return;
						}

						// For a direct JAR, the URL and size come from the downloaded file itself,
						// since there is no JAD to supply them.
						rootControl.setJarUrl(strUrl);
						rootControl.setJarSize(ftemp1.length());
						// The manifest can only be read from the local copy after downloadFile has
						// finished and fout is closed.
						jar = new JarFile(tempFileName); // Parse .jar file to
						// get
						// the manifest.
						manifest = jar.getManifest();
						if (manifest == null) {
							// Report to the operator and jump to the operation
							// cancelling.
							rootControl
									.showAlertAndReset(
											R.string.title_error_install,
											R.string.message_error_install_cannot_find_manifest,
											R.string.btn_error_install);
							Logger.setDebugLog(
									TAG,
									"It cannot find the manifest.mf in JAR.");
							return;
						}
					} catch (Exception e) { // Error happened when extracting
						// the jar file.
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.message_error_install_extract_jar_fail,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"Extract the jar file error.");
						e.printStackTrace();
						return;
					} finally {
						if (jar != null) {
							try {
								jar.close();
							} catch (IOException e) {
							}
						}
					}

					// Show the alert and cancel the installation: the MIDlet is
					// already running.
					Attributes attrs = manifest.getMainAttributes();

					boolean isRunning = rootControl.isMIDletRunning(
							attrs.getValue("MIDlet-Vendor"),
							attrs.getValue("MIDlet-Name"));
					if (isRunning) {
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.message_error_install_midlet_is_running,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"MIDlet is running now.");
						return;
					}

					rootControl.setJarUrl(strUrl);
					rootControl.setMIDletSuiteName(attrs
							.getValue("MIDlet-Name"));
					rootControl.setMIDletVendor(attrs
							.getValue("MIDlet-Vendor"));
					rootControl.setMIDletVersion(MIDletSuite.parseVersion(attrs
							.getValue("MIDlet-Version")));
					rootControl.setMIDletIcon(attrs
							.getValue("MIDlet-Icon"));
					rootControl.setMIDletDescription(attrs
							.getValue("MIDlet-Description"));
					rootControl.setManifest(manifest);

					ArrayList<MIDletSuite.MIDletInfo> midlets = new ArrayList<MIDletSuite.MIDletInfo>(
							10);
					// The loop stops at the first missing MIDlet-<n>, so a gap in the numbering
					// hides any later entries.
					for (int counter = 0;; counter++) {
						String strMIDlet = attrs.getValue("MIDlet-"
								+ (counter + 1));
						if (strMIDlet == null) { // There is no other MIDlets
							// in the config file.
							break;
						} else {
							strMIDlet = strMIDlet.trim();
						}
						String[] arrMIDlet = strMIDlet.split("\\s*,\\s*");
						if ((arrMIDlet == null) || (arrMIDlet.length != 3)) {
							// Jump to the operation cancelling with alert.
							rootControl
									.showAlertAndReset(
											R.string.title_error_install,
											R.string.MESSAGE_906_INFO_INVALID_JAD,
											R.string.btn_error_install);
							Logger.setDebugLog(TAG,
									"MIDlet-<n> item format error.");
							return;
						}

						MIDletSuite.MIDletInfo midlet = new MIDletSuite.MIDletInfo(arrMIDlet[0], null,
								arrMIDlet[1], arrMIDlet[2]);
						midlets.add(midlet);
					}

					if (midlets.size() < 1) { // There is no MIDlet in the
						// config file.
						rootControl
								.showAlertAndReset(
										R.string.title_error_install,
										R.string.MESSAGE_906_INFO_INVALID_JAD,
										R.string.btn_error_install);
						Logger.setDebugLog(TAG,
								"There is no avail MIDlet in config file.");
						return;
					}

					MIDletSuite.MIDletInfo[] midletArr = new MIDletSuite.MIDletInfo[midlets.size()];
					midlets.toArray(midletArr);
					rootControl.setMIDlets(midletArr);
				} // End of if-else block

				// Compare with the record in the database.
				// Try to get MIDletSuite using MIDletSuitesDetail
				MIDletSuite previousMIDletSuite;
				// An earlier install is looked up by suite name and vendor, and the result decides
				// whether this is an update.
				try { // Localize the MIDletSuite in the previous installed
					// MIDletSuites
					previousMIDletSuite = rootControl
							.getMIDletSuiteDetail().getMIDletSuite(
									rootControl.getMIDletSuiteName(),
									rootControl.getMIDletVendor());
				} catch (DetailParseException dpe) {
					// Error happened when access the detail file.
					rootControl
							.showAlertAndReset(
									R.string.title_error_install,
									R.string.message_error_install_detail_file_access_error,
									R.string.btn_error_install);
					Logger.setDebugLog(TAG,
							"Access file error.");
					dpe.printStackTrace();
					return;
				} catch (Exception e) {
					// Error happened when access the detail file.
					rootControl
							.showAlertAndReset(
									R.string.title_error_install,
									R.string.message_error_install_detail_file_access_fail,
									R.string.btn_error_install);
					Logger.setDebugLog(TAG,
							"Access file error.");
					e.printStackTrace();
					// This path alone both resets and advances the control to step 0 after the
					// alert.
					rootControl.triggerNext(0);
					return;
				}
				if (previousMIDletSuite == null) {
					rootControl.setPrevious(false);
				} else { // previousMIDletSuite != null
					rootControl.setPrevious(true);
					rootControl.setPreviousHost(previousMIDletSuite
							.getWebSite());
					rootControl.setPreviousJadUrl(previousMIDletSuite
							.getJadURL());
					rootControl.setPreviousJarUrl(previousMIDletSuite
							.getJarURL());
					rootControl.setPreviousVersion(previousMIDletSuite
							.getVersion());
					// For the trusted CA
					if (previousMIDletSuite.getAuthorizedBy() == null)
						rootControl
								.setPreviousTrustedCAName("the manufacturer");
					else
						rootControl
								.setPreviousTrustedCAName(previousMIDletSuite
										.getAuthorizedBy());
					// For the trusted Flag
					if (previousMIDletSuite.getAuthorized() == 1L) {
						rootControl.setPreviousMIDletSuiteTrusted(true);
					} else {
						rootControl.setPreviousMIDletSuiteTrusted(false);
					}
					rootControl.setMIDletStorageName(previousMIDletSuite
							.getRoot());
					rootControl
							.setMIDletSuiteTrusted((previousMIDletSuite
									.getAuthorized() > 0L));
				}

				// check if the server (domain) is acceptable or not.
				if (rootControl.getInstallFrom() == Control.InstallFrom.OTA) { // OTA
					// Change the progress bar title
					rootControl.changeProgress(R.string.message_verify_domain);
					// dispatch the check domain operation
					rootControl.triggerNext(4);
				} else { // Other mechanism
					// Change the progress bar title
					rootControl.changeProgress(R.string.message_calculate_storage_space);
					rootControl.triggerNext(5); // Starts calculations of storage
					// usage estimate
				} // End of if-else block
			} finally {
				// The input stream is closed on every exit after it was opened, including the
				// early returns above.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
					}
				}
			} // End of try-finally block
		}

	}// End of run()

	private void downloadFile(InputStream in, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[256];
		int readLen = 0;
		int total_read = 0;
		int progress = 0;
		int oldprogress = 0;

		long jadDefinedJarSize = rootControl.getJarSize();
		// A zero JAR size would divide by zero below, so a fixed 2097152 bytes stands in as the
		// divisor. Progress for a larger JAR would pass 100 and is then not shown.
		if (jadDefinedJarSize == 0) {
			// Fall back to 2 MB when the expected size is unknown
			jadDefinedJarSize = 2097152L;
		}

		rootControl.getTotalDialog().updateProgress(0);
		// ---download file
		while ((readLen = in.read(buffer)) > 0) {
			out.write(buffer, 0, readLen);
			total_read += readLen;
			// Integer division, so progress only reaches 1 after about 1% of the expected size.
			// With the 2 MB fallback that is 20971 bytes; a 1000 byte read at 2000 bytes total
			// gives 200000 / 2097152 = 0. total_read times 100 is computed as a long.
			progress = (int) ((total_read * 100L) / jadDefinedJarSize);
			// Updates are sent only when the percentage rises within 1..100, so the dialog is not
			// flooded once per 256-byte read.
			if ((progress > oldprogress) && (progress > 0) && (progress <= 100)) {
				rootControl.getTotalDialog().updateProgress(progress);
			}
			oldprogress = progress;
		}

		// The final 100 is forced because the estimate may never reach it exactly; the value 101
		// is passed on to the dialog as is.
		rootControl.getTotalDialog().updateProgress(100);
		rootControl.getTotalDialog().updateProgress(101);
	}

	/**
	 * Opens a GET through the system HTTP proxy. It returns the body stream only on HTTP 200 and
	 * null otherwise, and wraps any failure in a plain IOException.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		java.net.Proxy proxy;
		int response = -1;

		Logger.setDebugLog(TAG, "OpenHttpConnection, url=" + urlString);
		URL url = new URL(urlString);

		URLConnection conn = null;
		Logger.setDebugLog(TAG, "before url.openConnection()");

		SocketAddress proxyAddress = new InetSocketAddress(proxyHostname,
				proxyPort);
		proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddress);
		conn = url.openConnection(proxy);

		Logger.setDebugLog(TAG, "after url.openConnection(), conn=" + conn);
		if (!(conn instanceof HttpURLConnection))
			throw new IOException("Not an HTTP connection");
		try {

			// Keep-alive is turned off for the whole process, not just for this connection.
			System.setProperty("http.keepAlive", "false");
			HttpURLConnection httpConn = (HttpURLConnection) conn;

			httpConn.setDoOutput(false);
			httpConn.setDoInput(true);
			httpConn.setAllowUserInteraction(false);

			// This also changes the redirect default for every later HttpURLConnection in the
			// process.
			HttpURLConnection.setFollowRedirects(true);
			httpConn.setInstanceFollowRedirects(true);

			httpConn.setRequestMethod(new String("GET"));

			httpConn.setRequestProperty("User-Agent",
					"ztemt73_TD/v3 Linux/2.6.35 Android/2.3.4 Release/09.02.2011 Browser/AppleWebKit533.1 Profile/MIDP-2.0 Configuration/CLDC-1.1 Mobile Safari/533.1");

			httpConn.setRequestProperty("Connection", "close");

			Logger.setDebugLog(TAG, "before httpConn.connect()");
			httpConn.connect();
			response = httpConn.getResponseCode();
			Logger.setDebugLog(TAG,
					"OpenHttpConnection, httpConn.getResponseCode()= "
							+ response);
			if (response == HttpURLConnection.HTTP_OK) {
				Logger.setDebugLog(TAG, "HttpURLConnection.HTTP_OK !!!");
				in = httpConn.getInputStream();
			}
		} catch (Exception ex) {
			Logger.setDebugLog(TAG, "OpenHttpConnection, Exception=" + ex);
			throw new IOException("Error connecting");
		}
		return in;
	}

}
