/*
 * Supplies a syntax-error value built from the stored source text, using Interface.syntaxError
 * when kind is 0 and Peer.syntaxError for any other kind.
 */
package app.config;

import com.wireguard.config.Interface;
import com.wireguard.config.Peer;

import java.util.function.Supplier;

public final class ConfigValueSupplier implements Supplier {
    public final CharSequence source;
    public final int kind;

    public ConfigValueSupplier(CharSequence source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        return (kind == 0) ? Interface.syntaxError(source) : Peer.syntaxError(source);
    }
}
