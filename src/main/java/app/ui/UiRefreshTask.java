/*
 * Calls refreshState, and is posted through runOnUiThread so the view updates happen on the main
 * thread.
 */
package app.ui;

import id.jsa.noc.MainActivity;

public final class UiRefreshTask implements Runnable {
    public final MainActivity activity;

    public UiRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshState();
    }
}
