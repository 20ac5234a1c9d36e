// Stand-in for the Minecraft server's console: starts the stand-in server with the plugin jars named on
// the command line, ticks it 20 times a second and runs console lines from standard input. Not the real server.
package fr.garsatec.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;

public final class Console {

    private Console() {
    }

    /**
     * Every server call runs on one thread, the ticks' and the console lines' alike.
     */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."), System.out);
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        for (String jar : args) {
            run(thread, () -> server.load(new URLClassLoader(new URL[]{new File(jar).toURI().toURL()},
                    Console.class.getClassLoader())));
        }
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            String command = line;
            run(thread, () -> handle(server, command));
        }
        run(thread, () -> {
            server.stop();
            return null;
        });
        thread.shutdownNow();
    }

    private static void run(ScheduledExecutorService thread, java.util.concurrent.Callable<?> action) throws InterruptedException {
        try {
            thread.submit(action).get();
        } catch (ExecutionException ex) {
            System.out.println("Error: " + ex.getCause());
        }
    }

    private static Object handle(StandInServer server, String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "quit" -> server.quit(online(server, words[1]));
            case "as" -> server.dispatch(online(server, words[1]), rest(line, 2));
            case "tab" -> {
                boolean asPlayer = words.length > 3 && words[1].equals("as");
                String completed = asPlayer ? rest(line, 3) : rest(line, 1);
                System.out.println(server.tabComplete(asPlayer ? online(server, words[2]) : server.getConsole(), completed));
            }
            case "click" -> server.click(online(server, words[1]), Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase()) : ClickType.LEFT);
            // Unlike the vanilla give command, which takes an item name and adds it to the
            // inventory, this one writes the stack straight into the numbered slot and replaces
            // whatever was there.
            case "give" -> online(server, words[1]).getInventory().setItem(Integer.parseInt(words[2]),
                    new ItemStack(Material.valueOf(words[3].toUpperCase()), words.length > 4 ? Integer.parseInt(words[4]) : 1));
            // The target world is named by the second word here, unlike the vanilla tp command,
            // which takes only coordinates in the player's current dimension.
            case "tp" -> {
                // A world the server has not loaded stands for one that was removed since.
                World world = server.getWorld(words[2]) != null ? server.getWorld(words[2]) : new World(words[2]);
                online(server, words[1]).teleport(new Location(world, Double.parseDouble(words[3]),
                        Double.parseDouble(words[4]), Double.parseDouble(words[5]), 0, 0));
            }
            case "inv" -> {
                Player player = online(server, words[1]);
                Location location = player.getLocation();
                System.out.println("[" + player.getName() + "] inventory, held slot " + player.getInventory().getHeldItemSlot()
                        + ", at " + location.getWorld().getName() + " " + location.getX() + " " + location.getY() + " " + location.getZ());
                server.printSlots(player.getInventory());
            }
            default -> server.dispatch(server.getConsole(), line);
        }
        return null;
    }

    private static Player online(StandInServer server, String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /**
     * The line after its first words, as typed (a trailing space stays).
     */
    private static String rest(String line, int words) {
        return line.stripLeading().split("\\s+", words + 1)[words];
    }
}
