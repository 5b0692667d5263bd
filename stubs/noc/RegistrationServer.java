// Stand-in for the NOC registration server (POST /api/wg-daftar), which can't be had here: it takes
// the one-time codes that the NOC issued, registers each phone's public key once, assigns it an
// address in 10.99.0.0/24 and answers with its own WireGuard key. Peers are kept in memory.
package noc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wireguard.crypto.Key;
import com.wireguard.crypto.KeyPair;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Settings (system properties): noc.port (443), noc.keystore for its TLS key (password changeit).
 */
public final class RegistrationServer {
    private final Set<String> codes;
    private final String publicKey = new KeyPair().getPublicKey().toBase64();
    private final String endpoint = "noc.contoh-mandiri.example:51820";
    private final String coverage = "10.99.0.0/24, 10.22.0.0/16, 203.0.113.0/25, 203.0.113.128/25, 192.168.200.0/24";
    private int nextHost = 2;

    private RegistrationServer(String... codes) {
        this.codes = new HashSet<>(Arrays.asList(codes));
    }

    /** Starts listening with HTTPS on 127.0.0.1; the codes are the ones the NOC has issued. */
    public static HttpsServer start(String... codes) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("noc.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(
                new InetSocketAddress("127.0.0.1", Integer.getInteger("noc.port", 443)), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/api/wg-daftar", new RegistrationServer(codes)::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String answer;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String key = Key.fromBase64(request.getString("publik")).toBase64();
            answer = register(request.getString("kode"), key, request.optString("nama", "hp"));
            status = 200;
        } catch (IllegalStateException e) {
            status = 403;
            answer = "{\"galat\": \"" + e.getMessage() + "\"}";
        } catch (Exception e) {
            status = 400;
            answer = "{\"galat\": \"permintaan tidak sah\"}";
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Uses up the code and keeps the peer; a refusal throws IllegalStateException saying why. */
    private synchronized String register(String code, String key, String phone) {
        if (nextHost > 254) {
            throw new IllegalStateException("alamat 10.99.0.0/24 sudah habis");
        }
        if (!codes.remove(code)) {
            throw new IllegalStateException("kode tidak dikenal atau sudah dipakai");
        }
        String name = phone.replaceAll("[^A-Za-z0-9_=+.-]", "-");
        name = name.substring(0, Math.min(name.length(), 12));
        String address = "10.99.0." + nextHost++;
        System.out.println("NOC peer " + name + " " + address + " " + key);
        return "{\"publik_server\": \"" + publicKey + "\", \"endpoint\": \"" + endpoint + "\", \"nama_peer\": \""
                + name + "\", \"cakupan\": \"" + coverage + "\", \"alamat\": \"" + address + "\"}";
    }
}
