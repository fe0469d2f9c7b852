/*
 * Turns a run of quick sneak presses while holding an axe into a per-player felling mode, then
 * makes a log broken in that mode break the whole connected trunk as well. onSneak counts presses
 * and calls activateMode, which also starts a cooldown. onBlockBreak hands the log to fellTree,
 * which collects connected logs breadth-first and breaks a batch on each tick. All per-player
 * state sits in maps and sets keyed by UUID, shared by the event handlers, the felling task and a
 * repeating cleanup task that drops stale streaks, expired cooldowns and holders without an axe.
 */
package com.example.ultratreefeller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.Tag;
import org.bukkit.block.Block;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.scheduler.BukkitRunnable;

public final class FellerListener implements Listener {
    /**
     * A press extends the streak only if it comes within this many milliseconds of the previous
     * press; otherwise counting restarts at 1.
     */
    private static final long SHIFT_WINDOW_MILLIS = 2000L;
    /**
     * Only the six face neighbours, so logs touching just at an edge or corner are not treated as
     * one tree.
     */
    private static final int[][] LOG_OFFSETS = { { 1, 0, 0 }, { -1, 0, 0 }, { 0, 1, 0 }, { 0, -1, 0 }, { 0, 0, 1 }, { 0, 0, -1 } };

    private final UltraTreeFeller plugin;
    private final Map<UUID, Integer> shiftCounts = new HashMap<>();
    private final Map<UUID, Long> lastShiftTimes = new HashMap<>();
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Players whose mode is on; it stays on after a felling until an axe check or quit resets it.
     */
    private final Set<UUID> activeMode = new HashSet<>();
    /**
     * Players with a felling task running, used to refuse a second concurrent felling.
     */
    private final Set<UUID> felling = new HashSet<>();
    /**
     * True only while fellTree dispatches its own BlockBreakEvent, which runs synchronously, so
     * onBlockBreak can ignore those events.
     */
    private boolean internalBreak = false;

    /**
     * Every construction schedules another cleanup timer.
     */
    public FellerListener(UltraTreeFeller plugin) {
        this.plugin = plugin;
        startCleanupTask();
    }

    @EventHandler
    public void onSneak(PlayerToggleSneakEvent event) {
        if (!event.isSneaking()) return;

        Player player = event.getPlayer();
        if (!player.hasPermission("treefeller.use")) return;
        // Switching to sneak without an axe wipes both the streak and an active mode.
        if (!isAxe(player.getInventory().getItemInMainHand())) {
            resetPlayer(player, false);
            return;
        }

        UUID uuid = player.getUniqueId();
        if (activeMode.contains(uuid)) return;
        if (isOnCooldown(uuid)) {
            // Rounds up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 = 2, and the
            // minimum shown is 1.
            long secondsLeft = Math.max(1, (cooldowns.getOrDefault(uuid, 0L) - System.currentTimeMillis() + 999) / 1000);
            sendActionBar(player, msg("cooldown_message", "&cWait &e{time}s &cto use Tree Feller again.").replace("{time}", Long.toString(secondsLeft)));
            return;
        }

        long now = System.currentTimeMillis();
        // Presses at 0, 1500 and 3600 ms count 1, 2, then 1 again, because the last gap of 2100 ms
        // exceeds the window.
        int presses = now - lastShiftTimes.getOrDefault(uuid, 0L) <= SHIFT_WINDOW_MILLIS ? shiftCounts.getOrDefault(uuid, 0) + 1 : 1;
        shiftCounts.put(uuid, presses);
        lastShiftTimes.put(uuid, now);

        // A configured value below 1 is treated as 1.
        int required = Math.max(1, plugin.getConfig().getInt("required_shift_presses", 5));
        updateProgressBar(player, presses, required);
        if (presses >= required) {
            activateMode(player);
        }
    }

