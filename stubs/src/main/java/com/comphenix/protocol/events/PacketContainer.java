// Stand-in of ProtocolLib's packet layer (see README).
package com.comphenix.protocol.events;

import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

/**
 * Holds only block positions and block data; ProtocolLib's container reaches every field of a
 * packet.
 */
public record PacketContainer(StructureModifier<BlockPosition> getBlockPositionModifier, StructureModifier<WrappedBlockData> getBlockData) {
}
