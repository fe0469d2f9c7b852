// Stand-in for Bukkit's ItemStack.
package org.bukkit.inventory;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private final Map<Enchantment, Integer> enchantments = new EnumMap<>(Enchantment.class);
    private int damage;
    private boolean unbreakable;

    public ItemStack(Material type) { this.type = type; }

    public Material getType() { return type; }

    /**
     * Never null here, even for AIR, for which Bukkit returns null.
     */
    public ItemMeta getItemMeta() {
        ItemMeta meta = type.getMaxDurability() > 0 ? new Damageable() : new ItemMeta();
        if (meta instanceof Damageable damageable) damageable.setDamage(damage);
        meta.setUnbreakable(unbreakable);
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        if (meta instanceof Damageable damageable) damage = damageable.getDamage();
        unbreakable = meta.isUnbreakable();
        return true;
    }

    public int getEnchantmentLevel(Enchantment enchantment) { return enchantments.getOrDefault(enchantment, 0); }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) { enchantments.put(enchantment, level); }
}
