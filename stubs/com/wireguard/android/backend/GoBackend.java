// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel): a plain stand-in for the
// VPN device and its engine, which no machine here has. It keeps which tunnel is up.
package com.wireguard.android.backend;

import android.content.Context;
import android.net.VpnService;

import com.wireguard.config.Config;

/**
 * Brings one tunnel at a time up or down, after the checks that the real device makes.
 */
public final class GoBackend {
    private final Context context;
    private Tunnel current;

    public GoBackend(Context context) {
        this.context = context;
    }

    /** UP for the tunnel that this backend brought up, else DOWN. */
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        return tunnel == current ? Tunnel.State.UP : Tunnel.State.DOWN;
    }

    /**
     * UP needs a config and VPN consent. The tunnel hears of a change; the new state is returned.
     */
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws Exception {
        if (state == getState(tunnel)) {
            return state;
        }
        if (state == Tunnel.State.UP) {
            if (config == null) {
                throw new IllegalArgumentException("Tunnel " + tunnel.getName() + " has no config");
            }
            // Without consent this stub throws SecurityException, where the library throws a
            // BackendException with reason VPN_NOT_AUTHORIZED.
            if (VpnService.prepare(context) != null) {
                throw new SecurityException("VPN permission has not been granted");
            }
            // A tunnel already up is not told it went down, as the library would tell it.
            current = tunnel;
        } else {
            current = null;
        }
        tunnel.onStateChange(state);
        return state;
    }
}
