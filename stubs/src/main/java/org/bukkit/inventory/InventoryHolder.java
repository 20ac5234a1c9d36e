// Stand-in for Bukkit's InventoryHolder: the owner a menu may name (the plugin passes none).
package org.bukkit.inventory;

public interface InventoryHolder {
}
