// Stand-in for Bukkit's Location.
package org.bukkit;

public record Location(double x, double y, double z) {
    public Location add(double dx, double dy, double dz) { return new Location(x + dx, y + dy, z + dz); }
}
