/*
 * Forwards the incoming intent to JAMLauncher, marked as an external MIDlet install that is not
 * yet installed, and closes itself at once. The intent must carry a data URI, because its scheme
 * is read for logging.
 */
package com.valvalio.nemogo.jam;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valvalio.nemogo.utility.Logger;

public class JAMExternalLauncher extends Activity
{
    private static final String TAG = "JAMExternalLauncher";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Start JAMLauncher
        Intent it = this.getIntent();
        Uri jadUri = it.getData();
        String scheme = jadUri.getScheme();

        Logger.setDebugLog(TAG, "onCreate() intent=" + it + ", uri=" + jadUri + ", scheme=" + scheme);

        // The same intent object is retargeted, so its data URI and action travel on to
        // JAMLauncher.
        it.setClassName(this, "com.valvalio.nemogo.jam.JAMLauncher");
        it.putExtra("extenalInstallMidlet", true);
        it.putExtra("midletInstalled", false);

        this.startActivity(it);
        // Finishing here keeps this pass-through activity off the back stack.
        this.finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        Logger.setDebugLog(TAG, "onDestroy()");
    }
}
