/*
 * Drives the enabled plugin end to end through the server the base class starts. Players join and
 * quit, commands come from the console or a player, menu slots are clicked, and each test then
 * checks the captured output, the files in the data folder and the plugin's state. Text a player
 * receives shows in the output after their name in brackets, and the plugin's own log lines after
 * [AutoSavePlayer]. Each test begins with a freshly enabled plugin in a new temporary folder.
 */
package fr.garsatec.autosaveplayer;

import static fr.garsatec.autosaveplayer.model.LanguageOption.ALL;
import static fr.garsatec.autosaveplayer.model.LanguageOption.EN;
import static fr.garsatec.autosaveplayer.model.LanguageOption.FR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.BackupRecord;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;

/**
 * One test for each job of shared/jobs.md, in its order.
 */
class JobsTest extends PluginTestBase {

    /**
     * Nothing is set up first, because enabling already happened before the test. The config holds
     * the defaults fr and true, and the log and player-controls files exist. From the console, a
     * bare asp answers with its usage and a bare restore-inv starts the console wizard.
     */
    @Test
    void enableWritesItsFilesRegistersCommandsAndLogs() throws Exception {
        assertTrue(read("config.yml").contains("language: fr"));
        assertTrue(read("config.yml").contains("save-enabled: true"));
        assertTrue(Files.exists(data().resolve("plugin-logs/plugin-logs.log")));
        assertTrue(Files.exists(data().resolve("player-controls.yml")));
        assertTrue(take().contains("[AutoSavePlayer] Plugin activé. Sauvegardes automatiques: ON, langue: FR"));
        console("asp");
        console("restore-inv");
        String out = take();
        assertTrue(out.contains(Messages.usageAsp(FR)));
        assertTrue(out.contains("Mode restauration console demarre."));
    }

    /**
     * The timer is checked through the files it leaves. Twenty ticks with saves stopped produce no
     * 5min backup, and twenty more after asp start produce backups only for the marks the current
     * minute hits.
     */
    @Test
    void timerSavesAtTheMinuteMarksOnlyWhileSavesAreOn() throws Exception {
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", false);
        LocalDateTime minute = LocalDateTime.now(plugin.getZoneId()).truncatedTo(ChronoUnit.MINUTES);
        console("asp stop");
        tick(20);
        assertEquals(List.of(), backups(alice, "5min"));
        console("asp start");
        tick(20);
        // Expected counts come from the minute read before the ticks, so the test is skipped, not
        // failed, when the clock crossed into another minute meanwhile.
        assumeTrue(minute.equals(LocalDateTime.now(plugin.getZoneId()).truncatedTo(ChronoUnit.MINUTES)));
        // For example, at minute 30 the run gives one 5min and one 30min backup but no 1h backup;
        // at minute 17 it gives none at all.
        assertEquals(minute.getMinute() % 5 == 0 ? 1 : 0, backups(alice, "5min").size());
        assertEquals(minute.getMinute() % 30 == 0 ? 1 : 0, backups(alice, "30min").size());
        assertEquals(minute.getMinute() == 0 ? 1 : 0, backups(alice, "1h").size());

        // What the timer runs at a mark: every online player whose saves are on.
        plugin.setPlayerSaveEnabled(bob.getUniqueId(), false);
        // At a :00 or :30 mark the timer's run above has already saved both, so counts are compared.
        int aliceBefore = backups(alice, "30min").size();
        int bobBefore = backups(bob, "30min").size();
        // Called directly so the result does not depend on the clock: Alice gains one 30min file
        // and Bob, switched off, gains none.
        plugin.getBackupStorage().saveOnlinePlayers(BackupInterval.M30);
        assertEquals(aliceBefore + 1, backups(alice, "30min").size());
        assertEquals(bobBefore, backups(bob, "30min").size());
    }

    @Test
    void logoutSavesAndPromotesTheDay() throws Exception {
        // One join and quit leave exactly one 5min backup, and promotion puts a file of that same
        // name into the 1day tier.
        Player bob = server.join("Bob", false);
        server.quit(bob);
        List<Path> fiveMinutes = backups(bob, "5min");
        assertEquals(1, fiveMinutes.size());
        assertEquals(fiveMinutes.get(0).getFileName(), backups(bob, "1day").get(0).getFileName());
    }

