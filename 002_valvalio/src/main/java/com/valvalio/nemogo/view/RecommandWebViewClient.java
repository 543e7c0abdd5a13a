/*
 * Web view client that reports page loads to a WebViewHolder and sends store links to an outside
 * app. mLoadingMode becomes -1 after cancel or after the first load error, and from then on
 * neither a finished page nor a further error is reported.
 */
package com.valvalio.nemogo.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.nemogo.utility.WebViewHolder;

public class RecommandWebViewClient extends WebViewClient {
  
  int mLoadingMode = 0;
  WebViewHolder mWebViewHolder;

  public RecommandWebViewClient(WebViewHolder webViewHolder){
		mWebViewHolder = webViewHolder;
	}

  public void cancel() {
    mLoadingMode = -1; 
  }

  @Override
  public void onPageFinished(WebView view, String url) {
  	if (mLoadingMode != -1) {
  		mWebViewHolder.response(true, 0);
  	}
  }

  @Override
  public void onReceivedError(WebView view, int errorCode,
  							 String description, String failingUrl){
  	//Only handle for the first error code when loading.
  	if (mLoadingMode != -1) { 
  		mLoadingMode = -1;
  		mWebViewHolder.response(false, errorCode); 
  	}
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Links containing the store app path are opened with an ACTION_VIEW intent started through
    // the holder, which must be an Activity. If no app accepts the intent, the page loads in this
    // view instead. Returning true tells the WebView that this client decided where every URL
    // goes.
    if (url.trim().contains("play.google.com/store/apps/")) {
      // if the link belong to android market, send it to market application.
      Intent i= new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      try {
    	  ((Activity)mWebViewHolder).startActivity(i);
	  } catch(ActivityNotFoundException e) {

		  e.printStackTrace();
		  view.loadUrl(url);
	  }
    } else {
      view.loadUrl(url);
    }
    return true;
  }
}
