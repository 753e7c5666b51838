// Stand-in of the Minecraft server (Bukkit API).
package org.bukkit.potion;

public enum PotionEffectType {
    SLOW_FALLING
}
