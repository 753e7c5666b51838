/*
 * Teleports players between worlds when their height leaves a configured band: going below a
 * world's lower threshold sends them to one destination, and going above its upper threshold sends
 * them to another. Rules are read from the config's heights section at enable time into a map
 * keyed by world name, and every player move is checked against that map. An upward trip records
 * the source world and starts a two-second cooldown, during which downward moves are held at the
 * lower threshold. The next completed downward trip returns the player to that recorded source.
 * When ProtocolLib is present, a client-only barrier block is shown under the player, tracked per
 * player so that a timer or a right-click restores the real block.
 */
package com.example.dimensionteleport;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.BlockPosition;
import com.comphenix.protocol.wrappers.WrappedBlockData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class DimensionTeleport extends JavaPlugin implements Listener {

    /**
     * Band for one source world: a player Y strictly below lowerThreshold goes to
     * lowerDestination, and a Y strictly above upperThreshold goes to upperDestination.
     */
    private static class TeleportRule {
        String lowerDestination;
        int lowerThreshold;
        String upperDestination;
        int upperThreshold;

        TeleportRule(String lowerDest, int lowerThresh, String upperDest, int upperThresh) {
            this.lowerDestination = lowerDest;
            this.lowerThreshold = lowerThresh;
            this.upperDestination = upperDest;
            this.upperThreshold = upperThresh;
        }
    }

    /**
     * Keyed by source world name, and also looked up by destination name to find the Y at which to
     * land.
     */
    private final Map<String, TeleportRule> rules = new HashMap<>();
    /**
     * Epoch-millisecond expiry, overwritten on each upward teleport and compared against the
     * current time when the player moves down.
     */
    private final Map<UUID, Long> upTeleportCooldown = new HashMap<>();
    private final Map<UUID, String> lastUpwardSource = new HashMap<>(); // stores where the player came from upward
    /**
     * Per player, maps each fake barrier position to the id of the repeating task that keeps
     * resending it.
     */
    private final Map<UUID, Map<BlockPosition, Integer>> activeBarriers = new HashMap<>();

    /**
     * 2000 ms, which is 40 ticks at 50 ms per tick, serves as both the upward cooldown and the
     * barrier lifetime.
     */
    private final long COOLDOWN_MS = 2000;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml if none exists, so the read that follows finds the
        // defaults.
        saveDefaultConfig();
        loadRulesFromConfig();
        // Listener registration comes after loading, so rules exist before the first move event.
        Bukkit.getPluginManager().registerEvents(this, this);
    }

    private void loadRulesFromConfig() {
        ConfigurationSection heightsSection = getConfig().getConfigurationSection("heights");
        if (heightsSection == null) {
            getLogger().warning("No 'heights' section found in config.yml!");
            return;
        }

        for (String worldName : heightsSection.getKeys(false)) {
            ConfigurationSection worldSection = heightsSection.getConfigurationSection(worldName);
            if (worldSection == null) continue;

            Map<String, Object> connections = worldSection.getValues(false);
            // Fewer than two entries skip the world; with more than two, only the two smallest
            // values are used after the sort.
            if (connections.size() < 2) {
                getLogger().warning("World '" + worldName + "' must have exactly 2 connections!");
                continue;
            }

            List<Map.Entry<String, Object>> entries = new ArrayList<>(connections.entrySet());
            // Sorts by numeric value so the smaller number becomes the lower rule, e.g. {sky: 250,
            // cave: 10} gives lower cave at 10 and upper sky at 250; a non-integer value throws
            // NumberFormatException out of this method.
            entries.sort(Comparator.comparingInt(e -> Integer.parseInt(e.getValue().toString())));

            String lowerDest = entries.get(0).getKey();
            int lowerThresh = Integer.parseInt(entries.get(0).getValue().toString());
            String upperDest = entries.get(1).getKey();
            int upperThresh = Integer.parseInt(entries.get(1).getValue().toString());

            rules.put(worldName, new TeleportRule(lowerDest, lowerThresh, upperDest, upperThresh));
            getLogger().info("Loaded rule for world '" + worldName + "': lower -> " + lowerDest + " (" + lowerThresh + "), upper -> " + upperDest + " (" + upperThresh + ")");
        }
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        Location loc = player.getLocation();
        World currentWorld = loc.getWorld();
        if (currentWorld == null) return;
        String currentWorldName = currentWorld.getName();

        // Worlds without a rule are left alone.
        if (!rules.containsKey(currentWorldName)) return;

        TeleportRule rule = rules.get(currentWorldName);
        double y = loc.getY();

        boolean triggeredByLower = false;
        String destinationWorldName = null;

        // Comparisons are strict: with lower 10, a Y of 9.5 triggers but a Y of exactly 10.0 does
        // not.
        if (y < rule.lowerThreshold) {
            triggeredByLower = true;
            destinationWorldName = rule.lowerDestination;
        } else if (y > rule.upperThreshold) {
            triggeredByLower = false;
            destinationWorldName = rule.upperDestination;
        } else {
            return;
        }

        World destinationWorld = Bukkit.getWorld(destinationWorldName);
        if (destinationWorld == null) return;

        // Landing height comes from the destination's own rule, so that world must also have a
        // rule or the move is ignored.
        int destinationY = getDestinationY(destinationWorldName, currentWorldName, triggeredByLower);
        if (destinationY == -1) return;

        // --- Check if trying to move down but barrier is under player ---
        if (triggeredByLower && Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
            // The block directly under the player's feet, where sendTemporaryBarrier places its
            // fake barrier.
            BlockPosition playerBelow = new BlockPosition(
                loc.getBlockX(), 
                loc.getBlockY() - 1, 
                loc.getBlockZ()
            );
            Map<BlockPosition, Integer> barriers = activeBarriers.get(player.getUniqueId());
            if (barriers != null && barriers.containsKey(playerBelow)) {
                return; // Block the downward teleport completely if barrier is under
            }
        }

        // --- If moving down, always use last upward source ---
        if (triggeredByLower && lastUpwardSource.containsKey(player.getUniqueId())) {
            // Replaces the configured lower destination with the world the player last rose from,
            // landing at that world's upper threshold.
            destinationWorldName = lastUpwardSource.get(player.getUniqueId());
            destinationWorld = Bukkit.getWorld(destinationWorldName);
            if (destinationWorld == null) return;

            TeleportRule sourceRule = rules.get(destinationWorldName);
            destinationY = sourceRule.upperThreshold;
        }

        // --- Hold the player at the lower threshold while the upward cooldown is active ---
        if (triggeredByLower) {
            UUID uuid = player.getUniqueId();
            if (upTeleportCooldown.containsKey(uuid)) {
                long cooldownExpiry = upTeleportCooldown.get(uuid);
                // Example: an upward trip at t=1000 sets the expiry to 3000, so a downward
                // crossing at t=2500 is clamped back instead of teleporting.
                if (System.currentTimeMillis() < cooldownExpiry) {
                    // Keeps X, Z, yaw and pitch and resets only Y to the lower threshold.
                    Location clamped = new Location(currentWorld, loc.getX(), rule.lowerThreshold, loc.getZ(), loc.getYaw(), loc.getPitch());
                    player.teleport(clamped);
                    return;
                }
            }
        }

        // Checks the landing cell and the cell above it at the same X and Z in the destination
        // world.
        Material blockedBy = getBlockingMaterial(destinationWorld, loc.getX(), destinationY, loc.getZ());
        if (blockedBy != null) {
            if (triggeredByLower) {
                Location clamped = new Location(currentWorld, loc.getX(), rule.lowerThreshold, loc.getZ(), loc.getYaw(), loc.getPitch());
                player.teleport(clamped);
                // The barrier goes under the clamped position, so the downward check above also
                // stops later attempts there while it lasts.
                if (Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) sendTemporaryBarrier(player, clamped, COOLDOWN_MS);

                player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent("Downward path blocked by: " + blockedBy.name())
                );
            } else {
                // One block below the threshold is no longer strictly above it, e.g. upper 250
                // clamps to 249, so the next move does not retrigger at once.
                Location clamped = new Location(currentWorld, loc.getX(), rule.upperThreshold - 1, loc.getZ(), loc.getYaw(), loc.getPitch());
                player.teleport(clamped);

                player.spigot().sendMessage(
                    ChatMessageType.ACTION_BAR,
                    new TextComponent("Blocked by: " + blockedBy.name())
                );
            }
            return;
        }

        Location newLoc = new Location(destinationWorld, loc.getX(), destinationY, loc.getZ(), loc.getYaw(), loc.getPitch());
        player.teleport(newLoc);
        // Cleared only after a completed downward teleport, so blocked or clamped attempts keep
        // the recorded source.
        if (triggeredByLower) lastUpwardSource.remove(player.getUniqueId()); // clear last upward source after use

        if (!triggeredByLower) {
            // The cooldown and the recorded source are set only for upward trips, which are what
            // the downward branch reads.
            upTeleportCooldown.put(player.getUniqueId(), System.currentTimeMillis() + COOLDOWN_MS);
            lastUpwardSource.put(player.getUniqueId(), currentWorldName); // remember where they came from

            if (Bukkit.getPluginManager().getPlugin("ProtocolLib") != null) {
                sendTemporaryBarrier(player, newLoc, COOLDOWN_MS);
            } else {
                // 60 ticks is three seconds of slow falling at amplifier 1, with the ambient,
                // particle and icon flags all false.
                player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 60, 1, false, false, false));
            }
        }
    }

    private int getDestinationY(String destinationWorldName, String sourceWorldName, boolean triggeredByLower) {
        // Returns -1 when the destination world has no rule; the caller treats that as no
        // teleport.
        TeleportRule destRule = rules.get(destinationWorldName);
        if (destRule == null) return -1;
        return triggeredByLower ? destRule.upperThreshold : destRule.lowerThreshold;
    }

    private Material getBlockingMaterial(World world, double x, int y, double z) {
        // Floor rather than a cast keeps negative coordinates in the right block: x = -0.5 gives
        // -1, while a cast gives 0.
        int blockX = (int) Math.floor(x);
        int blockZ = (int) Math.floor(z);

        // A landing Y outside the world's height range counts as blocked and is reported as
        // BARRIER.
        if (y < world.getMinHeight() || y > world.getMaxHeight()) return Material.BARRIER;

        Block block = world.getBlockAt(blockX, y, blockZ);
        Block aboveBlock = world.getBlockAt(blockX, y + 1, blockZ);

        // The player needs two non-solid blocks, feet and head, and the lower one is reported
        // first.
        if (block.getType().isSolid()) return block.getType();
        if (aboveBlock.getType().isSolid()) return aboveBlock.getType();

        return null;
    }

    private void sendTemporaryBarrier(Player player, Location location, long durationMs) {
        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();

        int bx = location.getBlockX();
        // Targets the block beneath the given location.
        int by = location.getBlockY() - 1;
        int bz = location.getBlockZ();

        BlockPosition blockPos = new BlockPosition(bx, by, bz);

        World world = location.getWorld();
        if (world == null) return;
        Block originalBlock = world.getBlockAt(bx, by, bz);
        // If the real block already occludes, nothing is sent or tracked, so the later revert and
        // interact paths never see this position.
        if (originalBlock.getType().isOccluding()) return;

        WrappedBlockData barrierData = WrappedBlockData.createData(Material.BARRIER);

        // Send fake barrier periodically
        Runnable sendFakeBarrier = () -> {
            // Resent every 5 ticks from tick 0, so the client shows the barrier again soon after
            // any real block update overwrites it.
            PacketContainer packet = protocolManager.createPacket(PacketType.Play.Server.BLOCK_CHANGE);
            packet.getBlockPositionModifier().write(0, blockPos);
            packet.getBlockData().write(0, barrierData);
            try {
                protocolManager.sendServerPacket(player, packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // Schedule repeating task
        int taskId = Bukkit.getScheduler().runTaskTimer(this, sendFakeBarrier, 0L, 5L).getTaskId();

        // Track this barrier
        UUID uuid = player.getUniqueId();
        // A second barrier at the same position replaces the stored task id, but each timer still
        // cancels the task id it captured.
        activeBarriers.computeIfAbsent(uuid, k -> new HashMap<>()).put(blockPos, taskId);

        // Converts milliseconds to ticks at 50 ms per tick: 2000 gives 40.
        long durationTicks = durationMs / 50;
        Bukkit.getScheduler().runTaskLater(this, () -> {
            // Stop sending fake barrier
            Bukkit.getScheduler().cancelTask(taskId);

            // Remove tracked barrier
            Map<BlockPosition, Integer> barriers = activeBarriers.get(uuid);
            if (barriers != null) barriers.remove(blockPos);

            // Send real block data
            Block actualBlock = world.getBlockAt(bx, by, bz);
            // Reads the real block at revert time, so changes made during the barrier's life are
            // shown.
            WrappedBlockData actualData = WrappedBlockData.createData(actualBlock.getBlockData());

            PacketContainer revertPacket = protocolManager.createPacket(PacketType.Play.Server.BLOCK_CHANGE);
            revertPacket.getBlockPositionModifier().write(0, blockPos);
            revertPacket.getBlockData().write(0, actualData);

            try {
                protocolManager.sendServerPacket(player, revertPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, durationTicks);
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // Only right-clicks on a block can clear a barrier.
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = event.getPlayer();
        Block clicked = event.getClickedBlock();
        if (clicked == null) return;
        BlockPosition bp = new BlockPosition(clicked.getX(), clicked.getY(), clicked.getZ());

        UUID uuid = player.getUniqueId();
        Map<BlockPosition, Integer> barriers = activeBarriers.get(uuid);

        // Only positions registered for this player are affected, since barriers are sent to one
        // client.
        if (barriers != null && barriers.containsKey(bp)) {
            // Stop sending fake barrier
            int taskId = barriers.get(bp);
            // The delayed revert from sendTemporaryBarrier still runs later; it cancels the task
            // again and resends the real block.
            Bukkit.getScheduler().cancelTask(taskId);
            barriers.remove(bp);

            // Restore real block
            World world = clicked.getWorld();
            if (world == null) return;
            // Builds the revert from the current server block, the same way the timed revert does.
            WrappedBlockData actualData = WrappedBlockData.createData(world.getBlockAt(bp.getX(), bp.getY(), bp.getZ()).getBlockData());

            PacketContainer revertPacket = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.BLOCK_CHANGE);
            revertPacket.getBlockPositionModifier().write(0, bp);
            revertPacket.getBlockData().write(0, actualData);

            try {
                ProtocolLibrary.getProtocolManager().sendServerPacket(player, revertPacket);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
