/*
 * Used by FailoverTest through its Robolectric config. addAddress and addRoute return the same
 * real builder, so the service's chained builder calls go on. establish returns a read-write
 * descriptor on a new temporary file, which the service gets as its tunnel handle.
 */
package com.belvetec.ang;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Robolectric has no VPN interface: addresses and routes are taken as given, establish opens a file. */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /**
     * Robolectric injects the builder being shadowed, so each call can return it for chaining.
     */
    @RealObject private VpnService.Builder builder;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        // A fresh temp file for each establish call, removed when the JVM exits.
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
