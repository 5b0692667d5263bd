/*
 * Checks three kind-numbered helpers from app.config. ConfigWriter appends one config line per
 * kind to a shared StringBuilder. ConfigValueSupplier builds the error for a section line that is
 * no attribute. EndpointFormatter turns an address or an endpoint into text. The expected text
 * assumes the endpoint's host name resolves to the loopback address on the machine that runs the
 * test.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wireguard.config.InetEndpoint;
import com.wireguard.crypto.Key;

import java.net.InetAddress;
import java.util.Optional;

import org.junit.Test;

public class AppConfigTest {
    private static final String KEY = "AQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQEBAQE=";
    private final InetEndpoint endpoint = InetEndpoint.parse("noc.contoh-mandiri.example:51820");

    @Test
    public void eachKindWritesItsValue() {
        // The array index is the kind: kinds 0 to 3 take Integers, 4, 5 and 8 the endpoint, 6 and
        // 9 seconds, and 7 and 10 a Key.
        Object[] values = {51820, 1380, 51821, 1381, endpoint, endpoint, 25, Key.fromBase64(KEY), endpoint, 26,
                Key.fromBase64(KEY)};
        StringBuilder out = new StringBuilder();
        for (int kind = 0; kind < values.length; kind++) {
            // Every writer appends to the same builder, so one string holds all eleven lines in
            // kind order.
            new ConfigWriter(out, kind).accept(values[kind]);
        }
        // Kinds 5 and 8 write the endpoint resolved, and kind 10 writes the key in hex rather than
        // base64.
        assertEquals("ListenPort = 51820\nMTU = 1380\nlisten_port=51821\nmtu=1381\n"
                + "Endpoint = noc.contoh-mandiri.example:51820\nendpoint=127.0.0.1:51820\n"
                + "PersistentKeepalive = 25\nPresharedKey = " + KEY + "\nEndpoint = 127.0.0.1:51820\n"
                + "persistent_keepalive_interval=26\npreshared_key=" + "01".repeat(32) + "\n", out.toString());
    }

    @Test(expected = ClassCastException.class)
    public void aValueOfTheWrongTypeIsRefused() {
        // Kind 7 takes a Key, so an Integer fails on the cast.
        new ConfigWriter(new StringBuilder(), 7).accept(25);
    }

    @Test
    public void supplierNamesTheSectionAndFormatterGivesText() {
        // Kind 0 names [Interface] and kind 1 names [Peer]; get() returns the exception instead of
        // throwing it.
        assertTrue(((Exception) new ConfigValueSupplier("x", 0).get()).getMessage().contains("[Interface]: x"));
        assertTrue(((Exception) new ConfigValueSupplier("x", 1).get()).getMessage().contains("[Peer]: x"));
        // Kind 0 formats an address, while kind 1 gives the endpoint resolved inside an Optional.
        assertEquals("127.0.0.1", new EndpointFormatter(0).apply(InetAddress.getLoopbackAddress()));
        assertEquals("127.0.0.1:51820", ((Optional<?>) new EndpointFormatter(1).apply(endpoint)).get().toString());
    }
}
