/*
 * A thin relay: every broadcast, whatever its intent, calls updateStatus on the
 * ralnevo_NetworkConnection it was built with, so all status logic stays in that class.
 */
package org.ralnevo.lib.network_connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The CONNECTIVITY_ACTION receiver that the plugin registers before API N: each broadcast makes it
 * recompute its status.
 */
class NetworkConnectivityReceiver extends BroadcastReceiver {
    /**
     * Fixed at construction; one receiver serves one connection.
     */
    private final ralnevo_NetworkConnection connection;

    NetworkConnectivityReceiver(ralnevo_NetworkConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        connection.updateStatus();
    }
}
