// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): only what this app calls.
package com.wireguard.android.backend;

/**
 * A tunnel that a backend brings up or down, told of each change of its state.
 */
public interface Tunnel {
    String getName();

    void onStateChange(State newState);

    /**
     * The library's State also has TOGGLE.
     */
    enum State { DOWN, UP }
}
