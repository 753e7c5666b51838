// Stand-in of the Minecraft server (the host): loads a plugin by its plugin.yml and plays one player's actions.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final Map<String, World> worlds = new HashMap<>();
    public final Player player = new Player();

    public Server() {
        Bukkit.server = this;
    }

    public void load(ClassLoader loader, File pluginsFolder) throws ReflectiveOperationException {
        Map<String, String> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        String name = description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        pluginManager.plugins.put(name, plugin);
        plugin.onEnable();
    }

    /**
     * Plays one command: world NAME, block WORLD X Y Z MATERIAL, move WORLD X Y Z, click X Y Z
     * (right click, player's current world) or tick N.
     */
    public void run(String line) throws ReflectiveOperationException {
        Scanner in = new Scanner(line).useLocale(Locale.ROOT);
        switch (in.next()) {
            case "world" -> {
                String name = in.next();
                worlds.put(name, new World(name));
            }
            case "block" -> worlds.get(in.next()).getBlockAt(in.nextInt(), in.nextInt(), in.nextInt()).setType(Material.valueOf(in.next()));
            case "move" -> {
                // The player is moved before the event fires, so handlers see the new place;
                // Bukkit fires PlayerMoveEvent first, with from and to, and lets it be cancelled.
                player.teleport(new Location(worlds.get(in.next()), in.nextDouble(), in.nextDouble(), in.nextDouble(), 0, 0));
                pluginManager.callEvent(new PlayerMoveEvent(player));
            }
            case "click" -> pluginManager.callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK,
                    player.getLocation().getWorld().getBlockAt(in.nextInt(), in.nextInt(), in.nextInt())));
            case "tick" -> {
                for (int i = in.nextInt(); i > 0; i--) scheduler.tick();
            }
            default -> throw new IllegalArgumentException(line);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%n");
        Server server = new Server();
        if (!List.of(args).contains("--no-protocollib")) server.pluginManager.plugins.put("ProtocolLib", new JavaPlugin());
        URL jar = new File(args[args.length - 1]).toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()), new File("plugins"));
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            try {
                server.run(in.nextLine());
            } catch (Exception e) {
                System.out.println(e);
            }
            Location at = server.player.getLocation();
            if (at != null) System.out.println("player at " + at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ());
            server.player.client.forEach(got -> System.out.println("  client got: " + got));
            server.player.client.clear();
        }
    }
}
