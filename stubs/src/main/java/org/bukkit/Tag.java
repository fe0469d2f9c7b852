// Stand-in for Bukkit's Tag.
package org.bukkit;

public interface Tag<T> {
    /**
     * Matched by name suffix only; Bukkit's LOGS also holds wood blocks.
     */
    Tag<Material> LOGS = material -> material.name().endsWith("_LOG");
    Tag<Material> LEAVES = material -> material.name().endsWith("_LEAVES");
    Tag<Material> ITEMS_AXES = material -> material.name().endsWith("_AXE");

    boolean isTagged(T item);
}
