/*
 * Turns a value into endpoint text: kind 0 treats it as an InetAddress and returns its host
 * address, and any other kind returns the InetEndpoint's resolved form.
 */
package app.config;

import com.wireguard.config.InetEndpoint;

import java.net.InetAddress;
import java.util.function.Function;

public final class EndpointFormatter implements Function {
    public final int kind;

    public EndpointFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        switch (kind) {
            case 0: return ((InetAddress) value).getHostAddress();
            default: return ((InetEndpoint) value).getResolved();
        }
    }
}
