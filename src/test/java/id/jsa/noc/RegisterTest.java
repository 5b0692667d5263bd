/*
 * Registers the phone with the registration server and checks the app's screen and its shared
 * preferences. A fresh server with the two one-time codes is started before each test and stopped
 * after it, so codes and host numbers never carry over between tests.
 */
package id.jsa.noc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpsServer;

import noc.RegistrationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private HttpsServer server;
    /**
     * This is the same preference file the app writes, read directly to see what registration
     * stored.
     */
    private final SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("jsa-noc", 0);

    @Before
    public void startServer() throws Exception {
        // start needs the noc.keystore property set and listens on noc.port, or 443 where that is
        // unset.
        server = RegistrationServer.start("KODE-1", "KODE-2");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aGoodCodeStoresTheAnswerAndTheKeyStays() throws Exception {
        Phone phone = new Phone();
        phone.type("KODE-1");
        phone.tap("Daftarkan HP ini");
        assertTrue(phone.screen().contains("Belum tersambung. Tekan Sambungkan.\n[ Sambungkan ]\n  HP ini sudah terdaftar \u2705"));
        // A 32-byte key is 44 base64 characters: 4 × ceil(32 / 3) = 44.
        assertEquals(44, stored.getString("server", "").length());
        assertEquals("noc.contoh-mandiri.example:51820", stored.getString("endpoint", ""));
        assertEquals("robolectric", stored.getString("nama", ""));
        assertEquals("10.99.0.0/24, 10.22.0.0/16, 203.0.113.0/25, 203.0.113.128/25, 192.168.200.0/24",
                stored.getString("cakupan", ""));
        // The server hands out host numbers from 2 upward, so this first phone gets .2 and the
        // next registration gets .3.
        assertEquals("10.99.0.2", stored.getString("alamat", ""));
        String publicKey = stored.getString("publik", "");
        phone.type("KODE-2");
        phone.tap("Daftarkan HP ini");
        assertEquals("10.99.0.3", stored.getString("alamat", ""));
        // The second registration keeps the stored public key unchanged.
        assertEquals(publicKey, stored.getString("publik", ""));
    }

    @Test
    public void anEmptyOrRefusedCodeOrNoServerStoresNothing() throws Exception {
        Phone phone = new Phone();
        phone.tap("Daftarkan HP ini");
        // An empty code is stopped with a toast, and the screen stays unregistered.
        assertEquals("Isi kodenya dulu.", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.screen().contains("Belum terdaftar. Teknisi"));
        phone.type("KODE-9");
        phone.tap("Daftarkan HP ini");
        // An unknown code makes the server answer 403 with its galat text, which the app shows
        // after Server menolak.
        assertTrue(phone.screen().contains("Server menolak: {\"galat\": \"kode tidak dikenal"));
        // Stopping the server makes the next attempt fail to connect; stopServer still runs after
        // the test.
        server.stop(0);
        phone.type("KODE-1");
        phone.tap("Daftarkan HP ini");
        assertTrue(phone.screen().contains("Pendaftaran gagal (GALAT ConnectException)"));
        // None of the three failures stored a server key.
        assertFalse(stored.contains("server"));
    }
}
