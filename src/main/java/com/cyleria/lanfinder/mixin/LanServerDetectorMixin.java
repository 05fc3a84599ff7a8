/*
 * Hooks LAN world discovery setup so the detector's multicast socket listens on each qualifying
 * IPv4 interface rather than only the system default. The constructor's join call is routed here,
 * interfaces come from LanInterfaceSelector and are joined in turn, with the plain group join kept
 * as a fallback.
 */
package com.cyleria.lanfinder.mixin;

import com.cyleria.lanfinder.LanFinderFix;
import com.cyleria.lanfinder.LanInterfaceSelector;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Replaces the single {@code MulticastSocket.joinGroup(InetAddress)} call inside
 * {@code LanServerDetector}'s constructor with a {@code joinGroup(SocketAddress, NetworkInterface)}
 * join on every candidate real network interface.
 *
 * <p>If no candidate interface is found, or joining fails on all of them, the original
 * {@code joinGroup(InetAddress)} call is made instead.
 */
@Mixin(targets = "net.minecraft.client.server.LanServerDetection$LanServerDetector")
public abstract class LanServerDetectorMixin {

    /**
     * The redirect receives the socket and group address the constructor was about to use, so
     * every join below targets that same group.
     */
    @Redirect(method = "<init>(Lnet/minecraft/client/server/LanServerDetection$LanServerList;)V", at = @At(value = "INVOKE", target = "Ljava/net/MulticastSocket;joinGroup(Ljava/net/InetAddress;)V"))
    private void lanFinderFix$joinGroupOnRealInterfaces(MulticastSocket socket, InetAddress group) throws IOException {
        List<NetworkInterface> candidates = LanInterfaceSelector.selectCandidates();
        if (candidates.isEmpty()) {
            LanFinderFix.LOGGER.warn("No real network interfaces detected; falling back to default LAN discovery behaviour.");
            socket.joinGroup(group);
            return;
        }

        // Port 0 is a placeholder, because group membership depends only on the address.
        InetSocketAddress groupAddress = new InetSocketAddress(group, 0);
        boolean joinedAny = false;
        for (NetworkInterface iface : candidates) {
            try {
                // A failure on one interface is caught so the rest are still tried, and joinedAny
                // records whether any attempt succeeded.
                socket.joinGroup(groupAddress, iface);
                joinedAny = true;
                LanFinderFix.LOGGER.info("Joined LAN discovery multicast group on interface '{}' ({})",
                        iface.getName(), iface.getDisplayName());
            } catch (IOException e) {
                LanFinderFix.LOGGER.debug("Could not join LAN discovery multicast group on interface '{}'",
                        iface.getName(), e);
            }
        }

        // The default join runs only when every attempt failed, and an IOException from it is
        // thrown to the caller.
        if (!joinedAny) {
            LanFinderFix.LOGGER.warn("Failed to join LAN discovery multicast group on any detected interface; falling back to default behaviour.");
            socket.joinGroup(group);
        }
    }
}
