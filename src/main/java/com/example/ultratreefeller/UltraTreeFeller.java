/*
 * Copies the bundled config.yml into place when it is missing, then registers a FellerListener for
 * this plug-in.
 */
package com.example.ultratreefeller;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class UltraTreeFeller extends JavaPlugin {
    @Override
    public void onEnable() {
        saveDefaultConfig();
        Bukkit.getPluginManager().registerEvents(new FellerListener(this), this);
    }
}
