// Stand-in of ProtocolLib's packet layer: a block change sent to a player reaches that player's client.
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.BlockPosition;
import org.bukkit.entity.Player;

public class ProtocolManager {
    public PacketContainer createPacket(PacketType type) { return new PacketContainer(new StructureModifier<>(), new StructureModifier<>()); }

    /**
     * Records text; ProtocolLib sends a packet.
     */
    public void sendServerPacket(Player player, PacketContainer packet) {
        BlockPosition at = packet.getBlockPositionModifier().read(0);
        player.client.add("block " + at.getX() + " " + at.getY() + " " + at.getZ() + " " + packet.getBlockData().read(0).getType());
    }
}
