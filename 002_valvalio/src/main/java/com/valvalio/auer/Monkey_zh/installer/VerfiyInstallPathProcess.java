/*
 * Checks the first MIDlet path queued for install, opens it from a file or over the network, and
 * turns its contents into install state on the shared rootControl. process() shows a cancellable
 * progress dialog and starts run() on a new thread. run() opens the stream, through
 * OpenHttpConnection when an Android default proxy is set, and copies it to a temp file. It then
 * reads either the JAD properties or the JAR manifest and builds the jar URL with toURLString or
 * toOTAURLString. Finally it looks up an already installed suite and hands control on through
 * triggerNext; the static proxy fields must be filled by run before OpenHttpConnection reads them.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;
import android.net.Proxy;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.utility.MsgHelper;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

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
 * One step of the installer driven by rootControl; it is both the step entered through process()
 * and the Runnable its worker thread runs, so the network and file work stays off the caller's
 * thread.
 */
public class VerfiyInstallPathProcess extends AbstractInstallProcess implements Runnable {

	private static final String TAG = "VerifyInstallPathProcess";

	private static final String SDCardRoot = Config.MIDLET_SDCARD_PATH;
	
	/**
	 * Default proxy host and port, written by run from android.net.Proxy and read by
	 * OpenHttpConnection; being static, they are shared by every instance and hold the values from
	 * the latest run. null and -1 mean no proxy.
	 */
	private static String proxyHostname = null;
	
	private static int proxyPort = -1;
	
