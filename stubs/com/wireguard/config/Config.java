// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): only what this app calls.
package com.wireguard.config;

import app.config.ConfigValueSupplier;

import com.wireguard.crypto.Key;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A checked wg-quick config: the [Interface] section's values and each [Peer]'s.
 */
public final class Config {
    private final Map<String, Object> interfaceValues = new LinkedHashMap<>();
    private final List<Map<String, Object>> peers = new ArrayList<>();

    private Config() {
    }

    /**
     * Reads a wg-quick config. A line outside a section, a line that is no attribute, an unknown
     * attribute or a malformed value throws IllegalArgumentException naming it.
     */
    public static Config parse(BufferedReader reader) throws IOException {
        Config config = new Config();
        Map<String, Object> section = null;
        int kind = 0;
        for (String raw = reader.readLine(); raw != null; raw = reader.readLine()) {
            String line = raw.replaceFirst("#.*", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.equalsIgnoreCase("[Interface]")) {
                section = config.interfaceValues;
                kind = 0;
            } else if (line.equalsIgnoreCase("[Peer]")) {
                section = new LinkedHashMap<>();
                config.peers.add(section);
                kind = 1;
            } else if (section == null) {
                throw new IllegalArgumentException("Line outside a section: " + line);
            } else if (line.indexOf('=') < 0) {
                throw (IllegalArgumentException) new ConfigValueSupplier(line, kind).get();
            } else {
                String name = line.substring(0, line.indexOf('=')).trim();
                String value = line.substring(line.indexOf('=') + 1).trim();
                try {
                    section.put(name, parseValue((kind == 0 ? "Interface." : "Peer.") + name, value));
                } catch (RuntimeException | UnknownHostException e) {
                    throw new IllegalArgumentException("Bad " + name + " (" + e.getMessage() + ")", e);
                }
            }
        }
        return config;
    }

    private static Object parseValue(String attribute, String value) throws UnknownHostException {
        switch (attribute.toLowerCase(Locale.ROOT)) {
            case "interface.privatekey":
            case "peer.publickey":
            case "peer.presharedkey":
                return Key.fromBase64(value);
            case "interface.address":
            case "peer.allowedips":
                List<Object> networks = new ArrayList<>();
                for (String network : value.split(",")) {
                    String[] parts = network.trim().split("/", -1);
                    // Only literal addresses: anything else would be looked up as a host name.
                    if (parts.length != 2 || !parts[0].matches("\\d{1,3}(\\.\\d{1,3}){3}|.*:.*")) {
                        throw new IllegalArgumentException("not IP/prefix: " + network.trim());
                    }
                    InetAddress address = InetAddress.getByName(parts[0]);
                    int prefix = Integer.parseInt(parts[1]);
                    if (prefix < 0 || prefix > address.getAddress().length * 8) {
                        throw new IllegalArgumentException("prefix out of range: " + network.trim());
                    }
                    networks.add(address.getHostAddress() + "/" + prefix);
                }
                return networks;
            case "interface.listenport":
            case "interface.mtu":
            case "peer.persistentkeepalive":
                return Integer.valueOf(value);
            case "peer.endpoint":
                return InetEndpoint.parse(value);
            // DNS, IncludedApplications and ExcludedApplications, which the library reads in
            // [Interface], are refused as unknown here.
            default:
                throw new IllegalArgumentException("unknown attribute " + attribute);
        }
    }
}
