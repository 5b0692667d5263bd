/*
 * Main screen, built in code, which keeps the registration and tunnel state in public fields that
 * the listener and task classes read and write. onCreate builds the views, loads the saved keys,
 * server key, endpoint and name from the "jsa-noc" preferences, and then calls refreshState.
 * Registering fills serverPublicKey. Connecting goes through startTunnel, the VPN consent dialog
 * and TunnelStartTask. As the Tunnel handed to the backend, the activity supplies the tunnel name
 * and receives state changes, which trigger a refresh.
 */
package id.jsa.noc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wireguard.android.backend.GoBackend;
import com.wireguard.android.backend.Tunnel;

import app.ui.ButtonClickListener;
import app.ui.TunnelStartTask;
import app.ui.UiRefreshTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements Tunnel {
    public static final int DEFAULT_FLAG = 0;

    /**
     * An empty privateKey means no key pair exists yet, and ButtonClickListener creates one on the
     * first registration.
     */
    public String privateKey = "";
    public String publicKey = "";
    public String endpoint = "203.0.113.219:51820";
    /**
     * An empty serverPublicKey means not registered: startTunnel then refuses to connect and
     * refreshState shows the unregistered text.
     */
    public String serverPublicKey = "";
    public String peerName = "noc-hp";
    public GoBackend backend;
    public TextView statusText;
    public TextView hintText;
    public EditText codeInput;
    public Button connectButton;
    /**
     * The result of the last backend state check in refreshState, which the connect button reads
     * to choose between stop and start.
     */
    public boolean connected = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backend = new GoBackend(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 22 dp to pixels; for example, a density of 2.0 gives 44 px of padding on each
        // side.
        int pad = (int) (22 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFF9EC);

        TextView title = new TextView(this);
        title.setText("CM NOC");
        title.setTextSize(26);
        title.setTextColor(0xFF302828);
        root.addView(title);

        TextView tag = new TextView(this);
        tag.setText("Akses lapangan untuk tim NOC PT Contoh Mandiri");
        tag.setTextSize(13);
        tag.setTextColor(0xFF6B6257);
        root.addView(tag);

        statusText = new TextView(this);
        statusText.setTextSize(15);
        statusText.setPadding(0, (int) (18 * getResources().getDisplayMetrics().density), 0, 0);
        root.addView(statusText);

        connectButton = new Button(this);
        connectButton.setText("Sambungkan");
        connectButton.setTextSize(17);
        LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        bp.topMargin = (int) (14 * getResources().getDisplayMetrics().density);
        connectButton.setLayoutParams(bp);
        // Kind 0 is the connect and disconnect toggle, and kind 1 below is registration.
        connectButton.setOnClickListener(new ButtonClickListener(this, 0));
        root.addView(connectButton);

        hintText = new TextView(this);
        hintText.setTextSize(12);
        hintText.setTextColor(0xFF6B6257);
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hp.topMargin = (int) (26 * getResources().getDisplayMetrics().density);
        hintText.setLayoutParams(hp);
        hintText.setText("Belum terdaftar. Teknisi cukup mengisi KODE sekali pakai dari NOC;\nsetelah itu tombol di atas bisa dipakai selamanya.");
        root.addView(hintText);

        codeInput = new EditText(this);
        codeInput.setHint("KODE sekali pakai dari NOC");
        codeInput.setTextSize(15);
        root.addView(codeInput);

        Button reg = new Button(this);
        reg.setText("Daftarkan HP ini");
        reg.setOnClickListener(new ButtonClickListener(this, 1));
        root.addView(reg);

        setContentView(root);

        // A failure here keeps the defaults for any field not yet read.
        try {
            SharedPreferences p = getSharedPreferences("jsa-noc", MODE_PRIVATE);
            privateKey = p.getString("privat", "");
            publicKey = p.getString("publik", "");
            serverPublicKey = p.getString("server", "");
            endpoint = p.getString("endpoint", "203.0.113.219:51820");
            peerName = p.getString("nama", "noc-hp");
        } catch (Exception e) {
        }
        // Must run after the views exist, because refreshState writes to connectButton and
        // statusText.
        refreshState();
    }

    public final void savePreference(String key, String val) {
        try {
            // apply writes asynchronously and any exception is swallowed, so callers get no signal
            // that saving failed.
            getSharedPreferences("jsa-noc", MODE_PRIVATE).edit().putString(key, val).apply();
        } catch (Exception e) {
        }
    }

    public final void refreshState() {
        try {
            // Any exception from the backend is treated as disconnected.
            connected = backend.getState(this) == Tunnel.State.UP;
        } catch (Exception e) {
            connected = false;
        }
        connectButton.setText(connected ? "Putuskan" : "Sambungkan");
        if (serverPublicKey.isEmpty()) {
            statusText.setText("Belum terdaftar \u2014 masukkan kode dari NOC di bawah.");
        } else {
            statusText.setText(connected ? "Terhubung \u2705  akses NOC lapangan aktif." : "Belum tersambung. Tekan Sambungkan.");
        }
    }

    public final void startTunnel() {
        if (serverPublicKey.isEmpty()) {
            Toast.makeText(this, "HP ini belum terdaftar. Masukkan kode dari NOC.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // prepare returns an Intent while the user has not granted VPN permission and null
            // once it is granted. Request code 1 ties the consent result to onActivityResult.
            Intent i = VpnService.prepare(this);
            if (i != null) {
                startActivityForResult(i, 1);
            } else {
                new TunnelStartTask(this).execute();
            }
        } catch (Exception e) {
            statusText.setText("Gagal: " + e.getMessage());
        }
    }

    @Override
    public final void onActivityResult(int req, int res, Intent d) {
        super.onActivityResult(req, res, d);
        if (req == 1) {
            // After consent, startTunnel runs again and this time prepare returns null.
            if (res == RESULT_OK) {
                startTunnel();
            } else {
                statusText.setText("Izin VPN ditolak. Aplikasi tidak bisa menyambung tanpa izin itu.");
            }
        }
    }

    @Override
    public final String getName() {
        // The peer name serves as the tunnel name given to the backend.
        return peerName;
    }

    @Override
    public final void onStateChange(Tunnel.State newState) {
        // Posted to the UI thread, because views can only be changed there.
        runOnUiThread(new UiRefreshTask(this));
    }

    /**
     * Returns the first string value for key found in the JSON text, or null when there is none.
     * The key goes into the regex unescaped, and the value may not contain a double quote, so a
     * number or nested value never matches. For example, {"endpoint": "a:1"} gives "a:1", while
     * {"port": 51820} gives null. A null json is searched as an empty string and also yields null.
     */
    public static String extractJsonValue(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json == null ? "" : json);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }
}
