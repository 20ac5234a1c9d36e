/*
 * Stores per-player snapshots of inventory and position as map files under the plugin data folder,
 * with one directory per player UUID and per interval key, and each file named by its save time in
 * epoch milliseconds. Live saves serialize the inventory and location of an online player. Offline
 * players instead get a copy of their newest existing snapshot, re-stamped to the current time. On
 * logout, the day's five-minute snapshots are copied into D1, D2 and D4 entries that avoid reusing
 * the same samples. Every write is followed by a retention pass that keeps at most ten distinct
 * local days across all intervals. Restore reads a file back into a live player's inventory and,
 * on request, teleports them.
 */
package fr.garsatec.autosaveplayer.storage;

import fr.garsatec.autosaveplayer.Main;
import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.BackupRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class BackupStorage {
    /**
     * Counted in distinct calendar days in the plugin time zone, not in files, so a player with 50
     * snapshots spread over 3 days is still under the limit.
     */
    private static final int MAX_SAVED_DAYS = 10;

    /**
     * Outcome of the three-argument restore; every value except FAILED means the inventory was
     * written back, and INVENTORY_WITH_POSITION_FALLBACK means a position was requested but not
     * applied, leaving the player where they stood.
     */
    public enum RestoreStatus {
        FAILED,
        INVENTORY_ONLY,
        INVENTORY_AND_POSITION,
        INVENTORY_WITH_POSITION_FALLBACK
    }

    private final Main plugin;
    /**
     * Root of the layout backups/<player uuid>/<interval key>/<epoch millis>.dat, which
     * createBackupPath, listBackups and listFiles all resolve against.
     */
    private final Path backupsRoot;

    public BackupStorage(Main plugin) {
        this.plugin = plugin;
        this.backupsRoot = plugin.getDataFolder().toPath().resolve("backups");
    }

    /**
     * Each online player still goes through savePlayer's global and per-player checks, so disabled
     * players are skipped without a log line.
     */
    public void saveOnlinePlayers(BackupInterval interval) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            savePlayer(player, interval);
        }
    }

    /**
     * Walks every player the server knows, so players who are away keep receiving entries in this
     * interval through the clone path.
     */
    public void saveAllPlayersWithOfflineFallback(BackupInterval interval) {
        for (OfflinePlayer offlinePlayer : Bukkit.getOfflinePlayers()) {
            // An offline player with no play history has no inventory to save and no files to
            // clone.
            if (!offlinePlayer.isOnline() && !offlinePlayer.hasPlayedBefore()) {
                continue;
            }

            UUID playerUuid = offlinePlayer.getUniqueId();
            if (!plugin.isPlayerSaveEnabled(playerUuid)) {
                continue;
            }

            // getPlayer is checked for null as well as isOnline before the live path is taken;
            // otherwise the newest snapshot on disk is duplicated.
            if (offlinePlayer.isOnline() && offlinePlayer.getPlayer() != null) {
                savePlayer(offlinePlayer.getPlayer(), interval);
            } else {
                cloneLatestKnownBackupForOfflinePlayer(offlinePlayer, interval);
            }
        }
    }

    /**
     * Writes one snapshot for the player and then runs retention; any failure, including a write
     * error, is logged and swallowed, so a loop over many players continues.
     */
    public void savePlayer(Player player, BackupInterval interval) {
        if (!plugin.isSaveEnabled()) {
            return;
        }

        if (!plugin.isPlayerSaveEnabled(player.getUniqueId())) {
            return;
        }

        try {
            Instant now = Instant.now();
            // The same millisecond value names the file and is stored as savedAt, which lets
            // readLong recover the time from the file name if the field is missing.
            Path file = createBackupPath(player.getUniqueId(), interval, now.toEpochMilli());

            Map<String, Object> root = new LinkedHashMap<>();
            root.put("playerUuid", player.getUniqueId().toString());
            root.put("playerName", player.getName());
            root.put("interval", interval.getKey());
            root.put("savedAt", now.toEpochMilli());
            // Storage and armor are stored as sparse lists of slot and item pairs; empty and air
            // slots are left out and come back as null through their slot index.
            root.put("storage", serializeItems(player.getInventory().getStorageContents()));
            root.put("armor", serializeItems(player.getInventory().getArmorContents()));
            root.put("offhand", serializeItem(player.getInventory().getItemInOffHand()));
            root.put("heldSlot", player.getInventory().getHeldItemSlot());
            root.put("position", serializePosition(player));

            NbtFileCodec.write(file, root);
            // Retention runs after the write so the new file's day is counted, and it covers every
            // interval of the player.
            pruneOldBackups(player.getUniqueId(), interval);

            Bukkit.getLogger().info("[AutoSavePlayer] - Sauvegarde automatique pour " + player.getName()
                    + " (sauvegarde de " + interval.getKey() + ")");
        } catch (Exception ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de sauvegarder l'inventaire de "
                    + player.getName() + " : " + ex.getMessage());
        }
    }

    public void aggregateDailySnapshotsFromFiveMinuteSaves() {
        // Aggregation uniquement a la deconnexion d'un joueur.
    }

    public boolean hasPendingRawSaves() {
        return false;
    }

    /**
     * Agrege les snapshots de 5 minutes de la journée courante en D1, D2 et D4.
     * Utilise une distribution simple pour repartir les samples sur la journée en cours.
     */
    public void aggregateDailySnapshotsOnPlayerLogout(UUID playerUuid) {
        try {
            // listBackupsForToday keeps the newest-first order of listBackups; the sort below
            // turns it oldest first, so the last element is the latest snapshot, which D1 takes
            // and promoteRecords uses as its day anchor.
            List<BackupRecord> todaySnapshots = listBackupsForToday(playerUuid, BackupInterval.M5);
            // With no five-minute snapshot today, the D1, D2 and D4 files for the day stay
            // untouched, because their deletion only happens inside promoteRecords.
            if (todaySnapshots.isEmpty()) {
                return;
            }

            // Ensure snapshots are in order (ascending by savedAt) for proper distribution.
            todaySnapshots.sort(Comparator.comparing(BackupRecord::getSavedAt));

            // Sélectionne N samples distribués uniformément dans la journée courante (1, 2, et 4 samples).
            promoteRecords(playerUuid, todaySnapshots, BackupInterval.D1, 1, Set.of());
            // D2 doit couvrir une autre période de la journée que D1.
            Set<Integer> d1Indices = getUsedIndices(todaySnapshots, 1);
            // With 10 snapshots (indices 0 to 9), D1 took index 9 and getUsedIndices returns {9};
            // D2's ideal picks are 0 and 9, and since 9 is excluded the search moves to 8, so D2
            // takes 0 and 8.
            promoteRecords(playerUuid, todaySnapshots, BackupInterval.D2, 2, d1Indices);

            // Pour D4, éviter de réutiliser les samples D1+D2.
            Set<Integer> d4Exclude = new HashSet<>(d1Indices);
            // The indices D2 really took, found again by the same deterministic selection.
            selectDistributed(todaySnapshots, 2, d1Indices).forEach(record -> d4Exclude.add(todaySnapshots.indexOf(record)));
            // Continuing the 10-snapshot example, the exclusions are {0, 8, 9} and D4's ideal 0, 3,
            // 6, 9 become 1, 3, 6, 7.
            promoteRecords(playerUuid, todaySnapshots, BackupInterval.D4, 4, d4Exclude);
        } catch (Exception ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Aggregation a la deconnexion impossible pour "
                    + playerUuid + " : " + ex.getMessage());
        }
    }

    /**
     * Reproduces only the ideal positions that selectDistributed aims for, without any shifting
     * around exclusions, so it matches the real choice only when nothing collides, as for count 1,
     * where both give the last index.
     */
    private Set<Integer> getUsedIndices(List<BackupRecord> source, int count) {
        Set<Integer> used = new HashSet<>();
        int size = source.size();
        if (count <= 0 || size <= 0) {
            return used;
        }

        if (count == 1) {
            used.add(size - 1);
            return used;
        }

        for (int i = 0; i < count; i++) {
            // Spreads count points evenly from the first to the last index; size 10 and count 4
            // give round(0), round(3), round(6) and round(9), that is {0, 3, 6, 9}.
            int index = (int) Math.round(i * (size - 1.0) / (count - 1));
            if (index < 0) {
                index = 0;
            } else if (index >= size) {
                index = size - 1;
            }
            used.add(index);
        }
        return used;
    }

    /**
     * Unreadable .dat files are skipped by readRecord, and a failing directory read is logged and
     * keeps whatever was collected before the error.
     */
    public List<BackupRecord> listBackups(UUID playerUuid, BackupInterval interval) {
        Path directory = this.backupsRoot.resolve(playerUuid.toString()).resolve(interval.getKey());
        if (!Files.exists(directory)) {
            return new ArrayList<>();
        }

        List<BackupRecord> records = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.dat")) {
            for (Path file : stream) {
                // The interval of each record comes from the directory being listed, not from the
                // interval key stored inside the file.
                readRecord(file, playerUuid, interval).ifPresent(records::add);
            }
        } catch (IOException ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Erreur lors du chargement des sauvegardes de "
                    + playerUuid + " : " + ex.getMessage());
        }

        // Newest first, which latestBackup relies on when it takes the first element.
        records.sort(Comparator.comparing(BackupRecord::getSavedAt).reversed());
        return records;
    }

    /**
     * Keeps the records whose save time falls on the same calendar day as dayAnchor in the plugin
     * zone; a null anchor gives an empty list.
     */
    public List<BackupRecord> listBackupsForDay(UUID playerUuid, BackupInterval interval, Instant dayAnchor) {
        if (dayAnchor == null) {
            return new ArrayList<>();
        }

        List<BackupRecord> records = listBackups(playerUuid, interval);
        List<BackupRecord> filtered = new ArrayList<>();
        for (BackupRecord record : records) {
            if (isSameLocalDay(record.getSavedAt(), dayAnchor)) {
                filtered.add(record);
            }
        }

        filtered.sort(Comparator.comparing(BackupRecord::getSavedAt).reversed());
        return new ArrayList<>(filtered);
    }

    /**
     * Returns one instant per local day that has a backup in any interval, namely the latest save
     * of that day, newest day first; such an instant can be passed back to listBackupsForDay as
     * its anchor.
     */
    public List<Instant> listAvailableDays(UUID playerUuid) {
        Map<LocalDate, Instant> latestByDay = new LinkedHashMap<>();

        for (BackupInterval interval : BackupInterval.values()) {
            for (BackupRecord record : listBackups(playerUuid, interval)) {
                LocalDate day = record.getSavedAt().atZone(this.plugin.getZoneId()).toLocalDate();
                Instant current = latestByDay.get(day);
                if (current == null || record.getSavedAt().isAfter(current)) {
                    latestByDay.put(day, record.getSavedAt());
                }
            }
        }

        List<Instant> days = new ArrayList<>(latestByDay.values());
        days.sort(Comparator.reverseOrder());
        return days;
    }

    public Optional<BackupRecord> latestBackup(UUID playerUuid, BackupInterval interval) {
        return listBackups(playerUuid, interval).stream().findFirst();
    }

    /**
     * Inventory-only restore reduced to success or failure.
     */
    public boolean restore(Player target, BackupRecord record) {
        return this.restore(target, record, false) != RestoreStatus.FAILED;
    }

    /**
     * A player who has gone offline is rejected before any file is read.
     */
    public RestoreStatus restore(Player target, BackupRecord record, boolean withPosition) {
        if (!target.isOnline()) {
            return RestoreStatus.FAILED;
        }

        try {
            Map<String, Object> root = NbtFileCodec.read(record.getFile());
            applyInventory(target.getInventory(), root);
            // The inventory is applied and sent to the client before any position handling, so a
            // position that cannot be applied still leaves the restored inventory in place and
            // yields the fallback status.
            target.updateInventory();

            if (!withPosition) {
                Bukkit.getLogger().info("[AutoSavePlayer] Inventaire restauré pour " + target.getName()
                        + " depuis " + record.getInterval().getKey() + " -> " + record.getFile().getFileName());
                return RestoreStatus.INVENTORY_ONLY;
            }

            if (applyPosition(target, root)) {
                Bukkit.getLogger().info("[AutoSavePlayer] Inventaire + position restaurés pour " + target.getName()
                        + " depuis " + record.getInterval().getKey() + " -> " + record.getFile().getFileName());
                return RestoreStatus.INVENTORY_AND_POSITION;
            }

            Bukkit.getLogger().info("[AutoSavePlayer] Inventaire restauré (fallback position) pour " + target.getName()
                    + " depuis " + record.getInterval().getKey() + " -> " + record.getFile().getFileName());
            return RestoreStatus.INVENTORY_WITH_POSITION_FALLBACK;
        } catch (Exception ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de restaurer l'inventaire de "
                    + target.getName() + " : " + ex.getMessage());
            return RestoreStatus.FAILED;
        }
    }

    /**
     * Clearing first means slots absent from the file end up empty instead of keeping current
     * items; arrays are sized from the live inventory, so saved slots beyond its length are
     * dropped.
     */
    private void applyInventory(PlayerInventory inventory, Map<String, Object> root) throws IOException {
        inventory.clear();
        inventory.setStorageContents(deserializeItems(root.get("storage"), inventory.getStorageContents().length));
        inventory.setArmorContents(deserializeItems(root.get("armor"), inventory.getArmorContents().length));

        Object offhandValue = root.get("offhand");
        // A missing or non-byte-array offhand entry becomes an empty array, which deserializeItem
        // turns into an empty hand.
        inventory.setItemInOffHand(deserializeItem(offhandValue instanceof byte[] bytes ? bytes : new byte[0]));

        Object heldSlot = root.get("heldSlot");
        if (heldSlot instanceof Number number) {
            // The hotbar index is clamped to 0..8, so a stored 12 selects slot 8 and a stored -1
            // selects slot 0.
            inventory.setHeldItemSlot(Math.max(0, Math.min(8, number.intValue())));
        }
    }

    /**
     * Coordinates and rotation are always stored, the world name only when the location has a
     * world; applyPosition treats a missing name as no position.
     */
    private Map<String, Object> serializePosition(Player player) {
        Map<String, Object> position = new LinkedHashMap<>();
        Location location = player.getLocation();
        World world = location.getWorld();
        if (world != null) {
            position.put("world", world.getName());
        }
        position.put("x", location.getX());
        position.put("y", location.getY());
        position.put("z", location.getZ());
        position.put("yaw", location.getYaw());
        position.put("pitch", location.getPitch());
        return position;
    }

    /**
     * Returns false without moving the player when there is no position map, no world name, or no
     * loaded world with that name; otherwise the result of teleport decides. Missing coordinate
     * fields fall back to the player's current values, so only the fields that are present change.
     */
    private boolean applyPosition(Player player, Map<String, Object> root) {
        Object positionValue = root.get("position");
        if (!(positionValue instanceof Map<?, ?> positionMap)) {
            return false;
        }

        String worldName = readString(positionMap.get("world"), "");
        if (worldName.isBlank()) {
            return false;
        }

        World world = Bukkit.getWorld(worldName);
        if (world == null) {
            return false;
        }

        double x = readDouble(positionMap.get("x"), player.getLocation().getX());
        double y = readDouble(positionMap.get("y"), player.getLocation().getY());
        double z = readDouble(positionMap.get("z"), player.getLocation().getZ());
        float yaw = readFloat(positionMap.get("yaw"), player.getLocation().getYaw());
        float pitch = readFloat(positionMap.get("pitch"), player.getLocation().getPitch());

        Location target = new Location(world, x, y, z, yaw, pitch);
        return player.teleport(target);
    }

    /**
     * savedAt falls back to the file name and then to the current time, the name to "unknown" and
     * the UUID to the directory's UUID; any other failure, such as an unreadable file or a
     * malformed UUID string, is logged and yields an empty result.
     */
    private Optional<BackupRecord> readRecord(Path file, UUID playerUuid, BackupInterval interval) {
        try {
            Map<String, Object> root = NbtFileCodec.read(file);
            Instant savedAt = Instant.ofEpochMilli(readLong(root.get("savedAt"), file));
            String playerName = readString(root.get("playerName"), "unknown");
            UUID storedUuid = UUID.fromString(readString(root.get("playerUuid"), playerUuid.toString()));
            return Optional.of(new BackupRecord(storedUuid, playerName, interval, savedAt, file));
        } catch (Exception ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Sauvegarde illisible ignorée: "
                    + file.getFileName() + " - " + ex.getMessage());
            return Optional.empty();
        }
    }

    /**
     * Creates the directories on demand; two saves of the same player and interval in the same
     * millisecond resolve to the same file name.
     */
    private Path createBackupPath(UUID playerUuid, BackupInterval interval, long timestamp) throws IOException {
        Path directory = this.backupsRoot.resolve(playerUuid.toString()).resolve(interval.getKey());
        Files.createDirectories(directory);
        return directory.resolve(timestamp + ".dat");
    }

    /**
     * Only identity, interval and timestamp are rewritten; inventory and position are carried over
     * unchanged from the source, which may sit in any interval. The copy is stamped with the
     * current time, so it becomes the newest snapshot and is itself the source of the next offline
     * run.
     */
    private void cloneLatestKnownBackupForOfflinePlayer(OfflinePlayer offlinePlayer, BackupInterval targetInterval) {
        try {
            Optional<BackupRecord> sourceRecord = findLatestBackupAcrossIntervals(offlinePlayer.getUniqueId());
            if (sourceRecord.isEmpty()) {
                return;
            }

            Instant now = Instant.now();
            Path targetFile = createBackupPath(offlinePlayer.getUniqueId(), targetInterval, now.toEpochMilli());

            // The source map is read whole and then only four keys are overwritten, so every other
            // key of the source, such as storage, armor and position, reaches the new file as it
            // was.
            Map<String, Object> root = NbtFileCodec.read(sourceRecord.get().getFile());
            root.put("playerUuid", offlinePlayer.getUniqueId().toString());
            root.put("playerName", offlinePlayer.getName() == null ? "unknown" : offlinePlayer.getName());
            root.put("interval", targetInterval.getKey());
            root.put("savedAt", now.toEpochMilli());

            NbtFileCodec.write(targetFile, root);
            pruneOldBackups(offlinePlayer.getUniqueId(), targetInterval);

            Bukkit.getLogger().info("[AutoSavePlayer] - Sauvegarde automatique pour "
                    + (offlinePlayer.getName() == null ? "unknown" : offlinePlayer.getName())
                    + " (sauvegarde de " + targetInterval.getKey() + ", mode offline)");
        } catch (Exception ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de sauvegarder en mode offline "
                    + (offlinePlayer.getName() == null ? offlinePlayer.getUniqueId() : offlinePlayer.getName())
                    + " : " + ex.getMessage());
        }
    }

    /**
     * Scans every interval and keeps the strictly latest savedAt; on a tie the record met first,
     * in BackupInterval order and then listing order, is kept.
     */
    private Optional<BackupRecord> findLatestBackupAcrossIntervals(UUID playerUuid) {
        BackupRecord latest = null;
        for (BackupInterval interval : BackupInterval.values()) {
            for (BackupRecord record : listBackups(playerUuid, interval)) {
                if (latest == null || record.getSavedAt().isAfter(latest.getSavedAt())) {
                    latest = record;
                }
            }
        }
        return Optional.ofNullable(latest);
    }

    private Set<UUID> listStoredPlayerUuids() {
        Set<UUID> uuids = new HashSet<>();
        if (!Files.exists(this.backupsRoot)) {
            return uuids;
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(this.backupsRoot)) {
            for (Path child : stream) {
                if (!Files.isDirectory(child)) {
                    continue;
                }
                try {
                    uuids.add(UUID.fromString(child.getFileName().toString()));
                } catch (IllegalArgumentException ignored) {
                    // Ignore unrelated folders.
                }
            }
        } catch (IOException ex) {
            Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de lister les dossiers joueurs: " + ex.getMessage());
        }

        return uuids;
    }

    /**
     * The window is from local midnight up to, but not including, the next local midnight in the
     * plugin zone, in epoch milliseconds, so a snapshot saved exactly at the next midnight counts
     * for the following day.
     */
    private List<BackupRecord> listBackupsForToday(UUID playerUuid, BackupInterval interval) {
        LocalDateTime now = LocalDateTime.now(this.plugin.getZoneId());
        LocalDateTime startOfDay = now.withHour(0).withMinute(0).withSecond(0).withNano(0);
        long startEpoch = startOfDay.atZone(this.plugin.getZoneId()).toEpochSecond() * 1000L;
        long endEpoch = startOfDay.plusDays(1).atZone(this.plugin.getZoneId()).toEpochSecond() * 1000L;

        List<BackupRecord> allRecords = listBackups(playerUuid, interval);
        return allRecords.stream()
                .filter(r -> r.getSavedAt().toEpochMilli() >= startEpoch && r.getSavedAt().toEpochMilli() < endEpoch)
                .collect(Collectors.toList());
    }

    /**
     * Replaces the target interval's files for the anchor day with copies of the selected
     * snapshots. Each copy keeps its source's savedAt, both as field and as file name, so a
     * promoted file lands on the same day as its source. A copy that fails is logged and the
     * others still go ahead.
     */
    private void promoteRecords(UUID playerUuid, List<BackupRecord> source, BackupInterval targetInterval, int count, Set<Integer> excludeIndices) {
        if (source.isEmpty()) {
            return;
        }

        // The caller's ascending sort makes the last element the latest snapshot, whose local day
        // decides which existing target files are replaced.
        Instant dayAnchor = source.get(source.size() - 1).getSavedAt();
        // Deleting before writing makes repeated logouts on the same day replace the D-level files
        // for that day instead of piling them up.
        deleteBackupsForDay(playerUuid, targetInterval, dayAnchor);

        List<BackupRecord> selected = selectDistributed(source, count, excludeIndices);

        for (BackupRecord record : selected) {
            try {
                Map<String, Object> root = NbtFileCodec.read(record.getFile());
                long savedAt = record.getSavedAt().toEpochMilli();
                root.put("interval", targetInterval.getKey());
                root.put("savedAt", savedAt);
                Path targetFile = createBackupPath(playerUuid, targetInterval, savedAt);
                NbtFileCodec.write(targetFile, root);
            } catch (Exception ex) {
                Bukkit.getLogger().warning("[AutoSavePlayer] Promotion impossible vers " 
                        + targetInterval.getKey() + " pour " + playerUuid + " : " + ex.getMessage());
            }
        }

        pruneOldBackups(playerUuid, targetInterval);
    }
    
    /**
     * Day matching goes through listBackupsForDay, so only files whose savedAt falls on the
     * anchor's local day are removed; each failed delete is logged and skipped.
     */
    private void deleteBackupsForDay(UUID playerUuid, BackupInterval interval, Instant dayAnchor) {
        List<BackupRecord> existing = listBackupsForDay(playerUuid, interval, dayAnchor);
        for (BackupRecord record : existing) {
            try {
                Files.deleteIfExists(record.getFile());
            } catch (IOException ex) {
                Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de supprimer une sauvegarde existante de " 
                        + interval.getKey() + " : " + record.getFile().getFileName() + " - " + ex.getMessage());
            }
        }
    }

    /**
     * Picks up to count records at evenly spread positions, the first and last for count 2, never
     * using an excluded or already chosen index; count 1 returns the last element whatever the
     * exclusions. When fewer than count indices are free the result is shorter, so with a single
     * snapshot, already taken by D1, D2 and D4 get no file for the day.
     */
    private List<BackupRecord> selectDistributed(List<BackupRecord> source, int count, Set<Integer> excludeIndices) {
        if (source.isEmpty() || count <= 0) {
            return List.of();
        }

        if (count == 1) {
            return List.of(source.get(source.size() - 1));
        }

        List<BackupRecord> selected = new ArrayList<>();
        Set<Integer> usedIndexes = new HashSet<>();
        int size = source.size();

        for (int i = 0; i < count; i++) {
            // Distribue uniformément les selections sur la liste (premier et dernier pour count=2)
            int index = (int) Math.round(i * (size - 1.0) / (count - 1));
            if (index < 0) {
                index = 0;
            } else if (index >= size) {
                index = size - 1;
            }

            if (!excludeIndices.contains(index) && !usedIndexes.contains(index)) {
                if (usedIndexes.add(index)) {
                    selected.add(source.get(index));
                }
            } else {
                // Searches outward from the blocked index, trying index+offset before index-offset
                // at each distance; for index 9 of 10 with 9 excluded, 10 is out of range and 8 is
                // taken.
                boolean found = false;
                for (int offset = 1; offset < size; offset++) {
                    int altIndex = index + offset;
                    if (altIndex < size && !excludeIndices.contains(altIndex) && usedIndexes.add(altIndex)) {
                        selected.add(source.get(altIndex));
                        found = true;
                        break;
                    }
                    altIndex = index - offset;
                    if (altIndex >= 0 && !excludeIndices.contains(altIndex) && usedIndexes.add(altIndex)) {
                        selected.add(source.get(altIndex));
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // Fallback: ajoute n'importe quel indice libre
                    for (int j = 0; j < size; j++) {
                        if (!excludeIndices.contains(j) && usedIndexes.add(j)) {
                            selected.add(source.get(j));
                            break;
                        }
                    }
                }
            }
        }

        return selected;
    }

    private void pruneOldBackups(UUID playerUuid, BackupInterval interval) {
        enforceSavedDayRetention(playerUuid);
    }

    /**
     * Conserve les sauvegardes pour un maximum de 10 jours differents (tous niveaux de snapshots).
     * Si un joueur depasse ce quota, supprime d'abord les jours les plus anciens.
     */
    private void enforceSavedDayRetention(UUID playerUuid) {
        // Files are grouped by local day across every interval before counting, so a day is kept
        // or deleted as a whole for all intervals at once.
        Map<LocalDate, Set<Path>> filesByDay = new LinkedHashMap<>();

        for (BackupInterval interval : BackupInterval.values()) {
            for (BackupRecord record : listBackups(playerUuid, interval)) {
                LocalDate day = record.getSavedAt().atZone(this.plugin.getZoneId()).toLocalDate();
                filesByDay.computeIfAbsent(day, ignored -> new HashSet<>()).add(record.getFile());
            }
        }

        if (filesByDay.size() <= MAX_SAVED_DAYS) {
            return;
        }

        List<LocalDate> sortedDays = new ArrayList<>(filesByDay.keySet());
        sortedDays.sort(Comparator.naturalOrder());

        // sortedDays is ascending, so remove(0) takes the oldest day; with 12 days on disk, the
        // two oldest are deleted and 10 remain.
        while (sortedDays.size() > MAX_SAVED_DAYS) {
            LocalDate dayToDelete = sortedDays.remove(0);
            Set<Path> files = filesByDay.getOrDefault(dayToDelete, Set.of());
            for (Path file : files) {
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ex) {
                    Bukkit.getLogger().warning("[AutoSavePlayer] Impossible de supprimer la sauvegarde "
                            + file.getFileName() + " : " + ex.getMessage());
                }
            }
        }
    }
    
    private List<Path> listFiles(UUID playerUuid, BackupInterval interval) {
        Path directory = this.backupsRoot.resolve(playerUuid.toString()).resolve(interval.getKey());
        if (!Files.exists(directory)) {
            return new ArrayList<>();
        }

        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.dat")) {
            List<Path> files = new ArrayList<>();
            for (Path file : stream) {
                files.add(file);
            }
            return files;
        } catch (IOException ex) {
            return new ArrayList<>();
        }
    }
    
    private long extractTimestamp(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT).replace(".dat", "");
        try {
            return Long.parseLong(name);
        } catch (NumberFormatException ex) {
            return 0L;
        }
    }

    /**
     * Compares year, month and day in the plugin zone, so 23:59 and 00:01 the next morning count
     * as different days although only two minutes apart.
     */
    private boolean isSameLocalDay(Instant left, Instant right) {
        ZonedDateTime leftDay = left.atZone(this.plugin.getZoneId());
        ZonedDateTime rightDay = right.atZone(this.plugin.getZoneId());

        return leftDay.getYear() == rightDay.getYear()
                && leftDay.getMonthValue() == rightDay.getMonthValue()
                && leftDay.getDayOfMonth() == rightDay.getDayOfMonth();
    }

    /**
     * Slot indices are stored so that deserializeItems can rebuild the array with its gaps in
     * place.
     */
    private List<Map<String, Object>> serializeItems(ItemStack[] items) throws IOException {
        List<Map<String, Object>> values = new ArrayList<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            if (item == null || item.getType().isAir()) {
                continue;
            }

            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("slot", index);
            entry.put("item", serializeItem(item));
            values.add(entry);
        }
        return values;
    }

    /**
     * Always returns an array of exactly length slots; a value that is not a list gives all nulls,
     * and an entry is skipped when it is not a map, lacks a numeric slot or a byte-array item, or
     * has a slot outside 0..length-1. A later entry with the same slot overwrites an earlier one.
     */
    private ItemStack[] deserializeItems(Object value, int length) throws IOException {
        ItemStack[] items = new ItemStack[length];
        if (!(value instanceof List<?> list)) {
            return items;
        }

        for (Object element : list) {
            if (!(element instanceof Map<?, ?> map)) {
                continue;
            }

            Object slotValue = map.get("slot");
            Object itemValue = map.get("item");

            if (!(slotValue instanceof Number number) || !(itemValue instanceof byte[] bytes)) {
                continue;
            }

            int slot = number.intValue();
            if (slot < 0 || slot >= length) {
                continue;
            }

            items[slot] = deserializeItem(bytes);
        }

        return items;
    }

    /**
     * Null and air both become an empty array, the marker that deserializeItem reads back as null;
     * other items go through Bukkit's object stream.
     */
    private byte[] serializeItem(ItemStack item) throws IOException {
        if (item == null || item.getType().isAir()) {
            return new byte[0];
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try (ObjectOutputStream objectOutputStream = new BukkitObjectOutputStream(outputStream)) {
            objectOutputStream.writeObject(item);
        }
        return outputStream.toByteArray();
    }

    /**
     * ClassNotFoundException is wrapped in IOException so callers handle a single exception type,
     * and a decoded object that is not an ItemStack yields null.
     */
    private ItemStack deserializeItem(byte[] bytes) throws IOException {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        try (ObjectInputStream objectInputStream = new BukkitObjectInputStream(new ByteArrayInputStream(bytes))) {
            Object object = objectInputStream.readObject();
            if (object instanceof ItemStack itemStack) {
                return itemStack;
            }
        } catch (ClassNotFoundException ex) {
            throw new IOException(ex);
        }

        return null;
    }

    /**
     * Falls back to the file name without ".dat", which createBackupPath sets to the save time in
     * milliseconds, and then to the current time if that name is not a number.
     */
    private long readLong(Object value, Path file) {
        if (value instanceof Number number) {
            return number.longValue();
        }

        try {
            return Long.parseLong(file.getFileName().toString().replace(".dat", ""));
        } catch (NumberFormatException ex) {
            return Instant.now().toEpochMilli();
        }
    }

    /**
     * Any non-null value is turned into text with toString, so a name stored as a number still
     * reads as a string.
     */
    private String readString(Object value, String fallback) {
        return value == null ? fallback : value.toString();
    }

    /**
     * A missing or non-numeric value returns the fallback; readFloat below follows the same rule.
     */
    private double readDouble(Object value, double fallback) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }
        return fallback;
    }

    private float readFloat(Object value, float fallback) {
        if (value instanceof Number number) {
            return number.floatValue();
        }
        return fallback;
    }

}
