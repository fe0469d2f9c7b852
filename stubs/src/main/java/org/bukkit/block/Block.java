// Stand-in for Bukkit's Block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.ItemStack;

public record Block(World world, int x, int y, int z) {
    public World getWorld() { return world; }

    public Material getType() { return world.blocks.getOrDefault(this, Material.AIR); }

    public void setType(Material type) {
        if (type.isAir()) world.blocks.remove(this);
        else world.blocks.put(this, type);
    }

    public Block getRelative(int dx, int dy, int dz) { return new Block(world, x + dx, y + dy, z + dz); }

    public Location getLocation() { return new Location(x, y, z); }

    public BlockData getBlockData() { return new BlockData(getType()); }

    /**
     * The tool is ignored: any non-air block drops exactly one item of its own type.
     */
    public boolean breakNaturally(ItemStack tool) {
        Material type = getType();
        if (type.isAir()) return false;
        setType(Material.AIR);
        world.drops.add(new ItemStack(type));
        return true;
    }
}
