package fr.garsatec.autosaveplayer.listener;

import fr.garsatec.autosaveplayer.gui.GuiManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

/**
 * Hands clicks in the plugin's menus to GuiManager. Other inventories are left alone.
 */
public final class GuiListener implements Listener {

    private final GuiManager guiManager;

    public GuiListener(GuiManager guiManager) {
        this.guiManager = guiManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (!guiManager.isActiveSession(player.getUniqueId(), event.getView().getTitle())) {
            return;
        }
        // Cancelled so that menu items cannot be taken out.
        event.setCancelled(true);
        guiManager.handleClick(player, event.getRawSlot(), event.getClick(), event.isShiftClick());
    }
}
