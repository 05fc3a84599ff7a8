// Stand-in for the game's LAN world discovery (the game can't be had here): the detector's
// constructor joins the discovery group once, on the interface the OS picks.
package net.minecraft.client.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class LanServerDetection {

    public static class LanServerList {
    }

    public static class LanServerDetector extends Thread {

        private final MulticastSocket socket;

        public LanServerDetector(LanServerList list) throws IOException {
            socket = new MulticastSocket(4445);
            socket.joinGroup(InetAddress.getByName("224.0.2.60"));
        }
    }
}
