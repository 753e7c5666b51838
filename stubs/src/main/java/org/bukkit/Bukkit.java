// Stand-in of the Minecraft server (Bukkit API).
package org.bukkit;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * Each new Server replaces this; Bukkit refuses to set its server twice.
     */
    static Server server;

    public static PluginManager getPluginManager() { return server.pluginManager; }

    public static World getWorld(String name) { return server.worlds.get(name); }

    public static BukkitScheduler getScheduler() { return server.scheduler; }
}
