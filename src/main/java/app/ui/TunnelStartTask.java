/*
 * Brings the tunnel up off the UI thread. doInBackground assembles WireGuard config text from the
 * activity's keys and endpoint plus the stored coverage and address. It parses that text with
 * Config.parse and asks the backend to set the tunnel UP. It returns an empty string or an error
 * text, which onPostExecute shows after refreshing.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.config.Config;

import id.jsa.noc.MainActivity;

import java.io.BufferedReader;
import java.io.StringReader;

public final class TunnelStartTask extends AsyncTask {
    public final MainActivity activity;

    public TunnelStartTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            SharedPreferences prefs = activity.getSharedPreferences("jsa-noc", Context.MODE_PRIVATE);
            // The coverage text becomes the AllowedIPs list exactly as stored.
            String coverage = prefs.getString("cakupan", "10.99.0.0/24, 10.22.0.0/16, 203.0.113.0/25, 203.0.113.128/25, 192.168.200.0/24");
            String address = prefs.getString("alamat", "");
            // For a non-negative hash the host part is between 20 and 219. For example, a hash of
            // 1234 gives 1234 % 200 = 34, plus 20, so the address is 10.99.0.54.
            if (address.isEmpty()) {
                // No address assigned by the server: derive one from the peer name
                address = "10.99.0." + ((Math.abs(activity.peerName.hashCode()) % 200) + 20);
            }
            String config = "[Interface]\nPrivateKey = " + activity.privateKey + "\nAddress = "
                    + address + "/24\nMTU = 1380\n\n[Peer]\nPublicKey = " + activity.serverPublicKey
                    + "\nAllowedIPs = " + coverage + "\nEndpoint = " + activity.endpoint
                    + "\nPersistentKeepalive = 25\n";
            Config parsed = Config.parse(new BufferedReader(new StringReader(config)));
            // The activity itself is passed as the Tunnel, so the backend uses its getName and
            // reports state changes to its onStateChange.
            activity.backend.setState(activity, Tunnel.State.UP, parsed);
            return "";
        } catch (Exception e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        String error = (String) result;
        // An empty string means success. refreshState runs first, so an error text stays.
        this.activity.refreshState();
        if (error != null && !error.isEmpty()) {
            this.activity.statusText.setText("Gagal menyambung \u2014 " + error);
            Toast.makeText(this.activity, "Gagal: " + error, Toast.LENGTH_LONG).show();
        }
    }
}
