/*
 * Takes the tunnel down off the UI thread by setting it DOWN with no config, then refreshes the
 * screen from the backend state. The returned text is not shown, so a failure appears only as the
 * status staying connected.
 */
package app.ui;

import android.os.AsyncTask;

import com.wireguard.android.backend.Tunnel;

import id.jsa.noc.MainActivity;

public final class TunnelStopTask extends AsyncTask {
    public final MainActivity activity;

    public TunnelStopTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        try {
            this.activity.backend.setState(this.activity, Tunnel.State.DOWN, null);
            return "";
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        this.activity.refreshState();
    }
}
