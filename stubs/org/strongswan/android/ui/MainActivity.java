// Stand-in for the strongSwan engine's own screen: shows the engine's state, error and gateway.
package org.strongswan.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.strongswan.android.logic.VpnEngine;

/**
 * Shows only state, error and gateway as text, while strongSwan's own main screen lists VPN
 * profiles.
 */
public class MainActivity extends Activity implements VpnEngine.Listener {
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mText = new TextView(this);
        mText.setPadding(48, 48, 48, 48);
        setContentView(mText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VpnEngine.get().addListener(this);
        stateChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VpnEngine.get().removeListener(this);
    }

    @Override
    public void stateChanged() {
        VpnEngine engine = VpnEngine.get();
        mText.setText("strongSwan\nstate: " + engine.getState() + "\nerror: " + engine.getErrorState()
                + "\ngateway: " + engine.getGateway());
    }
}
