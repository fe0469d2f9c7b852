// Stand-in for Bukkit's BlockData.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundGroup;
import org.bukkit.Tag;

public record BlockData(Material material) {
    /**
     * Only logs sound as wood here; everything else gets stone.
     */
    public SoundGroup getSoundGroup() { return () -> Tag.LOGS.isTagged(material) ? Sound.BLOCK_WOOD_BREAK : Sound.BLOCK_STONE_BREAK; }
}
