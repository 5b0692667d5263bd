// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): only what this app calls.
package com.wireguard.crypto;

import java.util.Base64;
import java.util.HexFormat;

/**
 * A 32-byte Curve25519 key.
 */
public final class Key {
    private final byte[] bytes;

    Key(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Reads a key from base64; anything but 32 bytes is refused. */
    public static Key fromBase64(String text) {
        byte[] bytes = Base64.getDecoder().decode(text);
        if (bytes.length != 32) {
            throw new IllegalArgumentException("key is " + bytes.length + " bytes, not 32");
        }
        return new Key(bytes);
    }

    public String toBase64() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    public String toHex() {
        return HexFormat.of().formatHex(bytes);
    }
}
