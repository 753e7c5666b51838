// Stand-in of the Minecraft server (Bukkit/Spigot API): the player; what its client is shown lands in client.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.potion.PotionEffect;

public class Player {
    private final UUID uniqueId = UUID.randomUUID();
    private Location location;
    public final List<String> client = new ArrayList<>();

    public Location getLocation() { return location; }

    public UUID getUniqueId() { return uniqueId; }

    /**
     * Only sets the location; Bukkit's teleport also fires PlayerTeleportEvent and returns a
     * boolean.
     */
    public void teleport(Location to) { location = to; }

    public void addPotionEffect(PotionEffect effect) { client.add("effect " + effect.type() + " " + effect.duration()); }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent message) { client.add(type + " " + message.toPlainText()); }
    }
}
