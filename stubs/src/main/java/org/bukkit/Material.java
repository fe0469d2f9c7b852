// Stand-in for Bukkit's Material.
package org.bukkit;

/**
 * Lists eight of Bukkit's many materials.
 */
public enum Material {
    AIR, DIRT, STICK, OAK_LOG, BIRCH_LOG, OAK_LEAVES, WOODEN_AXE(59), IRON_AXE(250);

    private final short maxDurability;

    Material() { this(0); }

    Material(int maxDurability) { this.maxDurability = (short) maxDurability; }

    public boolean isAir() { return this == AIR; }

    public short getMaxDurability() { return maxDurability; }
}
