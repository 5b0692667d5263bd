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
    public static IllegalArgumentException c(CharSequence line) {
        return new IllegalArgumentException("Syntax error in [Peer]: " + line);
    }

    /** Writes Endpoint as given, wg-quick form. */
    public static void f(StringBuilder sb, InetEndpoint endpoint) {
        sb.append("Endpoint = ").append(endpoint).append('\n');
    }

    /** Writes endpoint resolved, userspace form; nothing where it does not resolve. */
    public static void g(StringBuilder sb, InetEndpoint endpoint) {
        endpoint.getResolved().ifPresent(resolved -> sb.append("endpoint=").append(resolved).append('\n'));
    }

    /** Writes Endpoint resolved, wg-quick form; nothing where it does not resolve. */
    public static void b(StringBuilder sb, InetEndpoint endpoint) {
        endpoint.getResolved().ifPresent(resolved -> f(sb, resolved));
    }

    /** Writes PersistentKeepalive, wg-quick form. */
    public static void e(StringBuilder sb, Integer seconds) {
        sb.append("PersistentKeepalive = ").append(seconds).append('\n');
    }

    /** Writes persistent_keepalive_interval, userspace form. */
    public static void d(StringBuilder sb, Integer seconds) {
        sb.append("persistent_keepalive_interval=").append(seconds).append('\n');
    }

    /** Writes PresharedKey, wg-quick form. */
    public static void a(StringBuilder sb, Key key) {
        sb.append("PresharedKey = ").append(key.toBase64()).append('\n');
    }

    /** Writes preshared_key, userspace form. */
    public static void h(StringBuilder sb, Key key) {
        sb.append("preshared_key=").append(key.toHex()).append('\n');
    }
}
