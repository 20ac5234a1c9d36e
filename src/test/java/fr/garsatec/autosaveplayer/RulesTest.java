/*
 * Covers the rules behind the jobs with the same end-to-end harness. It checks which 5min backups
 * the daily tiers take, restores with and without the saved position, the refusal for an offline
 * target, paging of the backup menu, each error reply of the console wizard, and settings read
 * again after a restart. The helpers at the end open a target's 5min backups, check one console
 * reply, and turn backup paths into file names so tiers can be compared by the names they share.
 */
package fr.garsatec.autosaveplayer;

import static fr.garsatec.autosaveplayer.model.LanguageOption.FR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.LanguageOption;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest extends PluginTestBase {

    @Test
    void dailyTiersSpreadWithoutReuseAndReplaceTheDaysPromotion() throws Exception {
        // Ten logouts leave ten 5min backups, indices 0 to 9 oldest first, and Bob rejoins without
        // quitting. The tiers then hold the newest in 1day, indices 0 and 8 in 2day, and 1, 3, 6
        // and 7 in 4day, with no file in two tiers.
        logouts("Bob", 10);
        Player bob = server.join("Bob", false);
        List<Path> fiveMinutes = backups(bob, "5min");
        assertEquals(names(fiveMinutes, 9), names(backups(bob, "1day")));
        assertEquals(names(fiveMinutes, 0, 8), names(backups(bob, "2day")));
        // 4day leaves out what 1day and 2day took.
        assertEquals(names(fiveMinutes, 1, 3, 6, 7), names(backups(bob, "4day")));

        // An eleventh quit redoes the whole day's promotion rather than adding to it: 1day moves
        // to index 10, 2day to 0 and 9, and 4day to 1, 3, 7 and 8.
        server.quit(bob);
        fiveMinutes = backups(bob, "5min");
        assertEquals(11, fiveMinutes.size());
        assertEquals(names(fiveMinutes, 10), names(backups(bob, "1day")));
        assertEquals(names(fiveMinutes, 0, 9), names(backups(bob, "2day")));
        assertEquals(names(fiveMinutes, 1, 3, 7, 8), names(backups(bob, "4day")));
    }

    @Test
    void shiftClickRestoresThePositionUnlessItsWorldIsMissing() throws Exception {
        // Two backups are made: the older at x 10 and yaw 90 in world, the newer in a world built
        // directly rather than taken from the server. Alice then stands in the nether.
        Player alice = server.join("Alice", true);
        World world = server.getWorld("world");
        alice.teleport(new Location(world, 10, 70, -5, 90, 0));
        logouts("Alice", 1);
        alice.teleport(new Location(new World("removed_world"), 1, 2, 3, 0, 0));
        logouts("Alice", 1);
        server.join("Alice", true);
        alice.teleport(new Location(server.getWorld("world_nether"), 0, 0, 0, 0, 0));

        openBackups(alice, "Alice");
        // The menu lists the newest backup first, so slot 1 is the older one. A shift click
        // restores the position as well, bringing Alice back to world at x 10 with yaw 90.
        server.click(alice, 1, ClickType.SHIFT_LEFT);
        assertEquals(world, alice.getLocation().getWorld());
        assertEquals(10, alice.getLocation().getX());
        assertEquals(90, alice.getLocation().getYaw());
        assertTrue(take().contains(Messages.restoreSuccessWithPosition(FR, "Alice", BackupInterval.M5)));

        // Slot 0 is the backup in removed_world, whose position cannot be used, so the fallback
        // message is sent and Alice stays in world.
        server.click(alice, 0, ClickType.SHIFT_RIGHT);
        assertEquals(world, alice.getLocation().getWorld());
        assertTrue(take().contains(Messages.restoreSuccessWithPositionFallback(FR, "Alice", BackupInterval.M5)));
        // Each restore, the fallback one included, adds one line to the log.
        assertEquals(2, Files.readAllLines(data().resolve("plugin-logs/plugin-logs.log")).size());
    }

    @Test
    void restoreOfAnOfflineTargetChangesNothing() throws Exception {
        // Alice opens Bob's backups while he is online, then Bob gets a compass and quits before
        // her click. The restore is refused with the offline message, the compass is still in the
        // inventory object he left with, and nothing is logged.
        Player alice = server.join("Alice", true);
        logouts("Bob", 1);
        Player bob = server.join("Bob", false);
        openBackups(alice, "Bob");
        bob.getInventory().setItem(0, new ItemStack(Material.COMPASS));
        server.quit(bob);
        take();
        click(alice, 0);
        assertTrue(take().contains("[Alice] " + Messages.restoreTargetOffline(FR)));
        assertEquals(Material.COMPASS, bob.getInventory().getItem(0).getType());
        assertEquals("", Files.readString(data().resolve("plugin-logs/plugin-logs.log")));
    }

    @Test
    void backupMenuPagesPastFortyFiveEntries() throws Exception {
        // Forty-six saves, 2 ms apart because file names are milliseconds, make 46 entries. Page 1
        // holds 45 of them in slots 0 to 44, with slot 44 labelled #45, and the bottom row holds
        // the controls.
        Player alice = server.join("Alice", true);
        for (int i = 0; i < 46; i++) {
            plugin.getBackupStorage().savePlayer(alice, BackupInterval.M5);
            Thread.sleep(2);
        }
        openBackups(alice, "Alice");
        Inventory page = alice.getOpenInventory().getTopInventory();
        assertTrue(page.getItem(44).getItemMeta().getDisplayName().startsWith("§6#45 "));
        // On the first page, slot 45 is a gray pane where a previous arrow would be, slot 52 is a
        // spectral arrow and slot 53 is the next arrow.
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, page.getItem(45).getType());
        assertEquals(Material.SPECTRAL_ARROW, page.getItem(52).getType());
        assertEquals(Material.ARROW, page.getItem(53).getType());

        click(alice, 53);
        String title = Messages.titleBackups(FR, "Alice", BackupInterval.M5);
        assertEquals(title + " - 2", alice.getOpenInventory().getTitle());
        page = alice.getOpenInventory().getTopInventory();
        // Page 2 shows #46 alone, with the previous arrow in slot 45 and a pane in slot 53, so
        // clicking 53 there stays on page 2.
        assertTrue(page.getItem(0).getItemMeta().getDisplayName().startsWith("§6#46 "));
        assertNull(page.getItem(1));
        assertEquals(Material.ARROW, page.getItem(45).getType());
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, page.getItem(53).getType());
        click(alice, 53);
        assertEquals(title + " - 2", alice.getOpenInventory().getTitle());
        click(alice, 45);
        assertEquals(title + " - 1", alice.getOpenInventory().getTitle());
        // From page 1, slot 52 leads to page 2. Slot 48 goes back to the intervals menu, whose
        // slot 22 goes back to the days menu.
        click(alice, 52);
        assertEquals(title + " - 2", alice.getOpenInventory().getTitle());
        click(alice, 48);
        assertEquals(Messages.titleIntervals(FR, "Alice"), alice.getOpenInventory().getTitle());
        click(alice, 22);
        assertEquals(Messages.titleDays(FR, "Alice") + " - 1", alice.getOpenInventory().getTitle());
    }

    @Test
    void consoleWizardAnswersEachWrongInput() throws Exception {
        Player bob = server.join("Bob", false);
        // Each console line is checked against the reply it should get. Before any session a step
        // is refused; a player with no backup is refused, and an unknown name is answered as
        // offline.
        expect("restore-inv day 1", "Aucune session active. Lance /restore-inv.");
        expect("restore-inv", "Etape 1/4: selection du joueur.");
        expect("restore-inv Bob", Messages.restoreNoBackup(FR));
        expect("restore-inv Nobody", Messages.restoreTargetOffline(FR));
        logouts("Bob", 1);
        server.join("Bob", false);
        // A bare name selects the player at step 1, as the step's own instruction says.
        expect("restore-inv Bob", "Joueur cible: Bob");
        // A step out of order, a day index past the single day, an unknown type and a type with no
        // backups, since only 5min exists, are each refused, and the wizard stays at its current
        // step.
        expect("restore-inv type 5min", "Etape invalide. Termine d'abord l'etape actuelle.");
        expect("restore-inv day 2", "Index de jour invalide.");
        expect("restore-inv day 1", "Etape 3/4: selection du type de sauvegarde.");
        expect("restore-inv type 1week", "Type invalide. Utilise 1day, 2day, 4day, 1h, 30min ou 5min.");
        expect("restore-inv type 1h", Messages.restoreNoBackup(FR));
        expect("restore-inv type 5min", "Etape 4/4: selection de la sauvegarde (5min).");
        // At step 4 a bare name is no longer read as a player.
        expect("restore-inv Bob", "Commande inconnue. Lance /restore-inv pour voir l'etape active.");
        expect("restore-inv backup 2", "Index de sauvegarde invalide.");
        expect("restore-inv backup 1", "Pret a restaurer: joueur=Bob, type=5min");
        // Bob quits before confirm, so confirm is refused as offline and the session ends, which
        // is why status finds none.
        server.quit(bob);
        expect("restore-inv confirm", Messages.restoreTargetOffline(FR));
        expect("restore-inv status", "Aucune session active. Lance /restore-inv.");
    }

    @Test
    void switchesAndLanguageAreReadBackAfterARestart() throws Exception {
        // Bob's saves are switched off from the menu and saves are stopped, then config.yml is
        // overwritten with language: En and save-enabled: false before a restart. The per-player
        // switch is read back from its own file, and En is accepted as EN.
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", false);
        server.dispatch(alice, "asp players");
        click(alice, 1, 15);
        console("asp stop");
        Files.writeString(data().resolve("config.yml"), "language: En\nsave-enabled: false\n");
        restart();
        assertFalse(plugin.isPlayerSaveEnabled(bob.getUniqueId()));
        assertTrue(plugin.isPlayerSaveEnabled(alice.getUniqueId()));
        assertTrue(take().contains("Sauvegardes automatiques: OFF, langue: EN"));

        // An unknown language falls back to FR and is written back to config.yml as fr; fromConfig
        // gives FR for null too.
        Files.writeString(data().resolve("config.yml"), "language: klingon\n");
        restart();
        assertEquals(LanguageOption.FR, plugin.getLanguage());
        assertTrue(read("config.yml").contains("language: fr"));
        assertEquals(LanguageOption.FR, LanguageOption.fromConfig(null));
    }

    /**
     * Opens the target's days menu by name, then clicks the first day (slot 0) and the 5min type
     * (slot 15), leaving the page of 5min backups open.
     */
    private void openBackups(Player viewer, String target) {
        server.dispatch(viewer, "restore-inv " + target);
        click(viewer, 0, 15);
    }

    /**
     * Runs one console line and checks its reply; a failure shows the line and the whole reply.
     */
    private void expect(String line, String text) {
        console(line);
        String out = take();
        assertTrue(out.contains(text), () -> line + " answered:\n" + out);
    }

    /**
     * File names at the given positions, in the order the indices are given.
     */
    private static List<String> names(List<Path> files, int... indices) {
        return Arrays.stream(indices).mapToObj(index -> files.get(index).getFileName().toString()).toList();
    }

    private static List<String> names(List<Path> files) {
        return files.stream().map(file -> file.getFileName().toString()).toList();
    }
}
