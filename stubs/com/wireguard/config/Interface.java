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
    public static IllegalArgumentException syntaxError(CharSequence line) {
        return new IllegalArgumentException("Syntax error in [Interface]: " + line);
    }

    public static void writeListenPort(StringBuilder sb, Integer port) {
        sb.append("ListenPort = ").append(port).append('\n');
    }

    public static void writeMtu(StringBuilder sb, Integer mtu) {
        sb.append("MTU = ").append(mtu).append('\n');
    }

    public static void writeUserspaceListenPort(StringBuilder sb, Integer port) {
        sb.append("listen_port=").append(port).append('\n');
    }

    public static void writeUserspaceMtu(StringBuilder sb, Integer mtu) {
        sb.append("mtu=").append(mtu).append('\n');
    }
}
