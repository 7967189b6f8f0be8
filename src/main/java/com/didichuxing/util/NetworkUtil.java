/*
 * Enumerates network interfaces and the addresses of one interface, returning arrays of the
 * entries a caller-supplied filter accepts; a null filter keeps everything. Both methods copy the
 * enumeration into a new array, so callers get a snapshot.
 */
package com.didichuxing.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the device's network interfaces and their addresses, keeping those the filter accepts.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * An empty array when the interfaces cannot be read.
     */
    public static NetworkInterface[] listNetworkInterfaces(NetworkInterfaceFilter filter) {
        List<NetworkInterface> result = new ArrayList<>();
        // If getNetworkInterfaces yields null, Collections.list throws NullPointerException. That
        // exception and SocketException are caught, and the method returns what was collected so
        // far, normally an empty array.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (filter == null || filter.accept(ni)) {
                    result.add(ni);
                }
            }
        } catch (SocketException | NullPointerException e) {
            // no interfaces
        }
        return result.toArray(new NetworkInterface[0]);
    }

    public static InetAddress[] listInetAddresses(NetworkInterface ni, InetAddressFilter filter) {
        List<InetAddress> result = new ArrayList<>();
        // Unlike the interface listing, nothing is caught here, so a null interface fails at once.
        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
            if (filter == null || filter.accept(address)) {
                result.add(address);
            }
        }
        return result.toArray(new InetAddress[0]);
    }

    public interface NetworkInterfaceFilter {
        boolean accept(NetworkInterface ni);
    }

    public interface InetAddressFilter {
        boolean accept(InetAddress address);
    }
}
