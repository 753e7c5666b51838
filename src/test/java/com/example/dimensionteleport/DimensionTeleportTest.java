/*
 * Drives the plugin through an in-process Server. start writes or omits config.yml in a fresh temp
 * plugins folder, creates the worlds and enables the plugin. Each test then plays text lines of
 * moves, blocks, clicks and ticks. Checks read three things: the player's location (at), what its
 * client received (got, which also empties that list) and the log records the logger filter
 * captures.
 */
package com.example.dimensionteleport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DimensionTeleportTest {
    // a's lower destination is b while c's upper one is a; c's lower height is below the world; d has one connection
    private static final String LINKED = "heights:\n  a: {b: 0, c: 100}\n  b: {c: 0, a: 100}\n  c: {b: -99, a: 100}\n  d: {a: 0}\n";
    /**
     * Puts the player at y 301 in 'world', one past the upper height of 300 that the default
     * config gives it, as the first test's log line shows.
     */
    private static final String UP = "move world 0.5 301 0.5";

    @TempDir
    File plugins;
    private final Server server = new Server();
    private final List<String> log = new ArrayList<>();
    private final Logger logger = Logger.getLogger("DimensionTeleport"); // held, so that its filter stays

    private void start(String config) throws Exception {
        File configFile = new File(plugins, "DimensionTeleport/config.yml");
        // With null no file is written, so the plugin falls back to saving the bundled config.yml,
        // which the first test compares byte for byte.
        if (config != null) {
            configFile.getParentFile().mkdirs();
            Files.writeString(configFile.toPath(), config);
        }
        server.pluginManager.plugins.put("ProtocolLib", new JavaPlugin());
        // log.add returns true, so the filter lets each record through as well as recording its
        // level and message.
        logger.setFilter(record -> log.add(record.getLevel() + " " + record.getMessage()));
        run("world world", "world world_nether", "world world_the_end", "world a", "world b", "world c", "world d");
        server.load(getClass().getClassLoader(), plugins);
    }

    private void run(String... lines) throws Exception {
        for (String line : lines) server.run(line);
    }

    private String at() {
        Location at = server.player.getLocation();
        return at.getWorld().getName() + " " + at.getX() + " " + at.getY() + " " + at.getZ();
    }

    private String got() {
        String got = String.join(", ", server.player.client);
        server.player.client.clear();
        return got;
    }

    @Test
    void startSavesDefaultConfigAndLoadsItsRules() throws Exception {
        start(null);
        String saved = Files.readString(new File(plugins, "DimensionTeleport/config.yml").toPath());
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()), saved);
        assertEquals(3, log.size());
        assertTrue(log.contains("INFO Loaded rule for world 'world': lower -> world_nether (-60), upper -> world_the_end (300)"));
    }

    @Test
    void noHeightsSectionWarns() throws Exception {
        start("other: 1\n");
        assertEquals(List.of("WARNING No 'heights' section found in config.yml!"), log);
    }

    @Test
    void upwardTeleportKeepsXzAndShowsBarrier() throws Exception {
        start(null);
        run(UP, "tick 1");
        assertEquals("world_the_end 0.5 10.0 0.5", at());
        assertEquals("block 0 9 0 BARRIER", got());
    }

    @Test
    void withoutProtocolLibNoBarrierIsSent() throws Exception {
        start(null);
        server.pluginManager.plugins.remove("ProtocolLib");
        // Without ProtocolLib the blocked downward move gives slow falling for 60 ticks, where
        // blockedDestinationPutsPlayerBack gets a barrier at y -61.
        run("block world_nether 0 121 0 GLASS", "move world 0.5 -61 0.5", UP, "tick 5");
        assertEquals("ACTION_BAR Downward path blocked by: GLASS, effect SLOW_FALLING 60", got());
    }

    @Test
    void downwardTeleportIsHeldDuringCooldown() throws Exception {
        start(null);
        run("move world 0.5 -61 0.5");
        assertEquals("world_nether 0.5 120.0 0.5", at());
        run(UP, "move world_the_end 0.5 9 0.5");
        assertEquals("world_the_end 0.5 10.0 0.5", at());
    }

    @Test
    void linkedWorldsRules() throws Exception {
        start(LINKED);
        assertTrue(log.contains("WARNING World 'd' must have exactly 2 connections!"));
        run("move d 0.5 -1 0.5");
        assertEquals("d 0.5 -1.0 0.5", at());
        // 101 passes a's upper height of 100, which leads to c, and the player is put back one
        // block under it, at 99, like 299 under 300 in blockedDestinationPutsPlayerBack.
        run("move a 0.5 101 0.5");
        assertEquals("a 0.5 99.0 0.5", at());
        assertEquals("ACTION_BAR Blocked by: BARRIER", got());
        // Going under a's lower height of 0 lands in b at y 100, the height at which b links back
        // to a.
        run("move a 0.5 -1 0.5");
        assertEquals("b 0.5 100.0 0.5", at());
        // This last move from a ends in c at 100, where c links to a, not in b.
        run("move c 0.5 101 0.5", "move a 0.5 -1 0.5", "tick 40", "move a 0.5 -1 0.5");
        assertEquals("c 0.5 100.0 0.5", at());
        server.worlds.remove("b");
        run("move a 0.5 -1 0.5");
        assertEquals("a 0.5 -1.0 0.5", at());
    }

    @Test
    void blockedDestinationPutsPlayerBack() throws Exception {
        start(null);
        run("block world_the_end 0 10 0 STONE", UP);
        assertEquals("world 0.5 299.0 0.5", at());
        assertEquals("ACTION_BAR Blocked by: STONE", got());
        // The glass sits at 121, one above the nether landing height of 120, and the barrier goes
        // to y -61, one under the player put back at -60.
        run("block world_nether 0 121 0 GLASS", "move world 0.5 -61 0.5", "tick 1");
        assertEquals("world 0.5 -60.0 0.5", at());
        assertEquals("ACTION_BAR Downward path blocked by: GLASS, block 0 -61 0 BARRIER", got());
    }

    @Test
    void barrierIsResentFor40TicksThenReal() throws Exception {
        start(null);
        run(UP, "tick 40");
        // Eight BARRIER packets over 40 ticks, then the real block, AIR since nothing was placed
        // at y 9; the next 10 ticks send nothing.
        assertEquals("block 0 9 0 BARRIER, ".repeat(8) + "block 0 9 0 AIR", got());
        run("tick 10");
        assertEquals("", got());
    }

    @Test
    void noBarrierOverOccludingBlock() throws Exception {
        start(null);
        // Only STONE counts as occluding in the Material enum these tests run against, so a stone
        // block at y 9 stops any barrier being sent.
        run("block world_the_end 0 9 0 STONE", UP, "tick 5");
        assertEquals("", got());
    }

    @Test
    void onlyRightClickOnBarrierShowsRealBlock() throws Exception {
        start(null);
        run(UP, "tick 1");
        got();
        // Lines given to run only make right clicks, so the left click on the barrier block is
        // fired directly.
        server.pluginManager.callEvent(new PlayerInteractEvent(server.player, Action.LEFT_CLICK_BLOCK, server.worlds.get("world_the_end").getBlockAt(0, 9, 0)));
        run("click 0 8 0", "tick 5");
        assertEquals("block 0 9 0 BARRIER", got());
        run("click 0 9 0", "tick 10");
        assertEquals("block 0 9 0 AIR", got());
    }
}