	/**
	 * Switches the progress dialog to the loading message with an interrupt button, then runs the
	 * check on a background thread. Pressing the button marks the install as interrupted, hides
	 * the dialog and moves the control to step 0; the listener does not touch the worker thread
	 * itself.
	 */
	@Override
	protected void process() {
		Logger.setDebugLog(TAG, "Process is starting ...");
		
		this.rootControl.getTotalDialog().changeProgress(R.string.message_load_progress);
		this.rootControl.getTotalDialog().displayProgress(R.string.title_install_progress,
				R.string.message_load_progress, R.string.btn_interrupt_install_progress, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.setDebugLog("ProgressBar", "User cancel the installation.");
						VerfiyInstallPathProcess.this.rootControl.setInterrupt(true);
						VerfiyInstallPathProcess.this.rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
						VerfiyInstallPathProcess.this.rootControl.triggerNext(0);
					}

				});

		// From here run() executes on its own thread, so every later alert and triggerNext call in
		// this class comes from that thread.
		new Thread(this).start();
	}

	/**
	 * 把fileRoot文件路径和strURL拼接，得到url访问地址。
	 * @param fileRoot 文件根目录
	 * @param strURL 访问文件的url地址
	 * @return
	 */
	private String toURLString(String fileRoot, String strURL) {
		Logger.setDebugLog(TAG, "VerifyInstallPath toURLString fileRoot=" + fileRoot+ ", strURL=" + strURL);
		
		int hostSpliter = strURL.indexOf("://");
		if (hostSpliter > 5 || hostSpliter < 0) {
			if (strURL.startsWith(SDCardRoot)) {
				strURL = "file://" + strURL;
			} else if( rootControl.getInstallFrom() == Control.InstallFrom.Update)  { 
				strURL =  fileRoot + strURL;
			}else if( rootControl.getInstallFrom() == Control.InstallFrom.Download) {
				strURL = fileRoot + strURL;
			}else {
				strURL = "file://" + fileRoot + strURL;
			}
		}
		return strURL;
	}
	
	/**
	 * 从网站下载安装时，取jar包的完整url地址。
	 * 如果jad里给出的jar包名称是带完整文件路径的名称，直接使用；
	 * 如果jad里只给出文件名称，则与jad里的路径拼接组成jar包的url。
	 * @param webSite 网站
	 * @param fullPath 文件夹路径。
	 * @param strURL
	 * @return
	 */
	private String toOTAURLString(String webSite, String fullpath,  String strURL) {

		int hostSpliter = strURL.indexOf("://");
		if (hostSpliter > 5 || hostSpliter < 0) {
			// add OTA absolute path.
			if (strURL.charAt(0) == '/') {
				strURL = webSite + strURL.substring(1);
			} else {
				try {
					URI uri = new URI(fullpath);
					uri = uri.resolve(new URI(strURL));
					strURL = uri.toString();
				}
				catch (URISyntaxException e) {
				}
			}
		}
		return strURL;
	}

	@Override
	public void run() {
		// Only the first queued entry is handled here; an empty queue goes straight to step 0.
		ArrayList<String> list = rootControl.getInstallMIDlets();
		if (list.isEmpty()) {
			rootControl.triggerNext(0);
		} else {
			// fileRoot keeps everything up to and including the last '/', e.g.
			// "/sdcard/apps/g.jad" gives "/sdcard/apps/"; with no '/' lastIndexOf returns -1 and
			// fileRoot is "".
			String fileRoot = list.get(0).substring(0, list.get(0).lastIndexOf("/") + 1);
			// check the url format and server status.
			String strUrl = toURLString("", list.get(0));
			InputStream in = null;
			String fullPath = "";
			String webSite = "";
			try {
				/*
				 * Open the url connection and fetch the file.
				 */
				Logger.setDebugLog(TAG, "Load URL:"+strUrl);
				URL url = new URL(strUrl);
				
				// Read once per run into the static fields that OpenHttpConnection uses for its
				// proxy address.
				proxyHostname = Proxy.getDefaultHost();
				proxyPort = Proxy.getDefaultPort();
				Logger.setDebugLog(TAG, " getDefaultHost=" + proxyHostname + " ,getDefaultPort=" + proxyPort);
				
				// The proxy path is taken only when both host and port are known and the URL
				// begins with "http"; file URLs and other schemes use url.openStream().
				if(proxyHostname != null && proxyPort != -1 && strUrl.startsWith("http")){
					Logger.setDebugLog(TAG, "try proxy");
					in = OpenHttpConnection(strUrl);
				}else{
					in = url.openStream();
				}
				// OpenHttpConnection returns null for any status other than 200, which is reported
				// here as a connect error.
				if(in == null) {
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.message_error_install_connect_error, R.string.btn_error_install);
					return;
				}
				
				webSite = "";
				if (rootControl.getInstallFrom() == Control.InstallFrom.OTA) {
					Logger.setDebugLog(TAG, "VerifyInstallPathProcess run InstallFrom.OTA");
					// OTA install
					// get the full path and the web server string
					int lastSplash = strUrl.lastIndexOf("/");
					if (lastSplash > 0) {
						fullPath = strUrl.substring(0, lastSplash + 1);
					} else {
						fullPath = strUrl;
					}
					webSite = url.getProtocol() + "://" + url.getAuthority() + "/";
					Logger.setDebugLog(TAG, "OTA Website:" + webSite + ", Fullpath:" + fullPath);

					rootControl.setInstallSingleMIDlet(true);
				} else if (rootControl.getInstallFrom() == Control.InstallFrom.Update) {
					// Update splits the URL the same way as OTA, but only for non-file URLs; a
					// file URL leaves both strings empty, so the jar URL is later built with
					// toURLString.
					Logger.setDebugLog(TAG, "VerifyInstallPathProcess run InstallFrom.Update");
					// Update install
					// get the full path and the web server string
					if (!url.getProtocol().equalsIgnoreCase("file")) {
					    // Download from HTTP, need to parse web site and full path.
					    int lastSplash = strUrl.lastIndexOf("/");
					    if (lastSplash > 0) {
					        fullPath = strUrl.substring(0, lastSplash + 1);
					    } else {
					        fullPath = strUrl;
					    }
					    webSite = url.getProtocol() + "://" + url.getAuthority() + "/";
					}

					rootControl.setInstallSingleMIDlet(true);
				}else if(rootControl.getInstallFrom() == Control.InstallFrom.Download){	
					Logger.setDebugLog(TAG, "VerifyInstallPathProcess run InstallFrom.Download strUrl="+strUrl);
					if (!url.getProtocol().equalsIgnoreCase("file")) {
					    // Download from HTTP, need to parse web site and full path.
					    int lastSplash = strUrl.lastIndexOf("/");
					    if (lastSplash > 0) {
					    	 webSite = strUrl.substring(0, lastSplash + 1);
					         fullPath = strUrl;
					         Logger.setDebugLog(TAG, "VerifyInstallPathProcess run InstallFrom.Download 1 webSite="+webSite+", fullPath="+fullPath);
					    }else{
					    	 webSite = strUrl;
					         fullPath = strUrl;
					         Logger.setDebugLog(TAG, "VerifyInstallPathProcess run InstallFrom.Download 2 webSite="+webSite+", fullPath="+fullPath);
					    }
					}

					rootControl.setInstallSingleMIDlet(true);
				}

				Logger.setDebugLog(TAG, "Website:" + webSite + ", Fullpath:" + fullPath);
			} catch (MalformedURLException e) {
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_invalid_url, R.string.btn_error_install);
				Logger.setDebugLog(TAG, "The download url is invalid.");
				e.printStackTrace();
				return;
			} catch (ConnectException e) {
				rootControl.showAlertAndReset(R.string.title_error_install,
						R.string.message_error_install_connect_error, R.string.btn_error_install);
				Logger.setDebugLog(TAG, "It cannot download file 1.");
				e.printStackTrace();
				return;
			} catch (Exception ex) {
				// A failure after the stream was opened is not reported; execution goes on to
				// parsing with whatever webSite and fullPath were set before it.
				if (in == null) {
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.message_error_install_connect_error, R.string.btn_error_install);
					Logger.setDebugLog(TAG, "It cannot download file 2.");
					ex.printStackTrace();
					return;
				}						
			}
			/*
			 * Try to parse the MIDlet information
			 */

			// confirm the install type
			String tempFileName;
			// The type is decided by ".jad" appearing anywhere in the URL, not only at its end;
			// every other URL is treated as a JAR.
			if (strUrl.contains(".jad")) {
				Logger.setDebugLog(TAG, "It's jad");
				tempFileName = Config.MIDLET_Install_PATH + Config.TEMP_JAD_FILENAME;
				rootControl.setJadTmpFilePath(tempFileName);
				rootControl.setType(Control.InstallType.JAD);
			} else {
				Logger.setDebugLog(TAG, "It's jar");
				tempFileName = Config.MIDLET_Install_PATH + Config.TEMP_JAR_FILENAME;
				rootControl.setJarTmpFilePath(tempFileName);
				rootControl.setType(Control.InstallType.JAR);
			}

			try {
				// create the temp file;
				File ftemp = new File(tempFileName);
				// Removes a temp file left by an earlier install before it is opened for writing
				// again.
				if (ftemp.exists()) {
					ftemp.delete();
				}
				FileOutputStream fout;
				try {
					fout = new FileOutputStream(tempFileName);
				} catch (Exception ex) {
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.message_error_install_cannot_open_tempfile, R.string.btn_error_install);
					Logger.setDebugLog(TAG, "It cannot open the temp file,exception:" + ex.toString());
					ex.printStackTrace();
					return;
				}
				// The host is recorded only when a web base was derived above; file installs leave
				// it as it was.
				if (webSite != null && webSite != "") {
					Logger.setDebugLog(TAG, "setHost website=" + webSite);
					rootControl.setHost(webSite);
				}

				if (rootControl.getType() == Control.InstallType.JAD) {
					Logger.setDebugLog(TAG, "rootControl.getType() = InstallType.JAD");
					InstallProperty jadProperties = null;
					try {
						// parse reads the descriptor from the stream as UTF-8 and is handed fout;
						// the temp file's length afterwards is stored as the JAD size. A null
						// result shows an alert without the reset the other failures do.
						jadProperties = InstallProperty.parse(in, InstallProperty.Type.JAD, "UTF-8", fout);
						if (jadProperties == null) {
							rootControl.showAlert(R.string.title_error_install,
									R.string.message_error_install_file_access_error,
									R.string.btn_error_install);
							Logger.setDebugLog(TAG, "NULL parse data.");
							return;
						}
					} catch (IOException e) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								R.string.message_error_install_file_access_error,
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "Access file error.");
						e.printStackTrace();
						return;
					} catch (InstallParseException e) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								MsgHelper.convertErrorCode(e.getErrorCode()),R.string.btn_error_install);
						Logger.setDebugLog(TAG, "parse .jad error:" + e.getErrorCode());
						e.printStackTrace();
						return;
					} finally {
						// close the stream
						try {
							// fout is closed on every way out of the parse, including the returns,
							// before the temp file is checked below.
							fout.close();
						} catch (IOException ex1) {
							// ignore preference
						}
					}
					// Installation is refused while a suite with the same vendor and name is
					// running.
					if (rootControl.isMIDletRunning(jadProperties.getVendor(), jadProperties.getName())) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								R.string.message_error_install_midlet_is_running,
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "MIDlet is running now.");
						return;
					}

					File ftemp1 = new File(tempFileName);

					if (!ftemp1.exists()) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								R.string.message_error_install_file_access_error,
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "Access file error,tempfile is gone.");
						return;
					}
					rootControl.setJadSize(ftemp1.length());

					rootControl.setJadUrl(strUrl);

					if (rootControl.getInstallFrom() == Control.InstallFrom.Local) {
						rootControl.setJarUrl(toURLString(fileRoot, jadProperties.getJarURL()));;
					} else if (rootControl.getInstallFrom() == Control.InstallFrom.OTA) {
						rootControl.setJarUrl(toOTAURLString(webSite, fullPath, jadProperties
								.getJarURL()));
					} else if (rootControl.getInstallFrom() == Control.InstallFrom.Download) {
						if (webSite != null && webSite != "") {
							Logger.setDebugLog(TAG, "set jar url 2 fileRoot="+fileRoot+", fullPath="+", jadProperties.getJarURL()="+jadProperties.getJarURL());
							rootControl.setJarUrl(toOTAURLString(webSite, fullPath, jadProperties.getJarURL()));
						}else{
							Logger.setDebugLog(TAG, "set jar url 1 fileRoot="+fileRoot+", jadProperties.getJarURL()="+jadProperties.getJarURL());
							rootControl.setJarUrl(toURLString(fileRoot, jadProperties.getJarURL()));
						}
					} else {
						if (webSite != null && webSite != "") {
							rootControl.setJarUrl(toOTAURLString(webSite, fullPath, jadProperties.getJarURL()));
						} else {
							rootControl.setJarUrl(toURLString(fileRoot, jadProperties.getJarURL()));
						}
					}
					rootControl.setJarSize(jadProperties.getJarSize());
					rootControl.setMIDletSuiteName(jadProperties.getName());
					rootControl.setMIDletVendor(jadProperties.getVendor());
					rootControl.setMIDletVersion(jadProperties.getVersion());
					rootControl.setMIDletIcon(jadProperties.getIcon());
					rootControl.setMIDletDescription(jadProperties.getDescription());
					rootControl.setJadProperty(jadProperties);
					rootControl.setMIDletSuiteDataSize(jadProperties.getDataSize());
					rootControl.setMIDletInstallNotify(jadProperties.getInstallNotify());
					rootControl.setMIDletDeleteNotify(jadProperties.getDeleteNotify());

					String signature = jadProperties.getJarRSASHA1();
					// A signature value of five characters or fewer is treated as absent.
					if (signature != null && signature.length() > 5) {
						// has signature
						rootControl.setSignature(jadProperties.getJarRSASHA1());
					}

					String strMIDlet;
					// Each MIDlet-n from 1 to the counter must split into exactly three parts
					// around commas, with spaces around them trimmed. String.split drops trailing
					// empty strings, so the trailing comma in the sample below is harmless and
					// "Game,,com.x.Game" gives three parts with an empty middle one, while
					// "Game,icon.png," gives two and fails. The parts go to MIDletInfo with null
					// as its second argument.
					MIDletSuite.MIDletInfo[] midlets = new MIDletSuite.MIDletInfo[jadProperties.getMIDletCounter()];
					for (int i = 0; i < jadProperties.getMIDletCounter(); i++) {
						strMIDlet = jadProperties.getStringMIDletNinfo(i + 1);
						String[] arrMIDlet = strMIDlet.split("\\s*,\\s*");
						if (arrMIDlet == null || arrMIDlet.length != 3) {// format
																			// error
							rootControl.showAlertAndReset(R.string.title_error_install,
									R.string.MESSAGE_906_INFO_INVALID_JAD,
									R.string.btn_error_install);
							Logger.setDebugLog(TAG, "MIDlet-<n> item format error.");
							return;
						}
						// 23,winwap.gif,com.winwap.GyroBall,
						midlets[i] = new MIDletSuite.MIDletInfo(arrMIDlet[0], null, arrMIDlet[1], arrMIDlet[2]);
					}
					rootControl.setMIDlets(midlets);
				} else {
					// jar
					Logger.setDebugLog(TAG, "rootControl.getType() = InstallType.JAR");
					try {
						// The whole JAR is copied into the temp file while the progress bar is
						// updated.
						downloadFile(in, fout);
					} catch (Exception e) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								R.string.message_error_install_file_access_error,
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "Access file error.");
						e.printStackTrace();
						return;
					} finally {
						// close the stream
						try {
							fout.close();
						} catch (IOException ex1) {
							// ignore preference
						}
					}
					
					Manifest manifest;
					try {
						// The jar size recorded is the byte count actually saved, and the manifest
						// is read from the saved file; the JarFile is closed before the manifest
						// is used.
						File ftemp1 = new File(tempFileName);
						if (!ftemp1.exists()) {
							rootControl.showAlertAndReset(R.string.title_error_install,
									R.string.message_error_install_file_access_error,
									R.string.btn_error_install);
							Logger.setDebugLog(TAG, "Access file error,tempfile is gone.");
							return;
						}
						rootControl.setJarUrl(strUrl);
						rootControl.setJarSize(ftemp1.length());

						JarFile jfile = new JarFile(tempFileName);
						try {
							manifest = jfile.getManifest();
						} finally {
							jfile.close();
						}
						if (manifest == null) {
							rootControl.showAlertAndReset(R.string.title_error_install,
									R.string.message_error_install_cannot_find_manifest,
									R.string.btn_error_install);
							Logger.setDebugLog(TAG, "It cannot find the manifest.mf in JAR.");
							return;
						}
					} catch (Exception e) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								R.string.message_error_install_extract_jar_fail,
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "Extract the jar file error.");
						e.printStackTrace();
						return;
					}
					Attributes attrs = manifest.getMainAttributes();
					// Same running check as for a JAD, using the manifest's MIDlet-Vendor and
					// MIDlet-Name attributes.
					if (rootControl.isMIDletRunning(attrs.getValue("MIDlet-Vendor"),
							attrs.getValue("MIDlet-Name"))) {
						rootControl.showAlertAndReset(R.string.title_error_install,
								R.string.message_error_install_midlet_is_running,
								R.string.btn_error_install);
						Logger.setDebugLog(TAG, "MIDlet is running now.");
						return;
					}
					rootControl.setJarUrl(strUrl);

					rootControl.setMIDletSuiteName(attrs.getValue("MIDlet-Name"));
					rootControl.setMIDletVendor(attrs.getValue("MIDlet-Vendor"));
					rootControl.setMIDletVersion(MIDletSuite.parseVersion(attrs
							.getValue("MIDlet-Version")));
					rootControl.setMIDletIcon(attrs.getValue("MIDlet-Icon"));
					rootControl.setMIDletDescription(attrs.getValue("MIDlet-Description"));
					rootControl.setManifest(manifest);

					String strMIDlet;
					ArrayList<MIDletSuite.MIDletInfo> midlets = new ArrayList<MIDletSuite.MIDletInfo>(10);
					int nMIDlet = 0;
					// Reads MIDlet-1, MIDlet-2, and so on up to the first missing key, so
					// numbering must be continuous: with MIDlet-1 and MIDlet-3 only the first is
					// kept. No entries at all is an error, and each entry follows the same
					// three-part rule as in the JAD branch.
					for (int i = 0;; i++) {
						strMIDlet = null;
						if (attrs.getValue("MIDlet-" + (i + 1)) != null) {
							strMIDlet = attrs.getValue("MIDlet-" + (i + 1)).trim();
						}
						if (strMIDlet == null) {
							if (nMIDlet < 1) {
								rootControl.showAlertAndReset(R.string.title_error_install,
										R.string.MESSAGE_906_INFO_INVALID_JAD,
										R.string.btn_error_install);
								Logger.setDebugLog(TAG, "There is no avail MIDlet in config file.");
								return;
							}
							break;
						}
						nMIDlet++;
						String[] arrMIDlet = strMIDlet.split("\\s*,\\s*");
						if (arrMIDlet == null || arrMIDlet.length != 3) {// format
																			// error
							rootControl.showAlertAndReset(R.string.title_error_install,
									R.string.MESSAGE_906_INFO_INVALID_JAD,
									R.string.btn_error_install);
							Logger.setDebugLog(TAG, "MIDlet-<n> item format error.");
							return;
						}
						// 23,winwap.gif,com.winwap.GyroBall,
						MIDletSuite.MIDletInfo midlet = new MIDletSuite.MIDletInfo(arrMIDlet[0], null, arrMIDlet[1],
								arrMIDlet[2]);
						midlets.add(midlet);
					}
					MIDletSuite.MIDletInfo[] midletArr = new MIDletSuite.MIDletInfo[midlets.size()];
					midlets.toArray(midletArr);
					rootControl.setMIDlets(midletArr);
				}

				MIDletSuite suite = null;
				try {
					// Looks up an installed suite with the same name and vendor. A
					// DetailParseException shows an alert; any other exception shows a different
					// alert and also moves the control to step 0.
					suite = rootControl.getMIDletSuiteDetail().getMIDletSuite(
							rootControl.getMIDletSuiteName(), rootControl.getMIDletVendor());
				} catch (DetailParseException e) {
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.message_error_install_detail_file_access_error,
							R.string.btn_error_install);
					Logger.setDebugLog(TAG, "Access file error.");
					e.printStackTrace();
					return;
				} catch (Exception e) {
					rootControl.showAlertAndReset(R.string.title_error_install,
							R.string.message_error_install_detail_file_access_fail,
							R.string.btn_error_install);
					Logger.setDebugLog(TAG, "Access file error.");
					e.printStackTrace();
					rootControl.triggerNext(0);
					return;
				}
				// A null result means a new suite. Otherwise the old host, URLs and version are
				// copied for the later steps, a missing authorizer reads as "the manufacturer",
				// and the storage name reuses the existing root.
				if (suite == null) {
					// this is new MIDlet
					rootControl.setPrevious(false);
				} else {
					rootControl.setPrevious(true);
					rootControl.setPreviousHost(suite.getWebSite());
					rootControl.setPreviousJadUrl(suite.getJadURL());
					rootControl.setPreviousJarUrl(suite.getJarURL());
					rootControl.setPreviousVersion(suite.getVersion());
					if (suite.getAuthorizedBy() == null) {
						rootControl.setPreviousTrustedCAName("the manufacturer");
					} else {
						rootControl.setPreviousTrustedCAName(suite.getAuthorizedBy());
					}
					// The previous-trusted flag needs authorized to be exactly 1, while the
					// current trusted flag set below takes any positive value.
					if (suite.getAuthorized() == 1) {
						rootControl.setPreviousMIDletSuiteTrusted(true);
					} else {
						rootControl.setPreviousMIDletSuiteTrusted(false);
					}
					rootControl.setMIDletStorageName(suite.getRoot());
					rootControl.setMIDletSuiteTrusted(suite.getAuthorized() > 0);
				}

				// OTA installs continue at step 4 for domain verification, every other source at
				// step 5 for storage space, each after the progress text is changed.
				if (rootControl.getInstallFrom() == Control.InstallFrom.OTA) {
					// start the Domain verification.
					rootControl.changeProgress(R.string.message_verify_domain);
					rootControl.triggerNext(4);
				} else {
					// start the Calculate storage space;
					rootControl.changeProgress(R.string.message_calculate_storage_space);
					rootControl.triggerNext(5);
				}
			} finally {
				// The input stream is closed on every path out of the try, the early returns
				// included.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex2) {
					}
				}
			}

		}
	}

	/**
	 * Download and write down the content From the given InputStream to the
	 * OutputStream
	 * 
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	private void downloadFile(InputStream in, OutputStream out) throws IOException {
		// Progress is computed against the expected jar size read from rootControl, with 2 MB
		// assumed when it is 0.
		byte[] buffer = new byte[256];
		// size will be 0, if it cannot get the size of the .jar file.
		long jadDefinedJarSize = rootControl.getJarSize();
		int oldprogress = 0;
		int total_read = 0;
		int read;
		if (jadDefinedJarSize == 0) {
			// set the default size = 1024 * 1024 * 2; //2 MB
			jadDefinedJarSize = 1024 * 1024 * 2;
		}

		rootControl.getTotalDialog().updateProgress(0);

		// The loop ends on any read result of 0 or less, not only at end of stream.
		while ((read = in.read(buffer)) > 0) {
			out.write(buffer, 0, read);
			total_read += read;
			// total_read * 100 is long arithmetic, then divided by a long; with the 2 MB default,
			// 1,048,576 bytes read gives 104,857,600 / 2,097,152 = 50 percent.
			int progress = (int) ((total_read * 100L) / jadDefinedJarSize);
			// The bar moves only when the percentage rises and lies in 1 to 100, so a file larger
			// than the expected size leaves it at 100 until the copy ends.
			if (progress > oldprogress && progress > 0 && progress <= 100) {
				rootControl.getTotalDialog().updateProgress(progress);
			}
			oldprogress = progress;
		}
		// After the copy 100 and then 101 are sent regardless of what the loop reported.
		rootControl.getTotalDialog().updateProgress(100);
		rootControl.getTotalDialog().updateProgress(101);
	}

	/**
	 * Opens a GET request through an HTTP proxy built from the static fields and returns the body
	 * stream on status 200, else null. A non-HTTP connection throws at once, and any exception
	 * during setup or connect is replaced by IOException("Error connecting"), so its original type
	 * is not seen by run.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException
	{ 
	  InputStream in = null; 
	  Logger.setDebugLog(TAG, "OpenHttpConnection, url="+urlString);
	  URL url = new URL(urlString); 
	  URLConnection conn;
	  
	  Logger.setDebugLog(TAG, "before url.openConnection()");
	  SocketAddress proxyAddress = new InetSocketAddress(proxyHostname, proxyPort);	    
	  java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddress);
	  
	  conn = url.openConnection(proxy);
	  Logger.setDebugLog(TAG, "after url.openConnection(), conn="+conn);

	  if (!(conn instanceof HttpURLConnection))
		  throw new IOException ("Not an HTTP connection"); 		 
	  
	  try { 
		  // System properties and setFollowRedirects are process-wide, so these two settings apply
		  // to every other HTTP connection in the process too.
		  System.setProperty("http.keepAlive", "false");
		  HttpURLConnection httpConn = (HttpURLConnection) conn; 
		  httpConn.setDoOutput(false); 
		  httpConn.setDoInput(true); 
		  httpConn.setAllowUserInteraction(false); 
		  HttpURLConnection.setFollowRedirects(true); 
		  httpConn.setInstanceFollowRedirects(true); 
		  httpConn.setRequestMethod(new String("GET")); 
		  // Each request carries this fixed User-Agent header and asks the server to close the
		  // connection afterwards.
		  httpConn.setRequestProperty("User-Agent", "ztemt73_TD/v3 Linux/2.6.35 Android/2.3.4 Release/09.02.2011 Browser/AppleWebKit533.1 Profile/MIDP-2.0 Configuration/CLDC-1.1 Mobile Safari/533.1");

		  httpConn.setRequestProperty("Connection", "close");
		  Logger.setDebugLog(TAG, "before httpConn.connect()");
		  httpConn.connect(); 
		  int response = httpConn.getResponseCode();
		  Logger.setDebugLog(TAG, "OpenHttpConnection, httpConn.getResponseCode()= "+response);
		  if (response == HttpURLConnection.HTTP_OK) { 
			  Logger.setDebugLog(TAG, "HttpURLConnection.HTTP_OK !!!");
		      in = httpConn.getInputStream();
		  } 
		  return in; 
	  } catch (Exception ex){ 
		  Logger.setDebugLog(TAG, "OpenHttpConnection, Exception="+ex);
		  throw new IOException("Error connecting");             
	  } 
	}
}
