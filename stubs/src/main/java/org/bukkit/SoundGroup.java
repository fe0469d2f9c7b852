// Stand-in for Bukkit's SoundGroup.
package org.bukkit;

public interface SoundGroup {
    Sound getBreakSound();
}
