/*
 * Drives MainActivity through Phone under Robolectric and checks what the screen shows, what the
 * shared preferences hold and how the WireGuard backend moves the tunnel. Tests that need a
 * registered phone first write the preferences with store. They then restart or open the activity,
 * so a new activity is created after the values exist. VPN consent is either answered through
 * Phone or switched off beforehand with ShadowVpnService.setPrepareResult(null), which makes
 * VpnService.prepare report that nothing needs asking.
 */
package id.jsa.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.wireguard.android.backend.Tunnel;
import com.wireguard.crypto.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** What a registration stores, with the given server key. */
    static void store(String serverKey) {
        // commit() writes at once, so an activity opened afterwards sees these values; a fresh
        // random public key keeps the server key well-formed unless a test passes a bad one.
        RuntimeEnvironment.getApplication().getSharedPreferences("jsa-noc", 0).edit()
                .putString("privat", new KeyPair().getPrivateKey().toBase64()).putString("server", serverKey)
                .putString("endpoint", "noc.contoh-mandiri.example:51820").putString("nama", "hp-uji").commit();
    }

    @Test
    public void openShowsTheScreenThenStoredSettings() throws Exception {
        Phone phone = new Phone();
        assertTrue(phone.screen().contains("Belum terdaftar \u2014 masukkan kode dari NOC di bawah.\n[ Sambungkan ]"));
        store(new KeyPair().getPublicKey().toBase64());
        phone.restart();
        MainActivity app = phone.activity();
        assertTrue(phone.screen().contains("Belum tersambung. Tekan Sambungkan."));
        assertEquals("noc.contoh-mandiri.example:51820", app.endpoint);
        assertEquals("hp-uji", app.getName());
    }

    @Test
    public void connectAsksConsentThenTheTunnelGoesUpAndDown() throws Exception {
        Phone phone = new Phone();
        phone.tap("Sambungkan");
        // With nothing stored, connecting stops at this toast before any consent request.
        assertEquals("HP ini belum terdaftar. Masukkan kode dari NOC.", ShadowToast.getTextOfLatestToast());
        store(new KeyPair().getPublicKey().toBase64());
        phone.restart();
        phone.tap("Sambungkan");
        // The app asks for VPN consent with request code 1; denying it leaves the tunnel down and
        // shows the refusal text.
        assertEquals(1, phone.answerConsent(false));
        assertTrue(phone.screen().contains("Izin VPN ditolak."));
        phone.tap("Sambungkan");
        // Allowing also makes later prepare checks report no consent needed, so the backend can
        // bring the tunnel up.
        assertEquals(1, phone.answerConsent(true));
        assertTrue(phone.screen().contains("Terhubung \u2705"));
        assertTrue(phone.tap("Putuskan"));
        assertTrue(phone.screen().contains("Belum tersambung. Tekan Sambungkan.\n[ Sambungkan ]"));
    }

    @Test
    public void backendStateChangesReachTheScreen() throws Exception {
        store(new KeyPair().getPublicKey().toBase64());
        ShadowVpnService.setPrepareResult(null);
        Phone phone = new Phone();
        phone.tap("Sambungkan");
        MainActivity app = phone.activity();
        // The backend is driven from another thread with the activity as the Tunnel, so
        // onStateChange runs off the main thread; setState is synchronized with the UI's own
        // calls.
        Thread engine = new Thread(() -> {
            try {
                app.backend.setState(app, Tunnel.State.DOWN, null);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        engine.start();
        engine.join();
        // The assertion comes only after the main looper has idled, so any UI update posted from
        // the engine thread has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(phone.screen().contains("Belum tersambung. Tekan Sambungkan.\n[ Sambungkan ]"));
    }

    @Test
    public void malformedServerKeyFailsToConnect() throws Exception {
        // The expected message matches what Config.parse gives when a PublicKey value fails
        // Key.fromBase64: an IllegalArgumentException reading Bad PublicKey (...), shown with its
        // class name.
        store("bukan-kunci");
        ShadowVpnService.setPrepareResult(null);
        Phone phone = new Phone();
        phone.tap("Sambungkan");
        assertTrue(phone.screen().contains("Gagal menyambung \u2014 IllegalArgumentException: Bad PublicKey"));
    }

    @Test
    public void extractJsonValueReadsStringValuesOnly() {
        // Only quoted string values are returned, with spaces around the colon allowed; a number,
        // a missing key or null input all give null.
        assertEquals("a/b=", MainActivity.extractJsonValue("{\"n\": 5, \"k\" :  \"a/b=\"}", "k"));
        assertNull(MainActivity.extractJsonValue("{\"n\": 5}", "n"));
        assertNull(MainActivity.extractJsonValue("{\"k\": \"v\"}", "x"));
        assertNull(MainActivity.extractJsonValue(null, "k"));
    }
}
