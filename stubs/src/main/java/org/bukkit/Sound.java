// Stand-in for Bukkit's Sound.
package org.bukkit;

public enum Sound { ENTITY_PLAYER_LEVELUP, ENTITY_ITEM_BREAK, BLOCK_WOOD_BREAK, BLOCK_STONE_BREAK }
