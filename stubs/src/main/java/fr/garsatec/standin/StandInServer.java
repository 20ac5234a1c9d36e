// Stand-in for the Minecraft server: it loads plugins, keeps players and worlds, fires events, ticks the
// scheduler and prints what players and the console are told. It is not the real server.
package fr.garsatec.standin;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;

public final class StandInServer {

    private final File pluginsFolder;
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> knownPlayers = new LinkedHashMap<>();
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final Set<UUID> ops = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /**
     * Plugins get their data folders under root/plugins; everything is printed to out.
     */
    public StandInServer(File root, PrintStream out) {
        this.pluginsFolder = new File(root, "plugins");
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        worlds.put("world", new World("world"));
        worlds.put("world_nether", new World("world_nether"));
        Bukkit.setServer(this);
    }

    /**
     * Loads the plugin whose plugin.yml the class loader finds, and enables it.
     */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPluginLoader.loadPlugin(loader, pluginsFolder);
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Error while enabling " + plugin.getClass().getName(), ex);
        }
        return plugin;
    }

    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
    }

    /**
     * The UUID comes from the name as on an offline-mode server; a player who joined before keeps
     * their inventory and position.
     */
    public Player join(String name, boolean op) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = knownPlayers.computeIfAbsent(uuid,
                id -> new Player(this, name, id, new Location(worlds.get("world"), 0, 64, 0, 0, 0)));
        // Op status is kept only in memory and set anew by each join, unlike the real server,
        // which keeps its operators across restarts.
        if (op) {
            ops.add(uuid);
        } else {
            ops.remove(uuid);
        }
        onlinePlayers.put(uuid, player);
        print(name + " joined the game");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        onlinePlayers.remove(player.getUniqueId());
        print(player.getName() + " left the game");
    }

    /**
     * Runs a command line, with or without its slash, as the sender typed it.
     */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return;
        }
        try {
            command.execute(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException ex) {
            logger.log(Level.SEVERE, "Error while running /" + line.trim(), ex);
            sender.sendMessage("An internal error occurred while running this command.");
        }
    }

    /**
     * Completes the last word of a command line; a trailing space completes an empty word.
     */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        // A line of one word gives no suggestions, unlike the real server, which completes command
        // names there.
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], java.util.Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The player clicks a raw slot of the view they have open; the fired event is returned.
     */
    public InventoryClickEvent click(Player player, int slot, ClickType click) {
        // Only the event is fired: no item moves, whether or not a listener cancels it, unlike the
        // real server.
        InventoryClickEvent event = new InventoryClickEvent(player.getOpenInventory(), slot, click);
        pluginManager.callEvent(event);
        return event;
    }

    public void tick() {
        scheduler.tick();
    }

    public CommandSender getConsole() {
        return console;
    }

    public void print(String line) {
        out.println(line);
    }

    public boolean isOp(Player player) {
        return ops.contains(player.getUniqueId());
    }

    /**
     * Prints the title of the menu a player opened, and each filled slot.
     */
    public void printMenu(Player player, InventoryView view) {
        print("[" + player.getName() + "] menu: " + view.getTitle());
        printSlots(view.getTopInventory());
    }

    public void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) {
                continue;
            }
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  " + slot + ": " + item.getType());
            if (item.getAmount() != 1) {
                line.append(" x").append(item.getAmount());
            }
            if (meta.getDisplayName() != null) {
                line.append(' ').append(meta.getDisplayName());
            }
            if (meta.getLore() != null) {
                meta.getLore().forEach(lore -> line.append(" | ").append(lore));
            }
            print(line.toString());
        }
    }

    private PluginCommand findCommand(String name) {
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(name);
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(onlinePlayers.values());
    }

    /**
     * Only players who joined since this server started, unlike Bukkit, which also lists players
     * with saved data.
     */
    public OfflinePlayer[] getOfflinePlayers() {
        return knownPlayers.values().toArray(new OfflinePlayer[0]);
    }

    public Player getPlayer(UUID uuid) {
        return onlinePlayers.get(uuid);
    }

    public Player getPlayerExact(String name) {
        return onlinePlayers.values().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Null for a player who never joined since the server started.
     */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        // Bukkit never returns null here, and gives an offline player object even for an unknown
        // UUID.
        return knownPlayers.get(uuid);
    }

    /**
     * Null when the server has no such world loaded.
     */
    public World getWorld(String name) {
        return worlds.get(name);
    }
}
