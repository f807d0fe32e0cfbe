// Stand-in for stetho's ConsolePeerManager (not served): called members only. There is no
// developer-tools connection here, so the manager exists only once a peer has been added.
package com.facebook.stetho.inspector.console;

import com.facebook.stetho.inspector.protocol.module.Console;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConsolePeerManager {

    /** Receives the console messages. */
    public interface Peer {
        /**
         * Stetho has no such interface; its peers are JSON-RPC debugger connections.
         */
        void onMessage(Console.MessageLevel level, Console.MessageSource source, String text);
    }

    private static ConsolePeerManager instance;

    private final List<Peer> peers = new CopyOnWriteArrayList<>();

    public static synchronized ConsolePeerManager getInstanceOrNull() {
        return instance;
    }

    public static synchronized ConsolePeerManager getOrCreateInstance() {
        if (instance == null) {
            instance = new ConsolePeerManager();
        }
        return instance;
    }

    public void addPeer(Peer peer) {
        peers.add(peer);
    }

    public void removePeer(Peer peer) {
        peers.remove(peer);
    }

    void sendMessage(Console.MessageLevel level, Console.MessageSource source, String text) {
        for (Peer peer : peers) {
            peer.onMessage(level, source, text);
        }
    }
}
