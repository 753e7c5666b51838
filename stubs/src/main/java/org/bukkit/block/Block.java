// Stand-in of the Minecraft server (Bukkit API).
package org.bukkit.block;

import java.util.List;
import org.bukkit.Material;
import org.bukkit.World;

public record Block(World getWorld, int getX, int getY, int getZ) {
    public Material getType() { return getWorld.blocks.getOrDefault(List.of(getX, getY, getZ), Material.AIR); }

    public void setType(Material type) { getWorld.blocks.put(List.of(getX, getY, getZ), type); }

    /**
     * Gives the Material here, where Bukkit's getBlockData gives a BlockData.
     */
    public Material getBlockData() { return getType(); }
}
