// Stand-in for Bukkit's PlayerInventory.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] hotbar = new ItemStack[9];
    private int heldSlot;

    public ItemStack getItem(int slot) { return hotbar[slot]; }

    public void setItem(int slot, ItemStack item) { hotbar[slot] = item; }

    /**
     * An empty slot gives null here; Bukkit returns an AIR stack.
     */
    public ItemStack getItemInMainHand() { return hotbar[heldSlot]; }

    public void setItemInMainHand(ItemStack item) { hotbar[heldSlot] = item; }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
