// Stand-in for Bukkit's PlayerInventory: slots 0-35 storage (0-8 the hotbar), 36-39 armour, 40 the offhand.
package org.bukkit.inventory;

import java.util.Arrays;

public class PlayerInventory extends Inventory {

    private int heldSlot;

    public PlayerInventory() {
        super(41, "Inventory");
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(items, 0, 36);
    }

    public void setStorageContents(ItemStack[] contents) {
        System.arraycopy(contents, 0, items, 0, 36);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(items, 36, 40);
    }

    public void setArmorContents(ItemStack[] contents) {
        System.arraycopy(contents, 0, items, 36, 4);
    }

    public ItemStack getItemInOffHand() {
        return items[40];
    }

    public void setItemInOffHand(ItemStack item) {
        items[40] = item;
    }

    public int getHeldItemSlot() {
        return heldSlot;
    }

    public void setHeldItemSlot(int slot) {
        // Accepts any value, unlike Bukkit, which throws for a slot outside the hotbar's 0-8.
        this.heldSlot = slot;
    }
}
