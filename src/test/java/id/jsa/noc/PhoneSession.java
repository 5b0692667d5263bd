/*
 * Lets a person drive the app by hand. main puts the codes into a system property and runs session
 * through JUnit, so the Robolectric runner builds its sandbox around the session. session starts
 * the registration server with those codes and prints the screen. It then reads one command per
 * line, applies it through Phone and prints the command followed by the new screen.
 */
package id.jsa.noc;

import com.sun.net.httpserver.HttpsServer;

import noc.RegistrationServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The start: runs the NOC stand-in with the one-time codes given as arguments, then the app under
 * Robolectric as Android launches it, driven by lines on standard input: type TEXT, tap LABEL,
 * allow, deny, restart, quit. Not run by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public final class PhoneSession {
    public static void main(String[] args) throws Exception {
        // The session itself runs inside Robolectric's sandbox, so the codes go there as a property.
        System.setProperty("noc.codes", String.join(" ", args));
        // main itself runs outside the sandbox; only session runs inside it.
        Result result = JUnitCore.runClasses(PhoneSession.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // The exit status is 0 only when session finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        HttpsServer server = RegistrationServer.start(System.getProperty("noc.codes").split(" "));
        Phone phone = new Phone();
        System.out.print(phone.screen());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            // The line is split at the first space: tap Daftarkan HP ini gives tap and Daftarkan
            // HP ini.
            String[] words = line.trim().split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            boolean done = true;
            switch (words[0]) {
                case "type": phone.type(rest); break;
                case "tap": done = phone.tap(rest); break;
                // answerConsent gives -1 when no consent was asked for, which prints as nothing to
                // do.
                case "allow": done = phone.answerConsent(true) >= 0; break;
                case "deny": done = phone.answerConsent(false) >= 0; break;
                case "restart": phone.restart(); break;
                default: done = false;
            }
            System.out.print("> " + line.trim() + (done ? "" : "   (nothing to do)") + "\n" + phone.screen());
        }
        // Stops the server at once, without waiting for exchanges in progress.
        server.stop(0);
    }
}
