/*
 * Downloads the JAR named by rootControl's JAR URL into a temporary file under the MIDlet install
 * path, checks it and passes its manifest on to the next install step. process() runs on the
 * caller's thread: it switches the shared dialog to download progress, registers a cancel button,
 * and starts a thread that runs run(). run() opens the stream, either through the system's default
 * HTTP proxy or directly. It copies the data with downloadFile, which watches rootControl's
 * interrupt flag, then compares the file size with the expected size and reads the manifest. Each
 * failure shows an alert through showAlertAndReset and returns without calling triggerNext. The
 * proxy host and port are static fields that run() sets before OpenHttpConnection reads them, so
 * every instance and thread shares them.
 */
package com.valvalio.auer.Monkey_zh.installer;

import android.content.DialogInterface;
import android.net.Proxy;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class DownloadJarProcess extends AbstractInstallProcess implements Runnable {

    private static final String TAG = "DownloadJarProcess";

    /**
     * Proxy host read from the system in run() and used by OpenHttpConnection; null means the
     * direct openStream path is taken.
     */
    private static String proxyHostname = null;

    /**
     * Proxy port paired with proxyHostname; run() treats -1 as no proxy and opens the URL
     * directly.
     */
    private static int proxyPort = -1;


    @Override
    protected void process() {
        Logger.setDebugLog(TAG, "Process is starting ...");

        rootControl.getTotalDialog().changeProgress(R.string.message_download_jar_progress);

        // Cancel sets the interrupt flag, which downloadFile checks once per chunk, then hides the
        // progress dialog and moves to step 0 straight away; the worker thread stops at its next
        // chunk, and because the flag is set it shows no second error alert.
        rootControl.getTotalDialog().regProgressCancelBtn(R.string.btn_interrupt_install_progress, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.setDebugLog(TAG, "User cancel the download");
                rootControl.setInterrupt(true);
                rootControl.getTotalDialog().hide(MessageDialog.Type.PROGRESS);
                rootControl.triggerNext(0);
            }
        });
        // Network and file work run off the calling thread; this method returns as soon as the
        // thread has started.
        new Thread(this).start();
    }


    /**
     * Copies in to out in 256-byte chunks and reports progress as a percentage of the size held by
     * rootControl; on cancellation it closes both streams and throws IOException so that run()
     * deletes the partial file.
     */
    private void downloadFile(InputStream in, OutputStream out) throws IOException {

        byte[] buffer = new byte[256];
        int readLen = 0;
        long jadDefinedJarSize = rootControl.getJarSize();
        int oldprogress = 0;
        int total_read = 0;
        int progress;
        // fall back to an assumed size of 2 MB when the JAD gives none
        if(jadDefinedJarSize == 0L) 
        {
            jadDefinedJarSize = 2*1024*1024;
        }

        rootControl.getTotalDialog().updateProgress(0);

        // read returns -1 at end of stream, which ends the loop; with a 256-byte buffer it does
        // not return 0.
        while ((readLen = in.read(buffer)) > 0) 
        {
            if(rootControl.isInterrupt()) 
            {
                try 
                {
                    in.close();
                    out.close();
                } 
                catch(Exception eee) 
                {
                }

                throw new IOException();
            }

            out.write(buffer, 0, readLen);

            // progress
            total_read += readLen;
            // Multiplying by 100L makes the division long arithmetic; e.g. 768 bytes read of 1024
            // expected gives 76800/1024 = 75%.
            progress = (int)(total_read*100L/jadDefinedJarSize);
            // The dialog is updated only when the percentage rises and lies in 1..100, so a file
            // larger than expected never pushes values above 100 from inside the loop.
            if(progress > oldprogress && progress > 0 && progress <= 100) 
            {
                rootControl.getTotalDialog().updateProgress(progress);
            }
            oldprogress = progress;
        }
        // Both final values are sent only after the stream is exhausted, whether or not the
        // expected size was reached.
        rootControl.getTotalDialog().updateProgress(100);
        rootControl.getTotalDialog().updateProgress(101);

        
    }


    @Override
    public void run() {
        String url = rootControl.getJarUrl();
        InputStream in = null;
        String strFile = Config.MIDLET_Install_PATH + Config.TEMP_JAR_FILENAME;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        File ftemp = null;

        // The temp path is stored before any network access, so later steps can read it from
        // rootControl.
        rootControl.setJarTmpFilePath(strFile);
        try 
        {
            URL aURL = new URL(url);
            // The proxy settings are read again on each run and stored in the static fields that
            // OpenHttpConnection reads.
            proxyHostname = Proxy.getDefaultHost();
            proxyPort = Proxy.getDefaultPort();
            Logger.setDebugLog(TAG, " getDefaultHost=" + proxyHostname
                    + " ,getDefaultPort=" + proxyPort);
            // The proxy is used only when both host and port are set and the URL starts with
            // "http", which also matches https; other schemes use the URL's own openStream.
            if (null != proxyHostname && (-1) != proxyPort && url.startsWith("http")) {
                Logger.setDebugLog(TAG, "try proxy");
                in = OpenHttpConnection(url);
            } else {
                in = aURL.openStream();
            }
            // A null stream comes from OpenHttpConnection when the server answered with something
            // other than 200 OK.
            if (null == in) {
                rootControl.showAlertAndReset(R.string.title_error_install,
                        R.string.message_error_install_download_jar_error,
                        R.string.btn_error_install);
                return;
            }
        } 
        catch (Exception e1)  
        {
            Logger.setDebugLog(TAG, "It cannot download JAR, url:" + url);
            // A malformed URL or a failed connection is thrown before in is assigned, so it is
            // reported as an invalid URL.
            if(in == null) {
                rootControl.showAlertAndReset(R.string.title_error_install, 
                    R.string.message_error_install_invalid_url, R.string.btn_error_install);
                e1.printStackTrace();
                return;
            }
        }
        try 
        {
            // Wraps the network stream with an 8 KB buffer; the copy loop then reads 256 bytes at
            // a time from this buffer.
            bis = new BufferedInputStream(in, 8192);
            try 
            {
                fos = new FileOutputStream(strFile);
                try 
                {
                    // write the content into temp file
                    downloadFile(bis, fos);
                } 
                catch (Exception e2) 
                {
                    // After a user cancel the dialog has already been hidden and the flow
                    // advanced, so the alert is skipped; the partial file is deleted either way.
                    if (!rootControl.isInterrupt()) {
                        rootControl.showAlertAndReset(R.string.title_error_install, 
                                R.string.message_error_install_download_jar_error, R.string.btn_error_install);
                    }
                    Logger.setDebugLog(TAG, "It cannot open the JAR tempfile.");
                    e2.printStackTrace();
                    ftemp = new File(strFile);
                    if (ftemp.exists()) {
                        ftemp.delete();
                    }

                    return;
                } 
                finally 
                {
                    // fos is closed on both the success and the failure path; an exception from
                    // close falls into the e3 handler below.
                    fos.close();
                }
            } 
            catch (Exception e3) 
            {
                // Reached when the temp file cannot be created or closed; the file is removed so
                // no partial JAR is left behind.
                rootControl.showAlertAndReset(R.string.title_error_install, 
                        R.string.message_error_install_cannot_open_tempfile, R.string.btn_error_install);
                Logger.setDebugLog(TAG, "It cannot open the JAR tempfile.");
                e3.printStackTrace();
                ftemp = new File(strFile);
                if (ftemp.exists()) {
                    ftemp.delete();
                }

                return;
            } 
            finally
            {
                try 
                {
                    // Closing the buffered stream also closes the underlying network stream.
                    bis.close();
                } 
                catch (IOException ignored) 
                {
                }
            }
        } 
        finally
        {
            // Covers the case where wrapping in a BufferedInputStream failed and in is still open.
            if (in != null) 
            {
                try 
                {
                    in.close();
                } 
                catch (IOException ignored2) 
                {
                }
            }
        }
        try 
        {
            //  check the jar size
            ftemp = new File(strFile);

            long jadDefinedJarSize = rootControl.getJarSize();
            // length() returns 0 for a missing file, so the existence check below is what tells a
            // vanished file apart.
            long downloadJarSize = ftemp.length();

            if (!(ftemp.exists())) {
                rootControl.showAlertAndReset(R.string.title_error_install,
                        R.string.message_error_install_file_access_error,
                        R.string.btn_error_install);
                Logger.setDebugLog(TAG, "Access file error,tempfile is gone.");
                return;
            }

            // the downloaded jar size must be equal to the size given in the jad
            if (jadDefinedJarSize != downloadJarSize) {
                // An expected size of 0 matches only an empty file, because the 2 MB fallback in
                // downloadFile is used for progress alone.
                rootControl.showAlertAndReset(R.string.title_error_install,
                        R.string.MESSAGE_904_INFO_JAR_SIZE_MISMATCH,
                        R.string.btn_error_install);
                Logger.setDebugLog(TAG, "jar size mismatch, jadDefinedJarSize="
                        + jadDefinedJarSize + ", downloadJarSize=" + downloadJarSize);
                return;
            }
            // At this point the measured size equals the expected size, so rootControl keeps an
            // unchanged value.
            rootControl.setJarSize(downloadJarSize);

            // extract the manifest.mf from JAR.
            JarFile jarFile = new JarFile(strFile);
            Manifest manifest;
            try {
                // The Manifest object stays usable after the JarFile is closed in the finally
                // block; getManifest returns null when the archive has no manifest entry.
                manifest = jarFile.getManifest();
            } finally {
                jarFile.close();
            }
            if (null != manifest) {
                // set the manifest object to the rootControl to keep.
                rootControl.setManifest(manifest);
            } else {
                rootControl.showAlertAndReset(R.string.title_error_install,
                        R.string.message_error_install_cannot_find_manifest,
                        R.string.btn_error_install);
                Logger.setDebugLog(TAG, "It cannot find the manifest.mf in JAR.");
                return;
            }
        } 
        catch (Exception e) 
        {
            // Extract JAR fail.
            rootControl.showAlertAndReset(R.string.title_error_install,
                    R.string.message_error_install_extract_jar_fail,
                    R.string.btn_error_install);
            Logger.setDebugLog(TAG, "Extract the jar file error.");
            e.printStackTrace();
            return;
        }
        // Only the full success path gets here; the message switches to attribute verification
        // before moving to step 8.
        rootControl.changeProgress(R.string.message_verify_attribute_progress);
        rootControl.triggerNext(8);

    }
    
    private InputStream OpenHttpConnection(String urlString) throws IOException 
    {
        InputStream inputStream = null;
        Logger.setDebugLog(TAG, "OpenHttpConnection, url=" + urlString);
        URL url = new URL(urlString);

        Logger.setDebugLog(TAG, "before url.openConnection()");
        
        SocketAddress proxyAddr = new InetSocketAddress(proxyHostname, proxyPort);
        java.net.Proxy httpProxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, proxyAddr);
        URLConnection conn = url.openConnection(httpProxy);
        
        Logger.setDebugLog(TAG, "after url.openConnection(), conn=" + conn);
        if(!(conn instanceof HttpURLConnection)) 
        {
            throw new IOException("Not an HTTP connection");
        }
        
        try 
        {
        
            // This is a JVM-wide system property, so it turns off keep-alive for every later
            // HttpURLConnection in the process, not just this one.
            System.setProperty("http.keepAlive", "false");
            HttpURLConnection httpConn = (HttpURLConnection)conn;
            httpConn.setDoOutput(false);
            httpConn.setDoInput(true);
            httpConn.setAllowUserInteraction(false);
            // The static setter changes the default for all later connections; the instance setter
            // makes this connection follow redirects whatever that default is.
            HttpURLConnection.setFollowRedirects(true);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod(new String("GET"));
            // A fixed User-Agent string is sent with every request, together with Connection:
            // close.
            httpConn.setRequestProperty("User-Agent", "ztemt73_TD/v3 Linux/2.6.35 Android/2.3.4 Release/09.02.2011 Browser/AppleWebKit533.1 Profile/MIDP-2.0 Configuration/CLDC-1.1 Mobile Safari/533.1");
            httpConn.setRequestProperty("Connection", "close");
            Logger.setDebugLog(TAG, "before httpConn.connect()");
            httpConn.connect();
    
            int response = httpConn.getResponseCode();
            Logger.setDebugLog(TAG, "OpenHttpConnection, httpConn.getResponseCode()= " + response);
            // Redirects have already been followed here, so a redirect that ends in 200 still
            // returns a stream.
            if(response == HttpURLConnection.HTTP_OK) 
            {
                Logger.setDebugLog(TAG, "HttpURLConnection.HTTP_OK !!!");
                inputStream = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            Logger.setDebugLog(TAG, "OpenHttpConnection, Exception=" + ex);
            throw new IOException("Error connecting");
        }
        return inputStream;

    } 
}
