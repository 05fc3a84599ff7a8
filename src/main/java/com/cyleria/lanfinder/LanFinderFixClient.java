package com.cyleria.lanfinder;

import net.fabricmc.api.ClientModInitializer;

/**
 * Client-side entry point; emits a diagnostic log line at client startup.
 */
public final class LanFinderFixClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // This only logs; the multicast join behaviour is changed by the mixin, not here.
        LanFinderFix.LOGGER.info("LAN Finder Fix loaded - LAN world discovery will bind to real network interfaces.");
    }
}
