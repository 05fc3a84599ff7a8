package com.cyleria.lanfinder;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Selects the network interfaces that should be joined into the LAN world discovery multicast
 * group.
 *
 * <p>This class enumerates every interface with {@code isUp && !isLoopback && !isPointToPoint &&
 * supportsMulticast} that has at least one IPv4 address. Callers join the multicast group on each
 * of these candidates explicitly via
 * {@link java.net.MulticastSocket#joinGroup(java.net.SocketAddress, NetworkInterface)}.
 */
public final class LanInterfaceSelector {

    private LanInterfaceSelector() {
    }

    /**
     * Returns a new list in enumeration order. If enumeration fails, it returns an empty list,
     * which makes the mixin fall back to the default join.
     */
    public static List<NetworkInterface> selectCandidates() {
        List<NetworkInterface> candidates = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            LanFinderFix.LOGGER.warn("Failed to enumerate network interfaces", e);
            return Collections.emptyList();
        }

        while (interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            if (isLikelyRealLanInterface(iface)) {
                candidates.add(iface);
            }
        }
        return candidates;
    }

    private static boolean isLikelyRealLanInterface(NetworkInterface iface) {
        try {
            // Any interface property that cannot be read drops just that interface, so the scan
            // goes on.
            if (!iface.isUp() || iface.isLoopback() || iface.isPointToPoint() || !iface.supportsMulticast()) {
                return false;
            }
        } catch (SocketException e) {
            return false;
        }
        return hasIpv4Address(iface);
    }

    private static boolean hasIpv4Address(NetworkInterface iface) {
        Enumeration<InetAddress> addresses = iface.getInetAddresses();
        while (addresses.hasMoreElements()) {
            // One IPv4 address is enough to qualify, so interfaces with only IPv6 addresses are
            // never candidates.
            if (addresses.nextElement() instanceof Inet4Address) {
                return true;
            }
        }
        return false;
    }
}
