// Plain stand-in for the AppLovin MAX SDK (an ad service): no ads are fetched or shown.
package com.applovin.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** The stand-in's debugger screen: the SDK's state as text. */
public class MediationDebuggerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLovinSdk sdk = AppLovinSdk.getInstance(this);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText("Mediation debugger (stand-in)\nInitialized: " + sdk.mInitialized
                + "\nMediation provider: " + sdk.getMediationProvider()
                + "\nUser identifier: " + sdk.getUserIdentifier()
                + "\nTest devices: " + sdk.getSettings().mTestDeviceIds);
        setContentView(tv);
    }
}
