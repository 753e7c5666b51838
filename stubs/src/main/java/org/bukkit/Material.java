// Stand-in of the Minecraft server (Bukkit API): the few materials a world here needs.
package org.bukkit;

public enum Material {
    AIR, STONE, GLASS, BARRIER;

    public boolean isSolid() { return this != AIR; }

    public boolean isOccluding() { return this == STONE; }
}
