// Stand-in for Bukkit's HumanEntity: whoever holds an inventory and can look at a menu.
package org.bukkit.entity;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity {

    PlayerInventory getInventory();

    InventoryView openInventory(Inventory inventory);

    /**
     * The menu the player has open, or a view of their own inventory when none is.
     */
    InventoryView getOpenInventory();
}
