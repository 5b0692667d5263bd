// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): only what this app calls.
package com.wireguard.config;

import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Optional;

/**
 * A peer's endpoint, host:port, with the host a name or an address.
 */
public final class InetEndpoint {
    private final String host;
    private final int port;

    private InetEndpoint(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Reads host:port ([address]:port for IPv6); anything else is refused. */
    public static InetEndpoint parse(String text) {
        URI uri = URI.create("wg://" + text);
        if (uri.getHost() == null || uri.getPort() < 0 || uri.getPort() > 65535 || uri.getRawPath().length() > 0) {
            throw new IllegalArgumentException("not host:port: " + text);
        }
        return new InetEndpoint(uri.getHost(), uri.getPort());
    }

    /** The endpoint with its host resolved to an address, or empty where it does not resolve. */
    public Optional<InetEndpoint> getResolved() {
        try {
            return Optional.of(new InetEndpoint(InetAddress.getByName(host).getHostAddress(), port));
        } catch (UnknownHostException e) {
            return Optional.empty();
        }
    }

    @Override
    public String toString() {
        return (host.contains(":") && !host.startsWith("[") ? "[" + host + "]" : host) + ':' + port;
    }
}
