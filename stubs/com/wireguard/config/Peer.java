// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): only what this app calls.
package com.wireguard.config;

import com.wireguard.crypto.Key;

/**
 * The [Peer] section's syntax error and its value writers, in wg-quick and in userspace
 * (lower-case, resolved endpoint, hex key) form.
 */
public final class Peer {
    private Peer() {
    }

    /** The syntax error for a line of [Peer] that is no attribute. */
    public static IllegalArgumentException syntaxError(CharSequence line) {
        return new IllegalArgumentException("Syntax error in [Peer]: " + line);
    }

    public static void writeEndpoint(StringBuilder sb, InetEndpoint endpoint) {
        sb.append("Endpoint = ").append(endpoint).append('\n');
    }

    /** Writes endpoint resolved, userspace form; nothing where it does not resolve. */
    public static void writeUserspaceEndpoint(StringBuilder sb, InetEndpoint endpoint) {
        endpoint.getResolved().ifPresent(resolved -> sb.append("endpoint=").append(resolved).append('\n'));
    }

    /** Writes Endpoint resolved, wg-quick form; nothing where it does not resolve. */
    public static void writeResolvedEndpoint(StringBuilder sb, InetEndpoint endpoint) {
        endpoint.getResolved().ifPresent(resolved -> writeEndpoint(sb, resolved));
    }

    public static void writePersistentKeepalive(StringBuilder sb, Integer seconds) {
        sb.append("PersistentKeepalive = ").append(seconds).append('\n');
    }

    public static void writeUserspacePersistentKeepalive(StringBuilder sb, Integer seconds) {
        sb.append("persistent_keepalive_interval=").append(seconds).append('\n');
    }

    public static void writePresharedKey(StringBuilder sb, Key key) {
        sb.append("PresharedKey = ").append(key.toBase64()).append('\n');
    }

    public static void writeUserspacePresharedKey(StringBuilder sb, Key key) {
        sb.append("preshared_key=").append(key.toHex()).append('\n');
    }
}
