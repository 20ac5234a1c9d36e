/*
 * Keeps the set of players whose saving is turned off and stores it as a list of UUID strings
 * under disabled-players in player-controls.yml in the plugin data folder. The constructor loads
 * the file, or creates it empty when it is absent. Every change through setEnabled or toggle
 * rewrites the whole file. Players count as enabled unless they are in the set.
 */
package fr.garsatec.autosaveplayer.storage;

import fr.garsatec.autosaveplayer.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PlayerSaveControlStore {

    private final Path file;
    private final Set<UUID> disabledPlayers = new HashSet<>();

    public PlayerSaveControlStore(Main plugin) {
        this.file = plugin.getDataFolder().toPath().resolve("player-controls.yml");
        load();
    }

    public boolean isEnabled(UUID playerUuid) {
        return !disabledPlayers.contains(playerUuid);
    }

    public void setEnabled(UUID playerUuid, boolean enabled) {
        if (enabled) {
            disabledPlayers.remove(playerUuid);
        } else {
            disabledPlayers.add(playerUuid);
        }
        save();
    }

    /**
     * Flips the current state and returns the new one, so a player who was enabled becomes
     * disabled and the call returns false.
     */
    public boolean toggle(UUID playerUuid) {
        boolean enabled = !isEnabled(playerUuid);
        setEnabled(playerUuid, enabled);
        return enabled;
    }

    private void load() {
        try {
            Files.createDirectories(file.getParent());
            // A missing file is written out empty, which leaves the set empty.
            if (!Files.exists(file)) {
                save();
                return;
            }
            YamlConfiguration configuration = YamlConfiguration.loadConfiguration(file.toFile());
            disabledPlayers.clear();
            // Each bad entry is logged and skipped on its own, so one malformed UUID does not drop
            // the rest.
            for (String value : configuration.getStringList("disabled-players")) {
                try {
                    disabledPlayers.add(UUID.fromString(value));
                } catch (IllegalArgumentException ex) {
                    Bukkit.getLogger().warning("[AutoSavePlayer] UUID invalide ignoré dans player-controls.yml: " + value);
                }
            }
        } catch (Exception ex) {
            // Any other load failure is only logged, and the set keeps whatever entries were read
            // before the failure.
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de charger player-controls.yml: " + ex.getMessage());
        }
    }

    private void save() {
        try {
            Files.createDirectories(file.getParent());
            YamlConfiguration configuration = new YamlConfiguration();
            // The list follows HashSet iteration order, so the order of entries in the file is not
            // fixed.
            configuration.set("disabled-players", disabledPlayers.stream().map(UUID::toString).toList());
            configuration.save(file.toFile());
        } catch (IOException ex) {
            // A write failure is only logged. The set in memory keeps the change, so the file and
            // memory differ until a later save succeeds.
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible d'enregistrer player-controls.yml: " + ex.getMessage());
        }
    }
}