    @Test
    void joinDeliversTheNoticeQueuedWhileOfflineOnce() throws Exception {
        // Bob joins once so that he is known, then leaves. Alice switches his saves off from the
        // players menu, where slot 1 opens his entry and slot 15 is the switch, as
        // perPlayerSwitchFromTheMenu shows.
        Player alice = server.join("Alice", true);
        server.quit(server.join("Bob", false));
        server.dispatch(alice, "asp players");
        click(alice, 1, 15);
        String notice = "[Bob] " + Messages.playerSaveDisabled(FR, "Bob");
        // The notice is held while Bob is offline, printed at his next join and not printed at the
        // join after, so delivering it removes it from the queue.
        assertFalse(take().contains(notice));
        Player bob = server.join("Bob", false);
        assertTrue(take().contains(notice));
        server.quit(bob);
        server.join("Bob", false);
        assertFalse(take().contains(notice));
    }

    @Test
    void stopSavesAndPromotesEachOnlinePlayer() throws Exception {
        Player alice = server.join("Alice", false);
        // Stopping the server disables the plugin while Alice is still online. The disable path
        // gives her one 5min backup and promotes it to 1day, as a quit would, and logs the disable
        // line.
        server.stop();
        assertEquals(1, backups(alice, "5min").size());
        assertEquals(1, backups(alice, "1day").size());
        assertTrue(take().contains("[AutoSavePlayer] Plugin désactivé."));
    }

    @Test
    void globalSwitchPersistsAndTellsEveryone() throws Exception {
        Player alice = server.join("Alice", true);
        take();
        // A console asp stop writes save-enabled: false to config.yml, answers the console, tells
        // online Alice who made the change and logs it.
        console("asp stop");
        assertTrue(read("config.yml").contains("save-enabled: false"));
        String out = take();
        assertTrue(out.contains(Messages.savesDisabled(FR)));
        assertTrue(out.contains("[Alice] " + Messages.savesToggledBy(FR, false, "CONSOLE")));
        assertTrue(out.contains("[AutoSavePlayer] CONSOLE a désactivé les sauvegardes automatiques."));
        // Alice's quit afterwards writes no 5min backup, so the logout save also follows the
        // global switch.
        server.quit(alice);
        assertEquals(List.of(), backups(alice, "5min"));
    }

    @Test
    void languageFromCommandAndMenuChangesTextsDatesAndZone() throws Exception {
        // asp en persists the language. Alice's asp menu then opens under the language menu title,
        // and a left click on slot 16 switches to ALL: it writes language: all, reopens the menu
        // under the ALL title and moves the plugin's zone to Europe/Berlin.
        console("asp en");
        assertTrue(read("config.yml").contains("language: en"));
        assertTrue(take().contains(Messages.languageChanged(EN, EN)));
        Player alice = server.join("Alice", true);
        server.dispatch(alice, "asp");
        assertEquals(Messages.titleLanguage(EN), alice.getOpenInventory().getTitle());
        // Cancelled, so that the banner cannot be taken out of the menu.
        assertTrue(server.click(alice, 16, ClickType.LEFT).isCancelled());
        assertTrue(read("config.yml").contains("language: all"));
        assertTrue(take().contains("[Alice] " + Messages.languageChanged(ALL, ALL)));
        assertEquals(Messages.titleLanguage(ALL), alice.getOpenInventory().getTitle());
        assertEquals(ZoneId.of("Europe/Berlin"), plugin.getZoneId());

        // One logout leaves a backup for today. The days menu's first item is named with that date
        // in the dd.MM.yyyy pattern, computed in the plugin's current zone and preceded by the §6
        // color prefix.
        logouts("Alice", 1);
        server.dispatch(server.join("Alice", true), "restore-inv Alice");
        String today = DateTimeFormatter.ofPattern("dd.MM.yyyy").format(LocalDateTime.now(plugin.getZoneId()));
        assertEquals("§6" + today, alice.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getDisplayName());
    }

