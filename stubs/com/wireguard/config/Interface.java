// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): only what this app calls.
package com.wireguard.config;

/**
 * The [Interface] section's syntax error and its value writers, in wg-quick and in userspace
 * (lower-case) form.
 */
public final class Interface {
    private Interface() {
    }

    /** The syntax error for a line of [Interface] that is no attribute. */
    public static IllegalArgumentException c(CharSequence line) {
        return new IllegalArgumentException("Syntax error in [Interface]: " + line);
    }

    /** Writes ListenPort, wg-quick form. */
    public static void d(StringBuilder sb, Integer port) {
        sb.append("ListenPort = ").append(port).append('\n');
    }

    /** Writes MTU, wg-quick form. */
    public static void a(StringBuilder sb, Integer mtu) {
        sb.append("MTU = ").append(mtu).append('\n');
    }

    /** Writes listen_port, userspace form. */
    public static void e(StringBuilder sb, Integer port) {
        sb.append("listen_port=").append(port).append('\n');
    }

    /** Writes mtu, userspace form. */
    public static void b(StringBuilder sb, Integer mtu) {
        sb.append("mtu=").append(mtu).append('\n');
    }
}
