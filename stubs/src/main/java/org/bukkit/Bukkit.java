// Stand-in for the Minecraft server (not the server) behind Bukkit's static access: loads the plug-in that
// plugin.yml names, puts one player online and plays console commands, printing what the player and world receive.
package org.bukkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    public static Consumer<String> echo = line -> { };
    public static World world;
    public static Player player;
    private static BukkitScheduler scheduler;
    private static PluginManager pluginManager;
    private static Map<String, Map<String, Object>> permissions;

    public static BukkitScheduler getScheduler() { return scheduler; }

    public static PluginManager getPluginManager() { return pluginManager; }

    public static Player getPlayer(UUID uuid) { return player.isOnline() && player.getUniqueId().equals(uuid) ? player : null; }

    public static void main(String[] args) throws Exception {
        echo = System.out::println;
        start(Path.of(""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (!line.isBlank()) command(line.trim());
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static void start(Path folder) throws Exception {
        Map<String, Object> description = new Yaml().load(Bukkit.class.getResourceAsStream("/plugin.yml"));
        permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
        scheduler = new BukkitScheduler();
        pluginManager = new PluginManager();
        world = new World();
        player = new Player();
        echo.accept("Loading " + description.get("name") + " " + description.get("version"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(folder.resolve("plugins").resolve((String) description.get("name")));
        plugin.onEnable();
        command("join");
    }

    public static void command(String line) throws InterruptedException {
        String[] words = line.split("\\s+");
        int[] n = new int[words.length];
        for (int i = 1; i < words.length; i++) n[i] = words[i].matches("-?\\d+") ? Integer.parseInt(words[i]) : 0;
        var inventory = player.getInventory();
        switch (words[0]) {
            case "fill" -> {
                for (int x = n[1]; x <= n[4]; x++)
                    for (int y = n[2]; y <= n[5]; y++)
                        for (int z = n[3]; z <= n[6]; z++) world.getBlockAt(x, y, z).setType(Material.valueOf(words[7]));
            }
            case "give" -> {
                var item = new ItemStack(Material.valueOf(words[2]));
                if (words.length > 3 && item.getItemMeta() instanceof Damageable meta) {
                    meta.setDamage(n[3]);
                    item.setItemMeta(meta);
                }
                if (words.length > 4) item.addUnsafeEnchantment(Enchantment.UNBREAKING, n[4]);
                inventory.setItem(n[1], item);
            }
            case "hold" -> {
                // The slot changes even if a listener cancels the event; Bukkit keeps the old slot
                // then.
                pluginManager.callEvent(new PlayerItemHeldEvent(player, n[1]));
                inventory.setHeldItemSlot(n[1]);
            }
            // Only sneak starts are sent; Bukkit also fires this event when sneaking stops.
            case "sneak" -> pluginManager.callEvent(new PlayerToggleSneakEvent(player, true));
            case "break" -> {
                var block = world.getBlockAt(n[1], n[2], n[3]);
                var event = new BlockBreakEvent(block, player);
                pluginManager.callEvent(event);
                // The held tool takes no wear here, while in Bukkit a survival break wears it by
                // one.
                if (!event.isCancelled()) block.breakNaturally(inventory.getItemInMainHand());
            }
            case "drop" -> {
                if (inventory.getItemInMainHand() != null) world.drops.add(inventory.getItemInMainHand());
                inventory.setItemInMainHand(null);
                // Fired after the item has already left the hand, and cancelling does not return
                // it, unlike Bukkit.
                pluginManager.callEvent(new PlayerDropItemEvent(player));
            }
            case "gamemode" -> player.gameMode = GameMode.valueOf(words[1].toUpperCase());
            case "perm" -> player.permissions.put(words[1], Boolean.parseBoolean(words[2]));
            case "quit" -> {
                pluginManager.callEvent(new PlayerQuitEvent(player));
                player.online = false;
            }
            case "join" -> {
                // No join event is fired, unlike Bukkit; a node from plugin.yml is granted only
                // where its default is the boolean true.
                permissions.forEach((node, settings) -> player.permissions.putIfAbsent(node, Boolean.TRUE.equals(settings.get("default"))));
                player.online = true;
            }
            case "wait" -> scheduler.tick(n[1]);
            case "look" -> {
                Map<Material, Integer> blocks = new TreeMap<>(), drops = new TreeMap<>();
                world.blocks.values().forEach(type -> blocks.merge(type, 1, Integer::sum));
                world.drops.forEach(item -> drops.merge(item.getType(), 1, Integer::sum));
                var held = inventory.getItemInMainHand();
                echo.accept("blocks " + blocks + "\ndropped " + drops + "\nparticles " + world.particles + "\nheld "
                        + (held == null ? "nothing" : held.getType() + (held.getItemMeta() instanceof Damageable d ? " damage " + d.getDamage() : "")));
            }
            default -> echo.accept("Unknown command: " + words[0]);
        }
    }
}
