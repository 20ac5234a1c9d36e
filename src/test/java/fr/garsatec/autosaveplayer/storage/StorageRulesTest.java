/*
 * Checks two storage rules through the plugin's real code: which days of a player's backups
 * survive a quit, and the round trip of NbtFileCodec. The retention test seeds files straight into
 * the player's interval folders with writeBackup, quits the player, then reads each remaining
 * file's date back from its name. The codec tests write every mapped value type, or a hand-made
 * gzip stream, and check what read returns or throws.
 */
package fr.garsatec.autosaveplayer.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.garsatec.autosaveplayer.PluginTestBase;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.GZIPOutputStream;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class StorageRulesTest extends PluginTestBase {

    @Test
    void retentionKeepsTheTenNewestDaysAndDropsOlderDaysWhole() throws Exception {
        Player bob = server.join("Bob", false);
        Path folder = data().resolve("backups").resolve(bob.getUniqueId().toString());
        // Eleven 5min backups, one per day from 1 to 11 days back, so there are more days than the
        // ten the test expects to remain.
        for (int daysAgo = 1; daysAgo <= 11; daysAgo++) {
            writeBackup(folder.resolve("5min"), daysAgo);
        }
        // A lone 1h backup from 11 days back, so the test shows the cut also reaches interval
        // folders other than 5min.
        writeBackup(folder.resolve("1h"), 11);
        server.quit(bob);

        // Sorted dates in the plugin's zone: several files from one day count once, and the first
        // element is the oldest day.
        Set<LocalDate> days = new TreeSet<>();
        for (String key : List.of("5min", "1h", "1day")) {
            for (Path file : backups(bob, key)) {
                long savedAt = Long.parseLong(file.getFileName().toString().replace(".dat", ""));
                days.add(Instant.ofEpochMilli(savedAt).atZone(plugin.getZoneId()).toLocalDate());
            }
        }
        LocalDate today = LocalDate.now(plugin.getZoneId());
        // Of the seeded days, only those 1 to 9 days back pass the oldest-day check on the next
        // line, which makes nine dates. The tenth must be a backup dated today that the quit
        // leaves, and the files from 10 and 11 days back must be gone.
        assertEquals(10, days.size());
        assertEquals(today.minusDays(9), days.iterator().next());
        assertEquals(List.of(), backups(bob, "1h"));
    }

    @SuppressWarnings("unchecked")
    @Test
    void codecReadsBackEveryMappedTypeAsMutableValues() throws IOException {
        Map<String, Object> position = new LinkedHashMap<>(Map.of("x", 1.5));
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("name", "Zoé");
        root.put("slot", 7);
        // 2^40 does not fit an int. Together with 7 and 90.5f, it checks that each number comes
        // back in its own boxed type, since assertEquals on objects fails for Integer against
        // Long.
        root.put("savedAt", 1L << 40);
        root.put("yaw", 90.5f);
        root.put("bytes", new byte[]{1, 2, 3});
        root.put("storage", List.of(Map.of("slot", 3, "item", new byte[0])));
        root.put("armor", List.of());
        root.put("position", position);
        Path file = data().resolve("all.dat");
        NbtFileCodec.write(file, root);

        Map<String, Object> read = NbtFileCodec.read(file);
        assertEquals(List.of("name", "slot", "savedAt", "yaw", "bytes", "storage", "armor", "position"), new ArrayList<>(read.keySet()));
        assertEquals("Zoé", read.get("name"));
        assertEquals(7, read.get("slot"));
        assertEquals(1L << 40, read.get("savedAt"));
        assertEquals(90.5f, read.get("yaw"));
        assertArrayEquals(new byte[]{1, 2, 3}, (byte[]) read.get("bytes"));
        Map<String, Object> entry = ((List<Map<String, Object>>) read.get("storage")).get(0);
        assertEquals(3, entry.get("slot"));
        assertArrayEquals(new byte[0], (byte[]) entry.get("item"));
        assertEquals(position, read.get("position"));
        ((List<Object>) read.get("armor")).add(1);
        read.put("interval", "1day");
    }

    @Test
    void codecRefusesAnUnknownTag() throws IOException {
        Path file = data().resolve("bad.dat");
        try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(file))) {
            // Root compound named "", then an entry of tag 99 named "a".
            out.write(new byte[]{10, 0, 0, 99, 0, 1, 'a', 0});
        }
        assertThrows(IOException.class, () -> NbtFileCodec.read(file));
    }

    private void writeBackup(Path directory, int daysAgo) throws IOException {
        // The file name is savedAt in epoch milliseconds, which the retention test parses back
        // into a date.
        long savedAt = ZonedDateTime.now(plugin.getZoneId()).minusDays(daysAgo).toInstant().toEpochMilli();
        Files.createDirectories(directory);
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("savedAt", savedAt);
        NbtFileCodec.write(directory.resolve(savedAt + ".dat"), root);
    }
}
