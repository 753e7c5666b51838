// Stand-in of ProtocolLib's packet layer (see README).
package com.comphenix.protocol.wrappers;

import org.bukkit.Material;

public record WrappedBlockData(Material getType) {
    public static WrappedBlockData createData(Material type) { return new WrappedBlockData(type); }
}
