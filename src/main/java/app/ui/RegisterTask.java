/*
 * Registers this device with the server off the UI thread and stores what the server returns.
 * doInBackground posts the one-time code, the public key and the device model as JSON, then
 * returns the response body as text, or a text starting with "GALAT" on an exception.
 * onPostExecute reads string fields from that text into the activity and preferences, where
 * TunnelStartTask later finds them, and then refreshes the screen.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Build;

import id.jsa.noc.MainActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RegisterTask extends AsyncTask {
    public final MainActivity activity;
    public final String code;

    public RegisterTask(MainActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        String result;
        HttpURLConnection conn = null;
        try {
            String body = new JSONObject()
                    .put("kode", this.code)
                    .put("publik", this.activity.publicKey)
                    .put("nama", Build.MODEL)
                    .toString();
            conn = (HttpURLConnection) new URL(
                    "https://noc.contoh-mandiri.example/api/wg-daftar").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.flush();
            out.close();
            int status = conn.getResponseCode();
            // A status of 400 or above reads the error stream, so an error body comes back like a
            // normal one and is caught later by the missing server key check.
            InputStream stream = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] chunk = new byte[2048];
            while (true) {
                // getErrorStream can return null when there is no body, and an empty string is
                // then returned.
                if (stream == null) {
                    return baos.toString("UTF-8");
                }
                int read = stream.read(chunk);
                // read gives -1 at end of stream, which ends the loop and decodes everything
                // collected so far as UTF-8.
                if (read <= 0) {
                    return baos.toString("UTF-8");
                }
                baos.write(chunk, 0, read);
            }
        } catch (Exception e) {
            // Reached only on an exception, and only the class name is kept, e.g. "GALAT
            // SocketTimeoutException" after the 15 or 20 second timeouts.
            result = "GALAT " + e.getClass().getSimpleName();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    public final void onPostExecute(Object result) {
        String response = (String) result;
        if (response == null || response.startsWith("GALAT")) {
            this.activity.hintText
                    .setText("Pendaftaran gagal (" + response + "). Periksa sambungan internet HP.");
            return;
        }
        String serverKey = MainActivity.extractJsonValue(response, "publik_server");
        String endpoint = MainActivity.extractJsonValue(response, "endpoint");
        String name = MainActivity.extractJsonValue(response, "nama_peer");
        // A body without "publik_server", such as an HTTP error body, counts as a rejection and
        // changes nothing.
        if (serverKey == null || serverKey.isEmpty()) {
            this.activity.hintText.setText("Server menolak: " + response);
            return;
        }
        this.activity.serverPublicKey = serverKey;
        // Endpoint and name replace the current values only when present, so the saves below
        // otherwise store what the activity already held.
        if (endpoint != null && !endpoint.isEmpty()) {
            this.activity.endpoint = endpoint;
        }
        if (name != null && !name.isEmpty()) {
            this.activity.peerName = name;
        }
        this.activity.savePreference("server", this.activity.serverPublicKey);
        this.activity.savePreference("endpoint", this.activity.endpoint);
        this.activity.savePreference("nama", this.activity.peerName);
        // "cakupan" and "alamat" are only stored, not kept on the activity. TunnelStartTask reads
        // them from preferences and uses its own defaults when they are absent.
        String coverage = MainActivity.extractJsonValue(response, "cakupan");
        if (coverage != null && !coverage.isEmpty()) {
            this.activity.savePreference("cakupan", coverage);
        }
        String address = MainActivity.extractJsonValue(response, "alamat");
        if (address != null && !address.isEmpty()) {
            this.activity.savePreference("alamat", address);
        }
        this.activity.hintText
                .setText("HP ini sudah terdaftar \u2705  Sekarang tinggal tekan Sambungkan.");
        // serverPublicKey is now set, so refreshState replaces the unregistered status text.
        this.activity.refreshState();
    }
}
