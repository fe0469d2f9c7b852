// Stand-in for Bukkit's Player.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.inventory.PlayerInventory;

public final class Player {
    private final UUID uuid = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    /**
     * The player never moves, so getLocation always returns 0, 64, 0.
     */
    private final Location location = new Location(0, 64, 0);
    public GameMode gameMode = GameMode.SURVIVAL;
    public boolean online;
    public final Map<String, Boolean> permissions = new HashMap<>();
    public final List<String> messages = new ArrayList<>(), actionBars = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();

    public UUID getUniqueId() { return uuid; }

    public PlayerInventory getInventory() { return inventory; }

    public Location getLocation() { return location; }

    public GameMode getGameMode() { return gameMode; }

    public boolean isOnline() { return online; }

    public boolean hasPermission(String node) { return permissions.getOrDefault(node, false); }

    public void sendMessage(String message) {
        messages.add(message);
        Bukkit.echo.accept("[chat] " + ChatColor.stripColor(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        Bukkit.echo.accept("[sound] " + sound);
    }

    public Spigot spigot() { return new Spigot(); }

    public final class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            String text = BaseComponent.toPlainText(components);
            actionBars.add(text);
            Bukkit.echo.accept("[action bar] " + text);
        }
    }
}
