// Stand-in of ProtocolLib's packet layer (see README).
package com.comphenix.protocol;

public class ProtocolLibrary {
    /**
     * A new manager each call; ProtocolLib returns one shared instance.
     */
    public static ProtocolManager getProtocolManager() { return new ProtocolManager(); }
}
