// Stand-in for Bukkit's Player: its online state, permissions and output belong to the stand-in server.
package org.bukkit.entity;

import fr.garsatec.standin.StandInServer;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender, OfflinePlayer, HumanEntity {

    private final StandInServer server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;
    private InventoryView openView;

    public Player(StandInServer server, String name, UUID uuid, Location location) {
        this.server = server;
        this.name = name;
        this.uuid = uuid;
        this.location = location;
    }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        // The permission name is ignored and only ops pass, unlike Bukkit, where a permission that
        // defaults to true holds for every player.
        return server.isOp(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uuid) == this;
    }

    /**
     * A player object exists only once the player has joined.
     */
    @Override
    public boolean hasPlayedBefore() {
        // Unlike Bukkit, which gives false during a player's first join.
        return true;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public InventoryView openInventory(Inventory menu) {
        openView = new InventoryView(menu, this);
        server.printMenu(this, openView);
        return openView;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : new InventoryView(inventory, this);
    }

    /**
     * The stand-in has no game client to send the inventory to.
     */
    public void updateInventory() {
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location target) {
        this.location = target;
        return true;
    }
}
