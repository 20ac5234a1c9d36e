package fr.garsatec.autosaveplayer.listener;

import fr.garsatec.autosaveplayer.Main;
import fr.garsatec.autosaveplayer.model.BackupInterval;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class PlayerJoinListener implements Listener {

    private final Main plugin;

    public PlayerJoinListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        plugin.deliverPendingNotification(event);
    }

    /**
     * Same as onDisable does for each online player: a final M5 backup, then the day's M5 backups
     * promoted to the daily tiers.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getBackupStorage().savePlayer(player, BackupInterval.M5);
        plugin.getBackupStorage().aggregateDailySnapshotsOnPlayerLogout(player.getUniqueId());
    }
}
