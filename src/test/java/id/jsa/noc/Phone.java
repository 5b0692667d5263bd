/*
 * Acts as the user and as Android for MainActivity under Robolectric: it opens and restarts the
 * activity through an ActivityController, finds views among the direct children of the layout's
 * root and answers the VPN consent request. Every action that can start work ends in settle, which
 * waits for AsyncTask's thread pool to drain and then idles the main looper, so callers can read
 * the screen at once. screen keeps a count of the toasts it has already reported, so each new
 * toast is printed once.
 */
package id.jsa.noc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * What a person does on the phone, and what Android does as its host, under Robolectric. After
 * each step the app's background work finishes and the UI thread runs what it posted.
 */
final class Phone {
    /**
     * Replaced on each open, so activity() always returns the newest activity.
     */
    private ActivityController<MainActivity> controller;
    /**
     * How many toasts screen has already reported; only a higher count adds a TOAST line.
     */
    private int toastsSeen;

    Phone() throws InterruptedException {
        open();
    }

    /** Android launches the app: created, started, resumed. */
    void open() throws InterruptedException {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
    }

    /** Closes the app and opens it again; stored settings stay. */
    void restart() throws InterruptedException {
        // The old activity is torn down first; preferences belong to the application and so
        // outlive it.
        controller.pause().stop().destroy();
        open();
    }

    MainActivity activity() {
        return controller.get();
    }

    void type(String text) {
        // Sets every direct EditText child to the same text; no settle follows, so any work this
        // triggers is not waited for.
        for (int i = 0; i < root().getChildCount(); i++) {
            if (root().getChildAt(i) instanceof EditText) {
                ((EditText) root().getChildAt(i)).setText(text);
            }
        }
    }

    /** Taps the button that shows label; false where none does. */
    boolean tap(String label) throws InterruptedException {
        for (int i = 0; i < root().getChildCount(); i++) {
            // Only direct children are searched and the label must match exactly; the first match
            // is clicked.
            if (root().getChildAt(i) instanceof Button && ((Button) root().getChildAt(i)).getText().toString().equals(label)) {
                root().getChildAt(i).performClick();
                settle();
                return true;
            }
        }
        return false;
    }

    private ViewGroup root() {
        // The first child of the content frame is the view the activity set as its content, which
        // must be a ViewGroup or this cast throws.
        return (ViewGroup) ((ViewGroup) activity().findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Answers the VPN consent screen that the app asked for; once allowed, Android answers consent
     * as given. Returns the request code, or -1 where none was asked for.
     */
    int answerConsent(boolean allow) throws InterruptedException {
        // Taking the request consumes it, so a second answer finds none and returns -1.
        ShadowActivity.IntentForResult asked = shadowOf(activity()).getNextStartedActivityForResult();
        if (asked == null) {
            return -1;
        }
        if (allow) {
            // With the prepare result null, VpnService.prepare reports from now on that no consent
            // is needed.
            ShadowVpnService.setPrepareResult(null);
        }
        shadowOf(activity()).receiveResult(asked.intent, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        settle();
        return asked.requestCode;
    }

    /** Each view's text (a field's hint where it is empty), and a toast shown since the last look. */
    String screen() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < root().getChildCount(); i++) {
            // Every child is assumed to be a TextView; Buttons and EditTexts are, and any other
            // view would throw here.
            TextView view = (TextView) root().getChildAt(i);
            boolean button = view instanceof Button;
            // For example, an empty field with hint Kode prints as (Kode) indented by two spaces,
            // and a button Sambungkan prints as [ Sambungkan ].
            out.append(button ? "[ " : "  ").append(view.length() == 0 ? "(" + view.getHint() + ")" : view.getText())
                    .append(button ? " ]\n" : "\n");
        }
        int shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        if (shown > toastsSeen) {
            toastsSeen = shown;
            // Several toasts since the last look still give one line, with only the latest text.
            out.append("  TOAST: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    /** Waits for the app's background tasks, then lets the UI thread run what they posted. */
    static void settle() throws InterruptedException {
        // Only work on this pool is awaited; threads the app starts some other way are not.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Idling first lets tasks queued from the UI thread be submitted; the 20 ms sleep
            // gives pool threads time to take them before the pool is checked.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // A final idle runs what the last finished task posted back to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
