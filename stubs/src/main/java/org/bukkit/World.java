// Stand-in of the Minecraft server (Bukkit API): a world of blocks, air where none is set.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.block.Block;

public class World {
    private final String name;
    public final Map<List<Integer>, Material> blocks = new HashMap<>();

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    /**
     * Fixed for every world; Bukkit's depends on the dimension.
     */
    public int getMinHeight() { return -64; }

    public int getMaxHeight() { return 320; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
}
