package com.cyleria.lanfinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared constants for the LAN Finder Fix mod.
 *
 * <p>The real work happens in {@link com.cyleria.lanfinder.mixin.LanServerDetectorMixin}, which
 * replaces the single {@code MulticastSocket.joinGroup(InetAddress)} call in the
 * {@code LanServerDetection.LanServerDetector} constructor with a join on every usable,
 * multicast-capable IPv4 interface on the host.
 */
public final class LanFinderFix {

    public static final String MOD_ID = "lan-finder-fix";
    /**
     * Shared by the selector and the mixin, so all of the mod's log lines appear under one logger
     * name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("LAN Finder Fix");

    private LanFinderFix() {
    }
}
