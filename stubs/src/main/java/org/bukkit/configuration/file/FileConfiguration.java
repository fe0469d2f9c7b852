// Stand-in for Bukkit's FileConfiguration.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration {
    /**
     * Keys are looked up flat; Bukkit reads dotted paths as nested sections.
     */
    private final Map<String, Object> values;

    public FileConfiguration(Map<String, Object> values) { this.values = values == null ? Map.of() : values; }

    public int getInt(String path, int fallback) { return values.get(path) instanceof Number number ? number.intValue() : fallback; }

    public boolean getBoolean(String path, boolean fallback) { return values.get(path) instanceof Boolean value ? value : fallback; }

    public String getString(String path, String fallback) {
        Object value = values.get(path);
        return value == null ? fallback : value.toString();
    }
}
