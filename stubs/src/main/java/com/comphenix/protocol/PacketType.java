// Stand-in of ProtocolLib's packet layer (see README).
package com.comphenix.protocol;

public class PacketType {
    public static class Play {
        public static class Server {
            public static final PacketType BLOCK_CHANGE = new PacketType();
        }
    }
}
