// Stand-in of ProtocolLib's packet layer (see README).
package com.comphenix.protocol.wrappers;

public record BlockPosition(int getX, int getY, int getZ) {
}
