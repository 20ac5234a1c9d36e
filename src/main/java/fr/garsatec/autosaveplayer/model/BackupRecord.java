/*
 * Holds the facts of one backup in final fields set once by the constructor: the player's UUID and
 * name, the interval, the time it was saved, and the file path.
 */
package fr.garsatec.autosaveplayer.model;

import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;

/**
 * No argument is checked, so any getter can return null if the caller passed null.
 */
public final class BackupRecord {

    private final UUID playerUuid;
    private final String playerName;
    private final BackupInterval interval;
    private final Instant savedAt;
    private final Path file;

    public BackupRecord(UUID playerUuid, String playerName, BackupInterval interval, Instant savedAt, Path file) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.interval = interval;
        this.savedAt = savedAt;
        this.file = file;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public BackupInterval getInterval() {
        return interval;
    }

    public Instant getSavedAt() {
        return savedAt;
    }

    public Path getFile() {
        return file;
    }
}
