/*
 * Plays console commands against the stub server and checks what its single player and world
 * recorded. start writes an optional config.yml into the temporary plug-in folder, then boots the
 * server, which loads the plug-in named in plugin.yml, runs onEnable and joins the player; run
 * feeds the commands in order. Each start replaces the world, player and scheduler, but the config
 * file stays, so a later start in the same test with a null config reuses it.
 */
package com.example.ultratreefeller;

import static org.bukkit.Bukkit.player;
import static org.bukkit.Bukkit.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FellerListenerTest {
    private static final String ONE = "required_shift_presses: 1\n";
    /** Arms; 20 logs under leaves and one touching them diagonally; breaks one. */
    private static final String FELL = "give 0 IRON_AXE; sneak; fill 0 0 0 1 4 1 OAK_LOG; fill -2 5 -2 3 5 3 OAK_LEAVES; "
            + "fill 2 2 2 2 2 2 BIRCH_LOG; break 0 0 0; wait 1";

    @TempDir
    Path folder;

    /**
     * The file must exist before Bukkit.start, since saveDefaultConfig in onEnable copies the
     * bundled one only when none is there.
     */
    private Path start(String config, String commands) throws Exception {
        Path file = folder.resolve("plugins/UltraTreeFeller/config.yml");
        if (config != null) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, config);
        }
        Bukkit.start(folder);
        run(commands);
        return file;
    }

    /**
     * Steps must be joined by a semicolon and exactly one space; tests edit FELL with replace, so
     * a removed step must take its separator with it.
     */
    private static void run(String commands) throws Exception {
        for (String command : commands.split("; ")) Bukkit.command(command);
    }

    private static long logs() { return world.blocks.values().stream().filter(type -> type == Material.OAK_LOG).count(); }

    /**
     * An empty hand or an item without durability makes the cast or the call throw, so call it
     * only while an axe is held.
     */
    private static int damage() { return ((Damageable) player.getInventory().getItemInMainHand().getItemMeta()).getDamage(); }

    private static String bar() { return player.actionBars.get(player.actionBars.size() - 1); }

    @Test
    void startWritesTheConfigOnce() throws Exception {
        Path file = start(null, "look");
        assertTrue(Files.readString(file).contains("blocks-per-tick: 20"));
        Files.writeString(file, ONE);
        // The edited file must survive this second start: under the bundled defaults a single
        // sneak sends no chat message, so one message shows the single-press setting was read.
        start(null, "give 0 IRON_AXE; sneak");
        assertEquals(1, player.messages.size());
        assertEquals(ONE, Files.readString(file));
    }

    @Test
    void fiveSneaksTurnTheModeOn() throws Exception {
        start(null, "give 0 IRON_AXE; sneak; sneak; sneak; sneak; sneak");
        assertEquals(List.of("Tree Feller: [|....]", "Tree Feller: [||...]", "Tree Feller: [|||..]", "Tree Feller: [||||.]",
                "Tree Feller: [|||||]", "Tree Feller: [|||||]"), player.actionBars);
        assertEquals(List.of("§aTree Feller Mode Activated!"), player.messages);
        assertEquals(List.of(Sound.ENTITY_PLAYER_LEVELUP), player.sounds);
    }

    @Test
    void sneakCountRules() throws Exception {
        // After 41 ticks the first press no longer counts, so the second sneak shows one slot
        // again instead of activating.
        start("required_shift_presses: 2\n", "give 0 IRON_AXE; sneak; wait 41; sneak");
        assertEquals("Tree Feller: [|.]", bar());
        // The last bar is [|.] again, not [||], so a sneak while holding a stick clears the bar
        // and resets the count.
        run("give 0 STICK; sneak; give 0 IRON_AXE; sneak");
        assertEquals(List.of("", "Tree Feller: [|.]"), player.actionBars.subList(2, 4));
        run("sneak; give 0 STICK; sneak");
        assertEquals(List.of("§aTree Feller Mode Activated!", "§cTree Feller Mode Deactivated."), player.messages);
        start(ONE, "perm treefeller.use false; give 0 IRON_AXE; sneak");
        assertTrue(player.actionBars.isEmpty() && player.messages.isEmpty());
    }

    @Test
    void cooldown() throws Exception {
        start(ONE, "give 0 IRON_AXE; sneak; hold 1; hold 0; wait 10; sneak");
        assertEquals("Wait 3s to use Tree Feller again.", bar());
        assertEquals(1, player.messages.size());
        // Each stub tick sleeps 50 ms, so 21 ticks are at least 1.05 s, just past the one-second
        // cooldown.
        start(ONE + "cooldown_seconds: 1\n", "give 0 IRON_AXE; sneak; hold 1; hold 0; wait 21; sneak");
        assertEquals(2, player.messages.size());
        start(ONE + "cooldown_seconds: 0\n", "give 0 IRON_AXE; sneak; hold 1; hold 0; sneak");
        assertEquals(2, player.messages.size());
    }

    @Test
    void breakingALogFellsTheTree() throws Exception {
        start(ONE, FELL);
        assertEquals(0, logs());
        assertEquals(Material.BIRCH_LOG, world.getBlockAt(2, 2, 2).getType());
        assertEquals(20, world.drops.size());
        assertEquals(190, world.particles);
        assertEquals(List.of(Sound.BLOCK_WOOD_BREAK), world.sounds);
        // The stub's break command wears nothing, so all 19 points come from the plug-in.
        assertEquals(19, damage());
        run(FELL.replace("sneak; ", ""));
        assertEquals(0, logs());
    }

    @Test
    void capAndBlocksPerTick() throws Exception {
        // Trace: the player's break leaves 19, one tick at one block each leaves 18, and the cap
        // of 4 stops at 16 even though five more ticks are allowed.
        start(ONE + "max_logs_per_tree: 4\nblocks-per-tick: 1\n", FELL);
        assertEquals(18, logs());
        run("wait 5");
        assertEquals(16, logs());
    }

    @Test
    void onlyOneBlockBreaks() throws Exception {
        start(ONE, FELL.replace("OAK_LEAVES", "DIRT"));
        assertEquals(19, logs());
        start(ONE, FELL.replace("break 0 0 0", "break 1 5 1"));
        assertEquals(20, logs());
        start(ONE, FELL.replace("sneak; ", ""));
        assertEquals(19, logs());
        assertTrue(player.actionBars.isEmpty());
    }

    @Test
    void aCancelledLogStays() throws Exception {
        start(ONE, "look");
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            void protect(BlockBreakEvent event) { event.setCancelled(event.getBlock().y() == 2); }
        }, null);
        run(FELL);
        // The handler added above cancels every break at y = 2, so the 2 × 2 = 4 logs of that
        // layer stay while the logs above them still fall.
        assertEquals(4, logs());
    }

    @Test
    void creativeAndUnbreakableTakeNoDamage() throws Exception {
        start(ONE, "gamemode creative; " + FELL);
        assertEquals(0, damage());
        start(ONE, "give 0 IRON_AXE");
        // getItemMeta hands out a copy, so the flag takes effect only after setItemMeta stores it.
        var meta = player.getInventory().getItem(0).getItemMeta();
        meta.setUnbreakable(true);
        player.getInventory().getItem(0).setItemMeta(meta);
        run(FELL.replace("give 0 IRON_AXE; ", ""));
        assertEquals(0, damage());
    }

    @Test
    void theAxeBreaks() throws Exception {
        // Starting from damage 55 of WOODEN_AXE's 59, the axe lasts for the player's log and three
        // more (20 − 16 = 4), then breaks and ends the mode.
        start(ONE, FELL.replace("IRON_AXE", "WOODEN_AXE 55"));
        assertEquals(null, player.getInventory().getItemInMainHand());
        assertTrue(player.sounds.contains(Sound.ENTITY_ITEM_BREAK));
        assertEquals("§cTree Feller Mode Deactivated.", player.messages.get(1));
        assertEquals(16, logs());
    }

    @Test
    void leavingTheMode() throws Exception {
        start(ONE, FELL.replace("sneak", "sneak; hold 1; hold 0"));
        assertEquals(19, logs());
        assertEquals(1, player.messages.size());
        start(ONE, FELL.replace("sneak", "sneak; drop; wait 1; give 0 IRON_AXE"));
        assertEquals(19, logs());
        // After the first tick the slot switch stops the felling, so three more ticks leave 18.
        start(ONE + "blocks-per-tick: 1\n", FELL + "; hold 1; hold 0; wait 3");
        assertEquals(18, logs());
        start(ONE, "give 0 IRON_AXE; sneak; quit; join; sneak");
        assertEquals(2, player.messages.size());
    }

    @Test
    void upkeep() throws Exception {
        start(ONE, "give 0 IRON_AXE; sneak; wait 20");
        assertEquals(3, player.actionBars.size());
        run("give 0 STICK; wait 20");
        assertEquals("", bar());
        start("required_shift_presses: 2\n", "give 0 IRON_AXE; sneak; wait 80");
        assertEquals(List.of("Tree Feller: [|.]"), player.actionBars);
        run("wait 60");
        assertEquals(List.of("Tree Feller: [|.]", ""), player.actionBars);
    }

    @Test
    void configure() throws Exception {
        start("required_shift_presses: 2\nactivation_message: '&bOn'\nactionbar_label: 'TF '\nbar_filled: '#'\nbar_empty: '-'\n"
                + "durability_enabled: false\nparticle_enabled: false\nsound_enabled: false\n", FELL.replace("sneak", "sneak; sneak"));
        assertEquals(List.of("TF [#-]", "TF [##]"), player.actionBars.subList(0, 2));
        assertEquals(List.of("§bOn"), player.messages);
        // The counts cannot be negative, so with damage not below zero a zero sum means no log is
        // left, no wear, no particles and no world sound.
        assertEquals(0, logs() + damage() + world.particles + world.sounds.size());
    }
}