    @Test
    void perPlayerSwitchFromTheMenu() throws Exception {
        Player alice = server.join("Alice", true);
        Player bob = server.join("Bob", false);
        // The players menu opens on page 1, so its title ends in " - 1". Slot 1 opens Bob's detail
        // view.
        server.dispatch(alice, "asp players");
        assertEquals(Messages.titlePlayerControls(FR) + " - 1", alice.getOpenInventory().getTitle());
        click(alice, 1);
        assertEquals(Messages.titlePlayerControlDetail(FR, "Bob"), alice.getOpenInventory().getTitle());
        take();
        // Slot 15 switches Bob's saves off. His UUID is written to player-controls.yml, slot 13
        // turns to red wool, and Bob, Alice and the log each get their own line.
        click(alice, 15);
        assertTrue(read("player-controls.yml").contains(bob.getUniqueId().toString()));
        assertEquals(Material.RED_WOOL, alice.getOpenInventory().getTopInventory().getItem(13).getType());
        String out = take();
        assertTrue(out.contains("[Bob] " + Messages.playerSaveDisabled(FR, "Bob")));
        assertTrue(out.contains("[Alice] " + Messages.playerSaveChangedByAdmin(FR, "Bob", false)));
        assertTrue(out.contains("[AutoSavePlayer] Bob (" + bob.getUniqueId() + ") : sauvegardes désactivées."));
        // Switched off, Bob's quit leaves no 5min backup.
        server.quit(bob);
        assertEquals(List.of(), backups(bob, "5min"));
        // The players menu needs a player, so from the console asp players only prints the usage.
        console("asp players");
        assertTrue(take().contains(Messages.usageAsp(FR)));
    }

    @Test
    void restoreMenuGivesTheBackupsInventoryBackAndLogsIt() throws Exception {
        Player alice = server.join("Alice", true);
        // Alice's inventory is set to a known state, captured by one logout and then changed:
        // cleared, an arrow put in slot 1 and the held slot moved to 0.
        PlayerInventory inventory = alice.getInventory();
        inventory.setItem(0, new ItemStack(Material.COMPASS, 3));
        // In the player inventory, slots 36 to 39 are the armor, which getArmorContents returns in
        // the same order, so slot 38 is checked as index 2.
        inventory.setItem(38, new ItemStack(Material.RED_WOOL));
        inventory.setItemInOffHand(new ItemStack(Material.BOOK));
        inventory.setHeldItemSlot(4);
        logouts("Alice", 1);
        server.join("Alice", true);
        inventory.clear();
        inventory.setItem(1, new ItemStack(Material.ARROW));
        inventory.setHeldItemSlot(0);

        server.dispatch(alice, "restore-inv");
        // A bare restore-inv from a player takes one click more than a named one, before the day
        // (0), the 5min type (15) and the first backup (0).
        click(alice, 0, 0, 15, 0);
        assertEquals(Material.COMPASS, inventory.getItem(0).getType());
        assertEquals(3, inventory.getItem(0).getAmount());
        // The restore replaces the whole inventory: the arrow added after the backup is gone and
        // the held slot is 4 again.
        assertEquals(null, inventory.getItem(1));
        assertEquals(Material.RED_WOOL, inventory.getArmorContents()[2].getType());
        assertEquals(Material.BOOK, inventory.getItemInOffHand().getType());
        assertEquals(4, inventory.getHeldItemSlot());
        assertTrue(take().contains("[Alice] " + Messages.restoreSuccess(FR, "Alice", BackupInterval.M5)));
        // The log line names the admin, the target and the interval, and the backup's file follows
        // them.
        assertTrue(read("plugin-logs/plugin-logs.log").contains(" | admin=Alice | target=Alice | interval=5min | file="));
    }

    @Test
    void restoreByNameOpensThatPlayersDays() throws Exception {
        Player alice = server.join("Alice", true);
        server.join("Bob", false);
        // The lower-case bob still opens Bob's days menu, so the name lookup ignores case. A name
        // that matches no online player is answered with the offline message.
        server.dispatch(alice, "restore-inv bob");
        assertEquals(Messages.titleDays(FR, "Bob") + " - 1", alice.getOpenInventory().getTitle());
        server.dispatch(alice, "restore-inv Nobody");
        assertTrue(take().contains("[Alice] " + Messages.restoreTargetOffline(FR)));
    }

