/*
 * Handles both buttons of the main screen. Kind 0 toggles the tunnel, and any other kind starts
 * registration with the typed code.
 */
package app.ui;

import android.view.View;
import android.widget.Toast;

import com.wireguard.crypto.KeyPair;

import id.jsa.noc.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public ButtonClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            // connected holds what the last refreshState read from the backend, so the toggle
            // follows that reading.
            if (activity.connected) {
                new TunnelStopTask(activity).execute();
            } else {
                activity.startTunnel();
            }
            return;
        }
        String code = activity.codeInput.getText().toString().trim();
        if (code.isEmpty()) {
            Toast.makeText(activity, "Isi kodenya dulu.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The key pair is created only once and saved under "privat" and "publik" before the
        // request. RegisterTask then sends this public key, and later launches reuse the pair.
        if (activity.privateKey.isEmpty()) {
            KeyPair pair = new KeyPair();
            activity.privateKey = pair.getPrivateKey().toBase64();
            activity.publicKey = pair.getPublicKey().toBase64();
            activity.savePreference("privat", activity.privateKey);
            activity.savePreference("publik", activity.publicKey);
        }
        activity.hintText.setText("Mendaftarkan ke server\u2026");
        new RegisterTask(activity, code).execute();
    }
}
