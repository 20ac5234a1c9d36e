package fr.garsatec.autosaveplayer;

import fr.garsatec.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin as the start command does: the stand-in server loads it from plugin.yml on the
 * class path and enables it, and each test reads what a user would see.
 */
public abstract class PluginTestBase {

    @TempDir
    protected Path root;
    protected StandInServer server;
    protected Main plugin;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        server = new StandInServer(root.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        plugin = (Main) server.load(getClass().getClassLoader());
    }

    protected void restart() throws Exception {
        server.stop();
        startServer();
    }

    /**
     * What was printed since the last call.
     */
    protected String take() {
        String text = output.toString(StandardCharsets.UTF_8);
        output.reset();
        return text;
    }

    protected void console(String line) {
        server.dispatch(server.getConsole(), line);
    }

    protected void click(Player player, int... slots) {
        for (int slot : slots) {
            server.click(player, slot, ClickType.LEFT);
        }
    }

    protected Path data() {
        return root.resolve("plugins/AutoSavePlayer");
    }

    protected String read(String file) throws IOException {
        return Files.readString(data().resolve(file));
    }

    /**
     * The backup files of one type, oldest first.
     */
    protected List<Path> backups(Player player, String key) throws IOException {
        Path directory = data().resolve("backups").resolve(player.getUniqueId().toString()).resolve(key);
        if (!Files.exists(directory)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(directory)) {
            return files.sorted().toList();
        }
    }

    /**
     * Each logout leaves one more 5min backup; the pause keeps their millisecond names apart.
     */
    protected void logouts(String name, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            server.quit(server.join(name, false));
            Thread.sleep(3);
        }
    }
}
