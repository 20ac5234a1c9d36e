/*
 * Bukkit plugin entry point that builds storage, GUI, commands and listeners on enable, then runs
 * a once-per-second timer that saves online players whenever the clock minute lines up with the
 * hourly, 30-minute or 5-minute backup interval. The global save switch and the language are held
 * in fields and written to the config; the language also chooses the time zone used both for
 * scheduling and for restore-log timestamps. Messages about per-player save changes for offline
 * players are queued in a map and delivered when a join event is passed in. On disable, each
 * online player gets a final M5 save and daily aggregation before the timers are cancelled.
 */
package fr.garsatec.autosaveplayer;

import fr.garsatec.autosaveplayer.command.AspCommand;
import fr.garsatec.autosaveplayer.command.RestoreInvCommand;
import fr.garsatec.autosaveplayer.gui.GuiManager;
import fr.garsatec.autosaveplayer.listener.GuiListener;
import fr.garsatec.autosaveplayer.listener.PlayerJoinListener;
import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.BackupRecord;
import fr.garsatec.autosaveplayer.model.LanguageOption;
import fr.garsatec.autosaveplayer.storage.BackupStorage;
import fr.garsatec.autosaveplayer.storage.PlayerSaveControlStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class Main extends JavaPlugin {

    private BackupStorage backupStorage;
    private PlayerSaveControlStore playerSaveControlStore;
    private GuiManager guiManager;
    /**
     * Every timer started here is kept so onDisable can cancel it.
     */
    private final List<BukkitTask> tasks = new ArrayList<>();
    /**
     * Set by initializeFiles before any restore can be logged; logRestore appends to it.
     */
    private Path restoreLogFile;

    private boolean saveEnabled;
    private LanguageOption language;

    /**
     * One pending message per player UUID; a later change overwrites an undelivered earlier one.
     */
    private final Map<UUID, String> pendingPlayerNotifications = new HashMap<>();
    /**
     * Starts at -1 so the first tick always counts as a new minute.
     */
    private long lastProcessedEpochMinute = -1L;

    @Override
    public void onEnable() {
        // Default config must exist on disk before initializeState reads language and save-enabled
        // from it.
        saveDefaultConfig();
        initializeState();
        initializeFiles();
        this.playerSaveControlStore = new PlayerSaveControlStore(this);
        this.backupStorage = new BackupStorage(this);
        this.guiManager = new GuiManager(this);

        RestoreInvCommand restoreInvCommand = new RestoreInvCommand(this);
        AspCommand aspCommand = new AspCommand(this);

        // Enabling fails with this message if the command is not declared in plugin.yml.
        Objects.requireNonNull(getCommand("restore-inv"),
                "restore-inv command missing from plugin.yml").setExecutor(restoreInvCommand);
        Objects.requireNonNull(getCommand("restore-inv")).setTabCompleter(restoreInvCommand);

        Objects.requireNonNull(getCommand("asp"), "asp command missing from plugin.yml")
                .setExecutor(aspCommand);
        Objects.requireNonNull(getCommand("asp")).setTabCompleter(aspCommand);

        Bukkit.getPluginManager().registerEvents(new GuiListener(guiManager), this);
        Bukkit.getPluginManager().registerEvents(new PlayerJoinListener(this), this);

        // Scheduled last because the timer calls backupStorage, which must already be built.
        scheduleBackups();
        Bukkit.getLogger().info("[AutoSavePlayer] Plugin activé. Sauvegardes automatiques: "
                + (saveEnabled ? "ON" : "OFF") + ", langue: " + language.name());
    }

    @Override
    public void onDisable() {
        // Null when onEnable threw before storage was created, for example when initializeFiles
        // failed.
        if (backupStorage != null) {
            for (Player player : Bukkit.getOnlinePlayers()) {
                // The M5 save runs before aggregation so the aggregation can include the player's
                // latest state.
                backupStorage.savePlayer(player, BackupInterval.M5);
                backupStorage.aggregateDailySnapshotsOnPlayerLogout(player.getUniqueId());
            }
        }

        for (BukkitTask task : tasks) {
            task.cancel();
        }
        tasks.clear();
        Bukkit.getLogger().info("[AutoSavePlayer] Plugin désactivé.");
    }

    private void initializeState() {
        this.language = LanguageOption.fromConfig(getConfig().getString("language", "fr"));
        this.saveEnabled = getConfig().getBoolean("save-enabled", true);
        // Writes the parsed values back, so missing keys get their defaults and the language is
        // stored as its lowercase enum name.
        getConfig().set("language", language.name().toLowerCase());
        getConfig().set("save-enabled", saveEnabled);
        saveConfig();
    }

    private void initializeFiles() {
        try {
            Files.createDirectories(getDataFolder().toPath().resolve("plugin-logs"));
            this.restoreLogFile = getDataFolder().toPath().resolve("plugin-logs").resolve("plugin-logs.log");
            // An existing log is kept as is so earlier restore entries survive restarts.
            if (!Files.exists(restoreLogFile)) {
                Files.createFile(restoreLogFile);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Unable to initialize plugin log files", ex);
        }
    }

    private void scheduleBackups() {
        // The delay and period are 20 ticks, about one second, so each minute is seen many times
        // and must be deduplicated below.
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(this, () -> {
            if (!isSaveEnabled()) {
                return;
            }

            LocalDateTime now = LocalDateTime.now(getZoneId());
            // For example, the roughly sixty ticks during 14:35 all compute the same epoch minute,
            // and only the first one saves; because the save switch is checked first, turning
            // saves back on mid-minute still lets that minute run.
            long epochMinute = now.atZone(getZoneId()).toEpochSecond() / 60L;
            if (epochMinute == lastProcessedEpochMinute) {
                return;
            }
            lastProcessedEpochMinute = epochMinute;

            // At minute 0 all three intervals are due, so three saves run in the order H1, M30,
            // M5; at minute 30 only M30 and M5 run, and at minute 35 only M5.
            for (BackupInterval interval : new BackupInterval[]{BackupInterval.H1, BackupInterval.M30, BackupInterval.M5}) {
                if (isDue(now, interval)) {
                    backupStorage.saveOnlinePlayers(interval);
                }
            }
        }, 20L, 20L);
        tasks.add(task);
    }

    @SuppressWarnings("unused")
    private void runStartupCategoryBackups() {
        if (!isSaveEnabled()) {
            return;
        }
        backupStorage.saveAllPlayersWithOfflineFallback(BackupInterval.M5);
    }

    /**
     * Looks only at the minute of the hour in the plugin's zone, ignoring hours and seconds.
     */
    private boolean isDue(LocalDateTime now, BackupInterval interval) {
        int minute = now.getMinute();
        return switch (interval) {
            case H1 -> minute == 0;
            case M30 -> minute % 30 == 0;
            case M5 -> minute % 5 == 0;
            // Any other interval never fires from the timer.
            default -> false;
        };
    }

    public BackupStorage getBackupStorage() {
        return backupStorage;
    }

    public PlayerSaveControlStore getPlayerSaveControlStore() {
        return playerSaveControlStore;
    }

    public GuiManager getGuiManager() {
        return guiManager;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    public boolean isPlayerSaveEnabled(UUID playerUuid) {
        return playerSaveControlStore.isEnabled(playerUuid);
    }

    /**
     * Returns the requested value rather than reading it back from the store.
     */
    public boolean setPlayerSaveEnabled(UUID playerUuid, boolean enabled) {
        playerSaveControlStore.setEnabled(playerUuid, enabled);
        return enabled;
    }

    public boolean togglePlayerSaveEnabled(UUID playerUuid) {
        return playerSaveControlStore.toggle(playerUuid);
    }

    /**
     * Updates the field the timer checks on every tick, so the change takes effect from the next
     * tick.
     */
    public void setSaveEnabled(boolean enabled) {
        this.saveEnabled = enabled;
        getConfig().set("save-enabled", enabled);
        saveConfig();
    }

    public LanguageOption getLanguage() {
        return language;
    }

    public void setLanguage(LanguageOption language) {
        this.language = language;
        getConfig().set("language", language.name().toLowerCase());
        saveConfig();
    }

    /**
     * Scheduling and log timestamps follow this zone: FR uses Paris, EN uses UTC and ALL uses
     * Berlin.
     */
    public ZoneId getZoneId() {
        return switch (language) {
            case FR -> ZoneId.of("Europe/Paris");
            case EN -> ZoneId.of("UTC");
            case ALL -> ZoneId.of("Europe/Berlin");
        };
    }

    public void broadcastAdmin(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission("autosaveplayer.admin")) {
                player.sendMessage(message);
            }
        }
    }

    public void broadcastPlayerControlChange(UUID playerUuid, String playerName, boolean enabled) {
        String message = enabled ? Messages.playerSaveEnabled(language, playerName) : Messages.playerSaveDisabled(language, playerName);
        // A player who is online is told right away; otherwise the message waits for their next
        // join.
        Player target = Bukkit.getPlayer(playerUuid);
        if (target != null && target.isOnline()) {
            target.sendMessage(message);
        } else {
            pendingPlayerNotifications.put(playerUuid, message);
        }
        // Admins are informed in every case, whether or not the target player is online.
        broadcastAdmin(Messages.playerSaveChangedByAdmin(language, playerName, enabled));
        Bukkit.getLogger().info("[AutoSavePlayer] " + playerName + " (" + playerUuid + ") : sauvegardes "
                + (enabled ? "activées" : "désactivées") + ".");
    }

    public void deliverPendingNotification(PlayerJoinEvent event) {
        // Removing the entry means each queued message is delivered at most once.
        String message = pendingPlayerNotifications.remove(event.getPlayer().getUniqueId());
        if (message != null) {
            event.getPlayer().sendMessage(message);
        }
    }

    public void logRestore(String adminName, String targetName, BackupRecord record) {
        // Builds a line such as "2024-… 10:05:00 | admin=A | target=B | interval=m5 | file=x.yml";
        // withZone lets the formatter render the saved time in the plugin's zone.
        String line = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(getZoneId())
                .format(record.getSavedAt())
                + " | admin=" + adminName
                + " | target=" + targetName
                + " | interval=" + record.getInterval().getKey()
                + " | file=" + record.getFile().getFileName();

        try {
            // APPEND needs the file to exist, which initializeFiles ensures at startup.
            Files.writeString(restoreLogFile, line + System.lineSeparator(), StandardCharsets.UTF_8, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            // A write failure only logs a warning, and the line is still printed to the console
            // below.
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible d'écrire dans le journal de restauration: " + ex.getMessage());
        }

        Bukkit.getLogger().info("[AutoSavePlayer] " + line);
    }
}
