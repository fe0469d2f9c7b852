// Stand-in for Bukkit's World.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.inventory.ItemStack;

public final class World {
    public final Map<Block, Material> blocks = new HashMap<>();
    public final List<ItemStack> drops = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    public int particles;

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    /**
     * Only the count is kept; the particle type, location and data are ignored.
     */
    public void spawnParticle(Particle particle, Location location, int count, Object data) { particles += count; }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        Bukkit.echo.accept("[world sound] " + sound);
    }
}