    @Test
    void consoleWizardRestoresAndLogsConsole() throws Exception {
        Player bob = server.join("Bob", false);
        // Bob's compass is captured by one logout and then cleared. The six console lines walk the
        // wizard: start, choose the player, the day, the type and the backup, each day and backup
        // given by a 1-based index, then confirm.
        bob.getInventory().setItem(0, new ItemStack(Material.COMPASS));
        logouts("Bob", 1);
        server.join("Bob", false);
        bob.getInventory().clear();
        for (String step : List.of("", "player Bob", "day 1", "type 5min", "backup 1", "confirm")) {
            console("restore-inv " + step);
        }
        assertEquals(Material.COMPASS, bob.getInventory().getItem(0).getType());
        assertTrue(take().contains(Messages.restoreSuccess(FR, "Bob", BackupInterval.M5)));
        // The log names CONSOLE as the admin.
        assertTrue(read("plugin-logs/plugin-logs.log").contains(" | admin=CONSOLE | target=Bob | interval=5min"));
    }

    @Test
    void tabCompletesBothCommands() throws Exception {
        // Completions are asked from the console. Each list keeps only entries that match the
        // typed prefix without regard to case, in the plugin's own order, such as backup before
        // back, and nothing is offered after a finished asp subcommand.
        server.join("Alice", false);
        assertEquals(List.of("start", "stop"), complete("asp s"));
        assertEquals(List.of(), complete("asp start "));
        assertEquals(List.of("backup", "back"), complete("restore-inv ba"));
        assertEquals(List.of("Alice"), complete("restore-inv al"));
        assertEquals(List.of("Alice"), complete("restore-inv player a"));
        assertEquals(List.of("1day", "1h"), complete("restore-inv type 1"));
        // After one logout and choosing Alice in the console wizard, the day argument offers the
        // only day with backups, index 1.
        logouts("Alice", 1);
        server.join("Alice", false);
        console("restore-inv player Alice");
        assertEquals(List.of("1"), complete("restore-inv day "));
    }

    @Test
    void sendersWithoutPermissionAreRefused() throws Exception {
        // Bob joined with false. Each of the five commands answers him with noPermission exactly
        // once, config.yml keeps its defaults, and no menu opens, so only his own inventory titled
        // Inventory is open.
        Player bob = server.join("Bob", false);
        take();
        for (String command : List.of("restore-inv", "asp stop", "asp en", "asp", "asp players")) {
            server.dispatch(bob, command);
        }
        assertEquals(5, take().lines().filter(("[Bob] " + Messages.noPermission(FR))::equals).count());
        assertTrue(read("config.yml").contains("save-enabled: true"));
        assertTrue(read("config.yml").contains("language: fr"));
        assertEquals("Inventory", bob.getOpenInventory().getTitle());
    }

    @Test
    void offlineFallbackCopiesTheNewestBackupStampedNow() throws Exception {
        // Alice is online, and Bob has quit after one logout backup.
        Player alice = server.join("Alice", false);
        Player bob = server.join("Bob", false);
        bob.getInventory().setItem(0, new ItemStack(Material.COMPASS));
        logouts("Bob", 1);
        long start = System.currentTimeMillis();
        // The fallback save writes a fresh 30min backup for Alice. For offline Bob it writes one
        // 30min copy of his newest backup, whose saved time is no earlier than the call.
        plugin.getBackupStorage().saveAllPlayersWithOfflineFallback(BackupInterval.M30);
        assertEquals(1, backups(alice, "30min").size());
        List<BackupRecord> copies = plugin.getBackupStorage().listBackups(bob.getUniqueId(), BackupInterval.M30);
        assertEquals(1, copies.size());
        assertTrue(copies.get(0).getSavedAt().toEpochMilli() >= start);
        server.join("Bob", false);
        bob.getInventory().clear();
        // The copy is a working backup: restoring it after Bob rejoins gives back the compass from
        // the original.
        assertTrue(plugin.getBackupStorage().restore(bob, copies.get(0)));
        assertEquals(Material.COMPASS, bob.getInventory().getItem(0).getType());
    }

    /**
     * Advances the server by count ticks, one tick() call each.
     */
    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            server.tick();
        }
    }

    /**
     * Completions the console gets for the whole typed line.
     */
    private List<String> complete(String line) {
        return server.tabComplete(server.getConsole(), line);
    }
}