    /**
     * The cooldown starts at activation, not after the felling, and the streak is cleared so later
     * presses start fresh.
     */
    private void activateMode(Player player) {
        UUID uuid = player.getUniqueId();
        activeMode.add(uuid);
        shiftCounts.remove(uuid);
        lastShiftTimes.remove(uuid);

        player.sendMessage(color(msg("activation_message", "&aTree Feller Mode Activated!")));
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0F, 1.0F);
        int required = Math.max(1, plugin.getConfig().getInt("required_shift_presses", 5));
        updateProgressBar(player, required, required);
        setCooldown(uuid);
    }

    /**
     * Keeps the cooldown; silent only suppresses the chat message, and the action bar is always
     * cleared.
     */
    private void resetPlayer(Player player, boolean silent) {
        UUID uuid = player.getUniqueId();
        boolean wasActive = activeMode.remove(uuid);
        shiftCounts.remove(uuid);
        lastShiftTimes.remove(uuid);
        if (wasActive && !silent) {
            player.sendMessage(color(msg("deactivation_message", "&cTree Feller Mode Deactivated.")));
        }
        sendActionBar(player, "");
    }

    /**
     * Unlike resetPlayer this also drops the cooldown and the felling flag, since the player is
     * gone.
     */
    private void clearPlayer(UUID uuid) {
        activeMode.remove(uuid);
        shiftCounts.remove(uuid);
        lastShiftTimes.remove(uuid);
        cooldowns.remove(uuid);
        felling.remove(uuid);
    }

    private void updateProgressBar(Player player, int current, int required) {
        String label = msg("actionbar_label", "&eTree Feller: ");
        String filled = msg("bar_filled", "&a|");
        String empty = msg("bar_empty", "&7.");
        int max = Math.max(1, required);
        // With required 5 and current 7, shown is 5, giving five filled marks and no empty ones.
        int shown = Math.max(0, Math.min(current, max));

        StringBuilder bar = new StringBuilder(label).append('[');
        for (int i = 0; i < max; i++) bar.append(i < shown ? filled : empty);
        bar.append("&r]");
        sendActionBar(player, bar.toString());
    }

    @EventHandler
    public void onItemSwap(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        // Tests the slot being switched to, because the held item in the inventory has not changed
        // yet while this event runs.
        if (!isAxe(player.getInventory().getItem(event.getNewSlot()))) resetPlayer(player, true);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        // Deferred one tick so the main hand reflects the drop before it is checked.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (player.isOnline() && !isAxe(player.getInventory().getItemInMainHand())) resetPlayer(player, true);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        clearPlayer(event.getPlayer().getUniqueId());
    }

    /**
     * Runs after lower priorities and skips breaks another handler already cancelled, so protected
     * logs never start a felling.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (internalBreak) return;
        Player player = event.getPlayer();
        if (!player.hasPermission("treefeller.use")) return;
        UUID uuid = player.getUniqueId();
        if (!activeMode.contains(uuid)) return;

        if (!isAxe(player.getInventory().getItemInMainHand())) {
            resetPlayer(player, true);
            return;
        }

        Block start = event.getBlock();
        if (!Tag.LOGS.isTagged(start.getType())) return;
        // The leaf check keeps bare log structures from being felled unless require_leaves is
        // false.
        if (plugin.getConfig().getBoolean("require_leaves", true) && !isNearLeaves(start)) return;

        // The start log is broken by the original event itself; fellTree only handles the rest.
        fellTree(start, player);
        int required = Math.max(1, plugin.getConfig().getInt("required_shift_presses", 5));
        updateProgressBar(player, required, required);
    }

    private void fellTree(Block start, Player player) {
        UUID uuid = player.getUniqueId();
        // Set.add returns false if a felling is already running for this player, and that second
        // request is dropped.
        if (!felling.add(uuid)) return;

        // The start block counts toward the limit, so at most limit - 1 extra logs are broken.
        int limit = clamp(plugin.getConfig().getInt("max_logs_per_tree", 250), 1, 2000);
        Set<Block> logs = collectLogs(start, limit);
        logs.remove(start);
        if (logs.isEmpty()) {
            felling.remove(uuid);
            return;
        }

        // The list keeps breadth-first order, so logs nearest the start break first.
        List<Block> blocks = new ArrayList<>(logs);
        boolean durability = plugin.getConfig().getBoolean("durability_enabled", true);
        boolean particles = plugin.getConfig().getBoolean("particle_enabled", true);
        boolean sounds = plugin.getConfig().getBoolean("sound_enabled", true);
        int blocksPerTick = clamp(plugin.getConfig().getInt("blocks-per-tick", 20), 1, 100);

        new BukkitRunnable() {
            private int index = 0;
            private int broken = 0;

            @Override
            public void run() {
                // Turning the mode off or leaving ends the task; felling must be cleared on every
                // exit path or later fellings would be refused.
                if (!player.isOnline() || !activeMode.contains(uuid)) {
                    felling.remove(uuid);
                    cancel();
                    return;
                }

                // The tool is re-read each tick because the player may swap or break it between
                // ticks.
                ItemStack tool = player.getInventory().getItemInMainHand();
                if (!isAxe(tool)) {
                    resetPlayer(player, true);
                    felling.remove(uuid);
                    cancel();
                    return;
                }

                int processed = 0;
                // With 45 logs and 20 per tick, ticks handle 20, 20 and 5 blocks, and the third
                // tick cancels the task.
                while (processed < blocksPerTick && index < blocks.size()) {
                    Block block = blocks.get(index);
                    // Blocks may have changed since collection; non-logs are skipped but still
                    // count toward this tick's batch.
                    if (!block.getType().isAir() && Tag.LOGS.isTagged(block.getType())) {
                        // Firing a real event lets other plugins cancel individual blocks;
                        // cancelled ones are left standing and cost no durability.
                        BlockBreakEvent ownEvent = new BlockBreakEvent(block, player);
                        // Flag the event so onBlockBreak does not start another felling for it
                        internalBreak = true;
                        try { Bukkit.getPluginManager().callEvent(ownEvent); }
                        finally { internalBreak = false; }

                        if (!ownEvent.isCancelled()) {
                            // Durability is charged before breaking, so when the axe breaks this
                            // log stays and the rest are abandoned.
                            if (durability && !damageTool(player, tool)) {
                                resetPlayer(player, false);
                                felling.remove(uuid);
                                cancel();
                                return;
                            }
                            if (particles) {
                                block.getWorld().spawnParticle(Particle.BLOCK, block.getLocation().add(0.5D, 0.5D, 0.5D), 10, block.getBlockData());
                            }
                            broken++;
                            // The sound plays only on every tenth broken log to avoid flooding the
                            // player with sounds.
                            if (sounds && broken % 10 == 0) {
                                block.getWorld().playSound(block.getLocation(), block.getBlockData().getSoundGroup().getBreakSound(), 0.5F, 1.0F);
                            }
                            block.breakNaturally(tool);
                        }
                    }
                    processed++;
                    index++;
                }
                if (index >= blocks.size()) {
                    felling.remove(uuid);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /**
     * Breadth-first flood fill from start; result stops growing at limit because the size is
     * checked before each poll.
     */
    private Set<Block> collectLogs(Block start, int limit) {
        Set<Block> result = new LinkedHashSet<>();
        Deque<Block> queue = new ArrayDeque<>();
        queue.add(start);
        while (!queue.isEmpty() && result.size() < limit) {
            Block block = queue.poll();
            // A block can be queued several times before it is polled, so repeats are skipped
            // here.
            if (!result.add(block)) continue;
            for (int[] offset : LOG_OFFSETS) {
                Block relative = block.getRelative(offset[0], offset[1], offset[2]);
                if (!result.contains(relative) && Tag.LOGS.isTagged(relative.getType())) queue.add(relative);
            }
        }
        return result;
    }

    /**
     * Returns false only when the axe breaks; creative mode, unbreakable items and items without
     * max durability never take damage.
     */
    private boolean damageTool(Player player, ItemStack tool) {
        if (player.getGameMode() == GameMode.CREATIVE) return true;
        if (!(tool.getItemMeta() instanceof Damageable damageable) || damageable.isUnbreakable()) return true;

        short max = tool.getType().getMaxDurability();
        if (max <= 0) return true;
        int unbreaking = tool.getEnchantmentLevel(Enchantment.UNBREAKING);
        // Damage lands with chance 1 / (level + 1): at Unbreaking III, nextInt(4) must return 0,
        // so 25%.
        if (unbreaking > 0 && ThreadLocalRandom.current().nextInt(unbreaking + 1) != 0) return true;

        int newDamage = damageable.getDamage() + 1;
        // With damage 58 and max 59 the new damage reaches max, so the item is removed from the
        // hand instead of being saved.
        if (newDamage >= max) {
            player.getInventory().setItemInMainHand(null);
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0F, 1.0F);
            return false;
        }
        damageable.setDamage(newDamage);
        tool.setItemMeta(damageable);
        return true;
    }

    /**
     * Scans a box from two blocks below to radius above, and radius blocks each way horizontally;
     * radius 6 checks up to 13 × 9 × 13 = 1521 blocks.
     */
    private boolean isNearLeaves(Block start) {
        int radius = clamp(plugin.getConfig().getInt("leaf_radius", 6), 1, 12);
        for (int x = -radius; x <= radius; x++) {
            for (int y = -2; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (Tag.LEAVES.isTagged(start.getRelative(x, y, z).getType())) return true;
                }
            }
        }
        return false;
    }

    private boolean isAxe(ItemStack item) {
        return item != null && !item.getType().isAir() && Tag.ITEMS_AXES.isTagged(item.getType());
    }

    private boolean isOnCooldown(UUID uuid) {
        return cooldowns.getOrDefault(uuid, 0L) > System.currentTimeMillis();
    }

    private void setCooldown(UUID uuid) {
        // Zero disables the cooldown and negative values are treated as zero.
        int seconds = Math.max(0, plugin.getConfig().getInt("cooldown_seconds", 3));
        if (seconds == 0) {
            cooldowns.remove(uuid);
            return;
        }
        cooldowns.put(uuid, System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * Runs once a second (every 20 ticks) after a one-second delay.
     */
    private void startCleanupTask() {
        new BukkitRunnable() {
            @Override public void run() {
                long now = System.currentTimeMillis();
                // Iterates a copy because clearPlayer and resetPlayer remove entries from
                // activeMode.
                for (UUID uuid : new ArrayList<>(activeMode)) {
                    Player player = Bukkit.getPlayer(uuid);
                    // The quit handler usually clears departed players; this check catches any
                    // that remain.
                    if (player == null || !player.isOnline()) { clearPlayer(uuid); continue; }
                    if (!isAxe(player.getInventory().getItemInMainHand())) {
                        resetPlayer(player, true);
                    } else {
                        int required = Math.max(1, plugin.getConfig().getInt("required_shift_presses", 5));
                        updateProgressBar(player, required, required);
                    }
                }
                Iterator<Map.Entry<UUID, Integer>> iterator = shiftCounts.entrySet().iterator();
                while (iterator.hasNext()) {
                    UUID uuid = iterator.next().getKey();
                    // Streaks idle for over 5000 ms are dropped and their progress bar cleared;
                    // active players are left alone.
                    if (activeMode.contains(uuid) || now - lastShiftTimes.getOrDefault(uuid, 0L) <= 5000L) continue;
                    Player player = Bukkit.getPlayer(uuid);
                    if (player != null) sendActionBar(player, "");
                    iterator.remove();
                    lastShiftTimes.remove(uuid);
                }
                // Expired cooldowns are removed so the map does not grow with past players.
                cooldowns.entrySet().removeIf(entry -> entry.getValue() <= now);
            }
        }.runTaskTimer(plugin, 20L, 20L);
    }

    private String msg(String path, String fallback) {
        String value = plugin.getConfig().getString(path, fallback);
        // Guards against a null value despite the fallback, so callers always get a string.
        return value == null ? fallback : value;
    }

    private String color(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    private void sendActionBar(Player player, String message) {
        // Ampersand codes are translated first, then split into components the action bar can
        // show.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(color(message)));
    }

    private static int clamp(int value, int min, int max) { return Math.max(min, Math.min(max, value)); }
}
