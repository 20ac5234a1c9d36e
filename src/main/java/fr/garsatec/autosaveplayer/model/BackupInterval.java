/*
 * Names the backup intervals by a text key. The hour and minute intervals also carry a Duration
 * and a tick count, and the day intervals carry neither.
 */
package fr.garsatec.autosaveplayer.model;

import java.time.Duration;
import java.util.Locale;

public enum BackupInterval {
    /**
     * Day intervals use the one-argument constructor, so getDuration returns null and getTicks
     * returns 0 for them.
     */
    D1("1day"),
    D2("2day"),
    D4("4day"),
    /**
     * Ticks are 20 per second times the seconds, so one hour is 20 * 60 * 60 = 72000.
     */
    H1("1h", Duration.ofHours(1), 20L * 60L * 60L),
    M30("30min", Duration.ofMinutes(30), 20L * 60L * 30L),
    M5("5min", Duration.ofMinutes(5), 20L * 60L * 5L);

    private final String key;
    private final Duration duration;
    private final long ticks;

    BackupInterval(String key) {
        this(key, null, 0L);
    }

    BackupInterval(String key, Duration duration, long ticks) {
        this.key = key;
        this.duration = duration;
        this.ticks = ticks;
    }

    public String getKey() {
        return key;
    }

    public Duration getDuration() {
        return duration;
    }

    public long getTicks() {
        return ticks;
    }

    /**
     * Matching ignores case, so "1H" finds H1. Null or an unknown key gives null rather than an
     * exception.
     */
    public static BackupInterval fromKey(String value) {
        if (value == null) {
            return null;
        }
        String normalized = value.toLowerCase(Locale.ROOT);
        for (BackupInterval interval : values()) {
            if (interval.key.equalsIgnoreCase(normalized)) {
                return interval;
            }
        }
        return null;
    }
}
