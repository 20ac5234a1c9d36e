// Stand-in for Bukkit's SkullMeta: the meta of a player head, which shows whose head it is.
package org.bukkit.inventory.meta;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {

    private UUID owner;

    public boolean setOwningPlayer(OfflinePlayer player) {
        this.owner = player == null ? null : player.getUniqueId();
        return true;
    }
}
