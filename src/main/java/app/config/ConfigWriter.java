/*
 * Writes one typed configuration value into the shared target builder, choosing an Interface or
 * Peer write method by the kind fixed at construction.
 */
package app.config;

import com.wireguard.config.InetEndpoint;
import com.wireguard.config.Interface;
import com.wireguard.config.Peer;
import com.wireguard.crypto.Key;

import java.util.function.Consumer;

public final class ConfigWriter implements Consumer {
    public final int kind;
    public final StringBuilder target;

    public ConfigWriter(StringBuilder target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value) {
        // Kinds 0 to 3 go to Interface and the rest to Peer. Any kind outside 0 to 9, including
        // negatives, falls to the userspace preshared-key writer. The value must match the cast
        // for its kind, or accept throws ClassCastException before anything is written.
        switch (kind) {
            case 0: Interface.writeListenPort(target, (Integer) value); return;
            case 1: Interface.writeMtu(target, (Integer) value); return;
            case 2: Interface.writeUserspaceListenPort(target, (Integer) value); return;
            case 3: Interface.writeUserspaceMtu(target, (Integer) value); return;
            case 4: Peer.writeEndpoint(target, (InetEndpoint) value); return;
            case 5: Peer.writeUserspaceEndpoint(target, (InetEndpoint) value); return;
            case 6: Peer.writePersistentKeepalive(target, (Integer) value); return;
            case 7: Peer.writePresharedKey(target, (Key) value); return;
            case 8: Peer.writeResolvedEndpoint(target, (InetEndpoint) value); return;
            case 9: Peer.writeUserspacePersistentKeepalive(target, (Integer) value); return;
            default: Peer.writeUserspacePresharedKey(target, (Key) value); return;
        }
    }
}
