/*
 * Builds and drives the plugin's chest-inventory menus for three tasks: restoring a player's
 * backups, turning per-player saving on or off, and choosing the plugin language. Each open method
 * draws one inventory and stores a GuiSession for the viewer under their UUID, holding the exact
 * title plus maps from clicked slot to player, day or backup record. handleClick accepts a click
 * only when the viewer's open inventory title equals the stored title, then sends it to the
 * handler for that session type. Each handler either reopens the same menu on another page or
 * opens the next step. The restore path runs from the player list to days, then intervals, then
 * backups, and ends in BackupStorage.restore.
 */
package fr.garsatec.autosaveplayer.gui;

import fr.garsatec.autosaveplayer.Main;
import fr.garsatec.autosaveplayer.Messages;
import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.BackupRecord;
import fr.garsatec.autosaveplayer.model.LanguageOption;
import fr.garsatec.autosaveplayer.storage.BackupStorage;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class GuiManager {
    /**
     * Rows one to five of a 54-slot chest (slots 0–44) hold list entries and the bottom row
     * (45–53) holds navigation, so page p shows list indices p*45 through p*45+44.
     */
    private static final int LIST_PAGE_SIZE = 45;

    private final Main plugin;
    /**
     * One session per viewer UUID, replaced every time a menu is opened for that viewer; click
     * handling reads only the latest entry.
     */
    private final Map<UUID, GuiSession> sessions = new HashMap<>();

    public GuiManager(Main plugin) {
        this.plugin = plugin;
    }

    public void openRestorePlayerSelection(Player viewer) {
        openPlayerSelection(viewer, 0);
    }

    public void openRestoreDays(Player viewer, OfflinePlayer target) {
        openRestoreDays(viewer, target, 0);
    }

    /**
     * Lists the days that have backups for the target, one paper item per day, in the order the
     * storage returns them. With 100 days, lastPage = 99/45 = 2; page 1 shows indices 45–89 in
     * slots 0–44 and page 2 shows indices 90–99 in slots 0–9.
     */
    public void openRestoreDays(Player viewer, OfflinePlayer target, int page) {
        LanguageOption language = plugin.getLanguage();
        // A target the server has no name for is shown by its UUID string.
        String displayName = target.getName() == null ? target.getUniqueId().toString() : target.getName();
        String baseTitle = Messages.titleDays(language, displayName);
        // The 1-based page number is part of the title, so every page has its own title and the
        // session title check in handleClick tells pages apart.
        String title = baseTitle + " - " + (page + 1);

        Inventory inventory = Bukkit.createInventory(null, 54, title);
        decorateLargeMenu(inventory);

        List<Instant> dayRecords = plugin.getBackupStorage().listAvailableDays(target.getUniqueId());
        // Integer division gives the last 0-based page: 45 days gives 44/45 = 0 (one page) and 46
        // gives 45/45 = 1. For an empty list, (0 - 1)/45 truncates to 0, and Math.max keeps the
        // result at 0 in any case.
        int lastPage = Math.max(0, (dayRecords.size() - 1) / LIST_PAGE_SIZE);
        int start = page * LIST_PAGE_SIZE;
        // If page lies past the data, start is at least end, so the loop adds nothing and the page
        // is empty apart from its navigation items.
        int end = Math.min(start + LIST_PAGE_SIZE, dayRecords.size());
        int slot = 0;
        // Remembers which day each slot shows, so a later click resolves to a day without redoing
        // the page arithmetic.
        Map<Integer, Instant> slotToDay = new HashMap<>();

        for (int index = start; index < end; index++) {
            Instant dayInstant = dayRecords.get(index);
            inventory.setItem(slot, dayItem(language, dayInstant, displayName));
            slotToDay.put(slot, dayInstant);
            slot++;
        }

        // The barrier in slot 22 is not recorded in slotToDay, so clicking it does nothing.
        if (dayRecords.isEmpty()) {
            inventory.setItem(22, noBackupsItem(language));
        }

        // The previous, next and last buttons are drawn over the gray panes that decorateLargeMenu
        // has already placed in the bottom row.
        if (page > 0) {
            inventory.setItem(45, previousPageItem(language));
        }

        inventory.setItem(49, pageIndicatorItem(language, page + 1));

        // "Next" appears only when entries remain after this page; "last" appears only when this
        // is not the final page.
        if (end < dayRecords.size()) {
            inventory.setItem(53, nextPageItem(language));
        }

        if (page < lastPage) {
            inventory.setItem(52, lastPageItem(language));
        }

        // The session keeps the exact title used for the inventory; a different string would make
        // handleClick ignore every click in this menu.
        sessions.put(viewer.getUniqueId(), GuiSession.days(title, target.getUniqueId(), displayName, page, slotToDay));
        viewer.openInventory(inventory);
    }

    /**
     * A 27-slot menu showing the target's head in slot 4, the six interval choices in the middle
     * row and a back button in slot 22. The chosen day is kept in the session for the next step.
     */
    public void openRestoreIntervals(Player viewer, OfflinePlayer target, Instant dayInstant) {
        LanguageOption language = plugin.getLanguage();
        String displayName = target.getName() == null ? target.getUniqueId().toString() : target.getName();
        String title = Messages.titleIntervals(language, displayName);
        Inventory inventory = Bukkit.createInventory(null, 27, title);
        // decorateSmallMenu already puts a back button in slot 22; it is set again below.
        decorateSmallMenu(inventory, language);

        inventory.setItem(4, targetInfoItem(target));

        // Intervals fill the middle row, skipping the border slots 17 and 18
        int slot = 10;
        // The six intervals fill slots 10 to 15 in this order. intervalFromSlot decodes a click
        // with the same slot-to-interval table, so the two must change together.
        for (BackupInterval interval : new BackupInterval[]{BackupInterval.D1, BackupInterval.D2, BackupInterval.D4,
                BackupInterval.H1, BackupInterval.M30, BackupInterval.M5}) {
            inventory.setItem(slot, intervalItem(language, interval));
            slot++;
            if (slot == 17) {
                slot = 19;
            }
        }

        inventory.setItem(22, backItem(language));

        sessions.put(viewer.getUniqueId(), GuiSession.intervals(title, target.getUniqueId(), displayName, dayInstant));
        viewer.openInventory(inventory);
    }

    public void openRestoreBackups(Player viewer, OfflinePlayer target, BackupInterval interval, Instant dayInstant) {
        openRestoreBackups(viewer, target, interval, dayInstant, 0);
    }

    /**
     * Lists the target's backups for one interval and day, newest first, 45 per page, with
     * previous, back, page, last and next controls in the bottom row.
     */
    public void openRestoreBackups(Player viewer, OfflinePlayer target, BackupInterval interval, Instant dayInstant, int page) {
        LanguageOption language = plugin.getLanguage();
        String displayName = target.getName() == null ? target.getUniqueId().toString() : target.getName();
        String baseTitle = Messages.titleBackups(language, displayName, interval);
        String title = baseTitle + " - " + (page + 1);

        Inventory inventory = Bukkit.createInventory(null, 54, title);
        decorateLargeMenu(inventory);

        List<BackupRecord> backups = plugin.getBackupStorage().listBackupsForDay(target.getUniqueId(), interval, dayInstant);
        // Sorts in place by save time, newest first, so the storage must return a modifiable list.
        backups.sort(Comparator.comparing(BackupRecord::getSavedAt).reversed());

        // Uses the same paging arithmetic as openRestoreDays: 50 backups give lastPage = 49/45 =
        // 1, and page 1 holds indices 45–49.
        int lastPage = Math.max(0, (backups.size() - 1) / LIST_PAGE_SIZE);
        int start = page * LIST_PAGE_SIZE;
        int end = Math.min(start + LIST_PAGE_SIZE, backups.size());

        int slot = 0;
        Map<Integer, BackupRecord> slotToRecord = new HashMap<>();
        for (int index = start; index < end; index++) {
            BackupRecord record = backups.get(index);
            // The number shown is the position in the whole newest-first list, not within the
            // page: the first item on page 1 is #46.
            inventory.setItem(slot, backupItem(language, record, index + 1));
            slotToRecord.put(slot, record);
            slot++;
        }

        if (backups.isEmpty()) {
            inventory.setItem(22, noBackupsItem(language));
        }

        if (page > 0) {
            inventory.setItem(45, previousPageItem(language));
        }

        // Slot 48 goes back to the interval menu for the same day.
        inventory.setItem(48, backItem(language));
        inventory.setItem(49, pageIndicatorItem(language, page + 1));

        if (end < backups.size()) {
            inventory.setItem(53, nextPageItem(language));
        }

        if (page < lastPage) {
            inventory.setItem(52, lastPageItem(language));
        }

        sessions.put(viewer.getUniqueId(), GuiSession.backups(title, target.getUniqueId(), displayName, interval, dayInstant, page, slotToRecord));
        viewer.openInventory(inventory);
    }

    /**
     * Shows the three language choices in slots 10, 13 and 16, matching the slots
     * handleLanguageSelection checks. Slot 4 names the active language.
     */
    public void openLanguageSelection(Player viewer) {
        LanguageOption language = plugin.getLanguage();
        String title = Messages.titleLanguage(language);
        Inventory inventory = Bukkit.createInventory(null, 27, title);
        decorateSmallMenu(inventory, language);

        inventory.setItem(10, languageItem(language, LanguageOption.FR));
        inventory.setItem(13, languageItem(language, LanguageOption.EN));
        inventory.setItem(16, languageItem(language, LanguageOption.ALL));
        inventory.setItem(4, infoItem(Material.BOOK, "§b" + Messages.itemCurrent(language), List.of(
                "§f" + Messages.languageName(language, plugin.getLanguage())
        )));

        sessions.put(viewer.getUniqueId(), GuiSession.language(title));
        viewer.openInventory(inventory);
    }

    public void openPlayerSaveControlSelection(Player viewer) {
        openPlayerSaveControlSelection(viewer, 0);
    }

    /**
     * Lists every known player with a non-blank name. Players who are online come first, then
     * names in case-insensitive order. Each head's color and lore show whether saving is on for
     * that player.
     */
    public void openPlayerSaveControlSelection(Player viewer, int page) {
        LanguageOption language = plugin.getLanguage();
        String baseTitle = Messages.titlePlayerControls(language);
        String title = baseTitle + " - " + (page + 1);
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        decorateLargeMenu(inventory);

        List<OfflinePlayer> players = new ArrayList<>(Arrays.asList(Bukkit.getOfflinePlayers()));
        // Entries without a usable name are dropped before sorting and paging, so the page count
        // covers named players only.
        players.removeIf(player -> player.getName() == null || player.getName().isBlank());
        // Boolean orders false before true, so reversing the comparison on isOnline puts online
        // players first.
        players.sort(Comparator.comparing(OfflinePlayer::isOnline).reversed()
                .thenComparing(player -> player.getName() == null ? player.getUniqueId().toString() : player.getName(), String.CASE_INSENSITIVE_ORDER));

        int start = page * LIST_PAGE_SIZE;
        int end = Math.min(start + LIST_PAGE_SIZE, players.size());
        int lastPage = Math.max(0, (players.size() - 1) / LIST_PAGE_SIZE);

        int slot = 0;
        Map<Integer, UUID> slotToTarget = new HashMap<>();
        for (int index = start; index < end; index++) {
            OfflinePlayer target = players.get(index);
            // Post-increment fills the current slot and then advances, so slot - 1 is the slot
            // that was just filled.
            inventory.setItem(slot++, playerControlItem(target));
            slotToTarget.put(slot - 1, target.getUniqueId());
        }

        if (players.isEmpty()) {
            inventory.setItem(22, noPlayersItem(language));
        }

        if (page > 0) {
            inventory.setItem(45, previousPageItem(language));
        }

        inventory.setItem(49, pageIndicatorItem(language, page + 1));

        if (end < players.size()) {
            inventory.setItem(53, nextPageItem(language));
        }

        if (page < lastPage) {
            inventory.setItem(52, lastPageItem(language));
        }

        sessions.put(viewer.getUniqueId(), GuiSession.playerControlList(title, page, slotToTarget));
        viewer.openInventory(inventory);
    }

    /**
     * A 27-slot detail menu for one player: head in slot 4, current status in 13, toggle in 15,
     * back in 22. The list page is stored so that going back returns to the same page.
     */
    public void openPlayerSaveControlDetail(Player viewer, OfflinePlayer target, int page) {
        LanguageOption language = plugin.getLanguage();
        String displayName = displayName(target);
        String title = Messages.titlePlayerControlDetail(language, displayName);
        Inventory inventory = Bukkit.createInventory(null, 27, title);
        decorateSmallMenu(inventory, language);

        boolean enabled = plugin.isPlayerSaveEnabled(target.getUniqueId());
        inventory.setItem(4, targetInfoPlayerControlItem(target));
        inventory.setItem(13, playerControlStatusItem(language, target, enabled));
        // The toggle shows the state a click would switch to: red wool with the disabled label
        // while saving is on, lime wool with the enabled label while it is off.
        inventory.setItem(15, playerControlToggleItem(language, enabled));
        inventory.setItem(22, backItem(language));

        sessions.put(viewer.getUniqueId(), GuiSession.playerControlDetail(title, target.getUniqueId(), displayName, page));
        viewer.openInventory(inventory);
    }

    /**
     * clickType and shiftClick matter only in the backup menu; the other handlers decide by slot
     * alone.
     */
    public void handleClick(Player viewer, int slot, ClickType clickType, boolean shiftClick) {
        GuiSession session = sessions.get(viewer.getUniqueId());
        // Ignore clicks when the open inventory is not the one tracked by the session
        if (session == null || !session.title.equals(viewer.getOpenInventory().getTitle())) {
            return;
        }

        LanguageOption language = plugin.getLanguage();

        // The switch has one case for each Type constant, so every session kind has a handler.
        switch (session.type) {
            case PLAYER_SELECT -> handlePlayerSelection(viewer, session, slot, language);
            case PLAYER_CONTROL_LIST -> handlePlayerControlList(viewer, session, slot, language);
            case PLAYER_CONTROL_DETAIL -> handlePlayerControlDetail(viewer, session, slot, language);
            case DAY_SELECT -> handleDaySelection(viewer, session, slot, language);
            case INTERVAL_SELECT -> handleIntervalSelection(viewer, session, slot, language);
            case BACKUP_SELECT -> handleBackupSelection(viewer, session, slot, language, clickType, shiftClick);
            case LANGUAGE_SELECT -> handleLanguageSelection(viewer, session, slot, language);
        }
    }

    /**
     * True while any menu session is stored for the player, whatever inventory they have open now.
     */
    public boolean hasSession(UUID playerUuid) {
        return sessions.containsKey(playerUuid);
    }

    /**
     * True only if a session is stored and its title equals the given title exactly, the same
     * check handleClick makes.
     */
    public boolean isActiveSession(UUID playerUuid, String title) {
        GuiSession session = sessions.get(playerUuid);
        return session != null && session.title.equals(title);
    }

    /**
     * The first step of the restore path: lists only online players, sorted by name in
     * case-insensitive order, 45 per page, with the usual bottom-row controls.
     */
    public void openPlayerSelection(Player viewer, int page) {
        LanguageOption language = plugin.getLanguage();
        String baseTitle = Messages.titlePlayers(language);
        String title = baseTitle + " - " + (page + 1);
        Inventory inventory = Bukkit.createInventory(null, 54, title);
        decorateLargeMenu(inventory);

        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        onlinePlayers.sort(Comparator.comparing(OfflinePlayer::getName, String.CASE_INSENSITIVE_ORDER));
        int start = page * LIST_PAGE_SIZE;
        int end = Math.min(start + LIST_PAGE_SIZE, onlinePlayers.size());
        int lastPage = Math.max(0, (onlinePlayers.size() - 1) / LIST_PAGE_SIZE);

        int slot = 0;
        Map<Integer, UUID> slotToTarget = new HashMap<>();
        for (int index = start; index < end; index++) {
            Player target = onlinePlayers.get(index);
            inventory.setItem(slot++, playerItem(target));
            slotToTarget.put(slot - 1, target.getUniqueId());
        }

        if (onlinePlayers.isEmpty()) {
            inventory.setItem(22, noPlayersItem(language));
        }

        if (page > 0) {
            inventory.setItem(45, previousPageItem(language));
        }

        inventory.setItem(49, pageIndicatorItem(language, page + 1));

        if (end < onlinePlayers.size()) {
            inventory.setItem(53, nextPageItem(language));
        }

        if (page < lastPage) {
            inventory.setItem(52, lastPageItem(language));
        }

        sessions.put(viewer.getUniqueId(), GuiSession.players(title, page, slotToTarget));
        viewer.openInventory(inventory);
    }

    /**
     * Previous-page is handled before the list is rebuilt because it needs only the stored page.
     * The other controls rebuild the online list at click time, so the next and last checks use
     * the current player count, not the count when the page was drawn.
     */
    private void handlePlayerSelection(Player viewer, GuiSession session, int slot, LanguageOption language) {
        if (slot == 45 && session.page > 0) {
            openPlayerSelection(viewer, session.page - 1);
            return;
        }

        List<Player> onlinePlayers = new ArrayList<>(Bukkit.getOnlinePlayers());
        onlinePlayers.sort(Comparator.comparing(OfflinePlayer::getName, String.CASE_INSENSITIVE_ORDER));

        // On page 0 with 46 players online, 1*45 = 45 < 46, so slot 53 opens page 1. With exactly
        // 45 players, 45 < 45 fails and the click is ignored.
        if (slot == 53 && (session.page + 1) * LIST_PAGE_SIZE < onlinePlayers.size()) {
            openPlayerSelection(viewer, session.page + 1);
            return;
        }


        // Jumps to the page computed from the current count. On the last page this reopens the
        // same page.
        if (slot == 52 && !onlinePlayers.isEmpty()) {
            int lastPage = Math.max(0, (onlinePlayers.size() - 1) / LIST_PAGE_SIZE);
            openPlayerSelection(viewer, lastPage);
            return;
        }

        // The head clicked is resolved from the session map, not from the rebuilt list, so it
        // opens the player who was drawn there even if the list has changed since. Empty slots,
        // and the barrier in slot 22, have no entry and are ignored.
        if (slot >= 0 && slot < LIST_PAGE_SIZE) {
            UUID targetUuid = session.slotToTarget.get(slot);
            if (targetUuid == null) {
                return;
            }

            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUuid);
            openRestoreDays(viewer, target, 0);
            return;
        }
    }

    /**
     * Same paging rules as the player list, except that the day list is read again from storage
     * for the stored target. A day slot opens the interval menu for that day.
     */
    private void handleDaySelection(Player viewer, GuiSession session, int slot, LanguageOption language) {
        if (slot == 45 && session.page > 0) {
            openRestoreDays(viewer, Bukkit.getOfflinePlayer(session.targetUuid), session.page - 1);
            return;
        }

        List<Instant> dayRecords = plugin.getBackupStorage().listAvailableDays(session.targetUuid);

        if (slot == 53 && (session.page + 1) * LIST_PAGE_SIZE < dayRecords.size()) {
            openRestoreDays(viewer, Bukkit.getOfflinePlayer(session.targetUuid), session.page + 1);
            return;
        }

        if (slot == 52 && !dayRecords.isEmpty()) {
            int lastPage = Math.max(0, (dayRecords.size() - 1) / LIST_PAGE_SIZE);
            openRestoreDays(viewer, Bukkit.getOfflinePlayer(session.targetUuid), lastPage);
            return;
        }

        if (slot >= 0 && slot < LIST_PAGE_SIZE) {
            Instant dayInstant = session.slotToDay.get(slot);
            if (dayInstant == null) {
                return;
            }

            openRestoreIntervals(viewer, Bukkit.getOfflinePlayer(session.targetUuid), dayInstant);
            return;
        }
    }

    /**
     * Slots 10–15 open page 0 of the backups for the matching interval and the stored day. Slot 22
     * returns to the first page of days, not to the page the day was picked from.
     */
    private void handleIntervalSelection(Player viewer, GuiSession session, int slot, LanguageOption language) {
        BackupInterval interval = intervalFromSlot(slot);
        if (interval != null) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(session.targetUuid);
            openRestoreBackups(viewer, target, interval, session.dayInstant, 0);
            return;
        }

        if (slot == 22) {
            openRestoreDays(viewer, Bukkit.getOfflinePlayer(session.targetUuid), 0);
        }
    }

    /**
     * The rebuilt list is used only for its size in the next and last checks; which player a
     * clicked head means always comes from the session map.
     */
    private void handlePlayerControlList(Player viewer, GuiSession session, int slot, LanguageOption language) {
        if (slot == 45 && session.page > 0) {
            openPlayerSaveControlSelection(viewer, session.page - 1);
            return;
        }

        List<OfflinePlayer> players = new ArrayList<>(Arrays.asList(Bukkit.getOfflinePlayers()));
        players.removeIf(player -> player.getName() == null || player.getName().isBlank());
        players.sort(Comparator.comparing(player -> player.getName() == null ? player.getUniqueId().toString() : player.getName(), String.CASE_INSENSITIVE_ORDER));

        if (slot == 53 && (session.page + 1) * LIST_PAGE_SIZE < players.size()) {
            openPlayerSaveControlSelection(viewer, session.page + 1);
            return;
        }

        if (slot == 52 && !players.isEmpty()) {
            int lastPage = Math.max(0, (players.size() - 1) / LIST_PAGE_SIZE);
            openPlayerSaveControlSelection(viewer, lastPage);
            return;
        }

        if (slot >= 0 && slot < LIST_PAGE_SIZE) {
            UUID targetUuid = session.slotToTarget.get(slot);
            if (targetUuid == null) {
                return;
            }

            // The current list page goes into the detail session, so its back button returns here.
            openPlayerSaveControlDetail(viewer, Bukkit.getOfflinePlayer(targetUuid), session.page);
        }
    }

    /**
     * Slot 22 returns to the stored list page. Slots 13 and 15 both flip the player's save setting
     * through the plugin, which returns the new state. That state is broadcast, and the detail
     * menu is reopened so the wool colors and labels show it.
     */
    private void handlePlayerControlDetail(Player viewer, GuiSession session, int slot, LanguageOption language) {
        if (slot == 22) {
            openPlayerSaveControlSelection(viewer, session.page);
            return;
        }

        if (slot == 15 || slot == 13) {
            boolean enabled = plugin.togglePlayerSaveEnabled(session.targetUuid);
            OfflinePlayer target = Bukkit.getOfflinePlayer(session.targetUuid);
            // The stored name is the display name captured when the detail menu opened, with the
            // UUID string used if it is missing.
            String targetName = session.targetName == null ? session.targetUuid.toString() : session.targetName;
            plugin.broadcastPlayerControlChange(session.targetUuid, targetName, enabled);
            openPlayerSaveControlDetail(viewer, target, session.page);
        }
    }

    /**
     * Paging and back buttons are handled first. A click on a backup restores it into the online
     * target, and a shift-click asks the storage to restore the saved position as well, as the
     * item lore says.
     */
    private void handleBackupSelection(Player viewer, GuiSession session, int slot, LanguageOption language, ClickType clickType, boolean shiftClick) {
        if (slot == 45 && session.page > 0) {
            openRestoreBackups(viewer, Bukkit.getOfflinePlayer(session.targetUuid), session.interval, session.dayInstant, session.page - 1);
            return;
        }

        // The list is read and sorted again only so the next and last checks count the current
        // backups; the clicked record comes from the session map.
        List<BackupRecord> backups = plugin.getBackupStorage().listBackupsForDay(session.targetUuid, session.interval, session.dayInstant);
        backups.sort(Comparator.comparing(BackupRecord::getSavedAt).reversed());

        if (slot == 53 && (session.page + 1) * LIST_PAGE_SIZE < backups.size()) {
            openRestoreBackups(viewer, Bukkit.getOfflinePlayer(session.targetUuid), session.interval, session.dayInstant, session.page + 1);
            return;
        }

        if (slot == 52 && !backups.isEmpty()) {
            int lastPage = Math.max(0, (backups.size() - 1) / LIST_PAGE_SIZE);
            openRestoreBackups(viewer, Bukkit.getOfflinePlayer(session.targetUuid), session.interval, session.dayInstant, lastPage);
            return;
        }

        if (slot == 48) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(session.targetUuid);
            openRestoreIntervals(viewer, target, session.dayInstant);
            return;
        }

        BackupRecord record = session.slotToRecord.get(slot);
        if (record == null) {
            return;
        }

        // Shift-left and shift-right clicks count as left and right clicks, so they get past this
        // check. Other click kinds, such as middle clicks, do not restore.
        if (!clickType.isLeftClick() && !clickType.isRightClick()) {
            return;
        }

        // Restoring needs the target online; Bukkit.getPlayer returns null for a player who is
        // not.
        Player target = Bukkit.getPlayer(session.targetUuid);
        if (target == null || !target.isOnline()) {
            viewer.sendMessage(Messages.restoreTargetOffline(language));
            return;
        }

        BackupStorage.RestoreStatus status = plugin.getBackupStorage().restore(target, record, shiftClick);
        // The three success outcomes send a matching message and log the restore with viewer,
        // target and record; FAILED sends a message only and logs nothing. The menu stays open
        // afterwards.
        switch (status) {
            case INVENTORY_ONLY -> {
                viewer.sendMessage(Messages.restoreSuccess(language, target.getName(), record.getInterval()));
                plugin.logRestore(viewer.getName(), target.getName(), record);
            }
            case INVENTORY_AND_POSITION -> {
                viewer.sendMessage(Messages.restoreSuccessWithPosition(language, target.getName(), record.getInterval()));
                plugin.logRestore(viewer.getName(), target.getName(), record);
            }
            case INVENTORY_WITH_POSITION_FALLBACK -> {
                viewer.sendMessage(Messages.restoreSuccessWithPositionFallback(language, target.getName(), record.getInterval()));
                plugin.logRestore(viewer.getName(), target.getName(), record);
            }
            case FAILED -> viewer.sendMessage(Messages.restoreFailed(language));
        }
    }

    /**
     * Slots 10, 13 and 16 match the layout of openLanguageSelection. After the language is saved,
     * the confirmation uses the new language and the menu is reopened, so its title, its texts and
     * the session all use the new language.
     */
    private void handleLanguageSelection(Player viewer, GuiSession session, int slot, LanguageOption language) {
        LanguageOption selected = switch (slot) {
            case 10 -> LanguageOption.FR;
            case 13 -> LanguageOption.EN;
            case 16 -> LanguageOption.ALL;
            default -> null;
        };

        if (selected == null) {
            return;
        }

        plugin.setLanguage(selected);
        viewer.sendMessage(Messages.languageChanged(selected, selected));
        openLanguageSelection(viewer);
    }

    /**
     * Reverses the layout of openRestoreIntervals; any slot outside 10–15 gives null, which the
     * caller treats as "not an interval".
     */
    private BackupInterval intervalFromSlot(int slot) {
        return switch (slot) {
            case 10 -> BackupInterval.D1;
            case 11 -> BackupInterval.D2;
            case 12 -> BackupInterval.D4;
            case 13 -> BackupInterval.H1;
            case 14 -> BackupInterval.M30;
            case 15 -> BackupInterval.M5;
            default -> null;
        };
    }

    /**
     * Maps slots 10–16 to indices 0–6; every other slot gives -1.
     */
    private int backupIndexFromSlot(int slot) {
        return switch (slot) {
            case 10 -> 0;
            case 11 -> 1;
            case 12 -> 2;
            case 13 -> 3;
            case 14 -> 4;
            case 15 -> 5;
            case 16 -> 6;
            default -> -1;
        };
    }

    /**
     * Paper named with the day formatted in the plugin's time zone; the lore repeats the player's
     * name.
     */
    private ItemStack dayItem(LanguageOption language, Instant dayInstant, String playerName) {
        ItemStack item = new ItemStack(Material.PAPER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6" + formatDay(language, dayInstant));
            meta.setLore(List.of("§7" + playerName, "§e" + Messages.itemChoose(language)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Shows the player's own head skin, with a fixed "Online" line because this list holds only
     * online players.
     */
    private ItemStack playerItem(Player player) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(player);
            meta.setDisplayName("§a" + player.getName());
            meta.setLore(List.of("§aOnline", "§e" + Messages.itemChoose(plugin.getLanguage())));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Applying every ItemFlag hides the extra tooltip lines Minecraft adds for some of these
     * materials, leaving only the name and the choose hint.
     */
    private ItemStack intervalItem(LanguageOption language, BackupInterval interval) {
        ItemStack item = new ItemStack(materialForInterval(interval));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§b" + Messages.intervalName(language, interval));
            meta.setLore(List.of("§e" + Messages.itemChoose(language)));
            meta.addItemFlags(ItemFlag.values());
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The ender chest is named with its 1-based list position and its save time; the lore gives
     * the player name, the interval key and the two click actions.
     */
    private ItemStack backupItem(LanguageOption language, BackupRecord record, int index) {
        ItemStack item = new ItemStack(Material.ENDER_CHEST);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6#" + index + " §f" + formatDate(language, record));
            meta.setLore(List.of(
                    "§7" + record.getPlayerName(),
                    "§7" + record.getInterval().getKey(),
                    "§e" + Messages.itemClickRestoreInventory(language),
                "§b" + Messages.itemShiftClickRestoreInventoryAndPosition(language)
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The active language is shown in green and the others in white; every label is written in the
     * current menu language.
     */
    private ItemStack languageItem(LanguageOption currentLanguage, LanguageOption option) {
        ItemStack item = new ItemStack(materialForLanguage(option));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName((plugin.getLanguage() == option ? "§a" : "§f") + Messages.languageName(currentLanguage, option));
            meta.setLore(List.of("§7" + Messages.itemChoose(currentLanguage)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Reads the save setting once per head, so drawing a full page asks the plugin 45 times. The
     * name is green when saving is on and red when it is off.
     */
    private ItemStack playerControlItem(OfflinePlayer player) {
        boolean enabled = plugin.isPlayerSaveEnabled(player.getUniqueId());
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(player);
            meta.setDisplayName((enabled ? "§a" : "§c") + displayName(player));
            meta.setLore(List.of(
                player.isOnline() ? "§aOnline" : "§7Offline",
                    "§e" + (enabled ? Messages.itemEnabled(plugin.getLanguage()) : Messages.itemDisabled(plugin.getLanguage())),
                "§b" + Messages.itemChoose(plugin.getLanguage())
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Lime or red wool shows the current state, unlike the toggle item, which shows the opposite
     * state.
     */
    private ItemStack playerControlStatusItem(LanguageOption language, OfflinePlayer player, boolean enabled) {
        ItemStack item = new ItemStack(enabled ? Material.LIME_WOOL : Material.RED_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName((enabled ? "§a" : "§c") + displayName(player));
            meta.setLore(List.of(
                    player.isOnline() ? "§aOnline" : "§7Offline",
                    "§e" + (enabled ? Messages.itemEnabled(language) : Messages.itemDisabled(language)),
                    "§7" + Messages.itemCurrent(language)
            ));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack playerControlToggleItem(LanguageOption language, boolean enabled) {
        ItemStack item = new ItemStack(enabled ? Material.RED_WOOL : Material.LIME_WOOL);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(enabled
                    ? "§c" + Messages.itemDisabled(language)
                    : "§a" + Messages.itemEnabled(language));
            meta.setLore(List.of("§e" + Messages.itemChoose(language)));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The previous, next and last buttons differ only in material, label and the arrow text in
     * their lore.
     */
    private ItemStack previousPageItem(LanguageOption language) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§e" + Messages.itemPrevious(language));
            meta.setLore(List.of("§7<"));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack nextPageItem(LanguageOption language) {
        ItemStack item = new ItemStack(Material.ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§e" + Messages.itemNext(language));
            meta.setLore(List.of("§7>"));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack lastPageItem(LanguageOption language) {
        ItemStack item = new ItemStack(Material.SPECTRAL_ARROW);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§6" + Messages.itemLast(language));
            meta.setLore(List.of("§7>>"));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The back button carries only a name; in small menus it sits in slot 22, and in the backup
     * menu in slot 48.
     */
    private ItemStack backItem(LanguageOption language) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c" + Messages.itemBack(language));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack noBackupsItem(LanguageOption language) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c" + Messages.itemNoBackups(language));
            item.setItemMeta(meta);
        }
        return item;
    }

    private ItemStack noPlayersItem(LanguageOption language) {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName("§c" + Messages.itemNoPlayers(language));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * The page number passed in is already 1-based.
     */
    private ItemStack pageIndicatorItem(LanguageOption language, int page) {
        return infoItem(Material.PAPER, "§bPage " + page, List.of("§7" + Messages.itemCurrent(language)));
    }

    /**
     * Falls back to the UUID string when the name is missing, like the restore menus' titles.
     */
    private ItemStack targetInfoItem(OfflinePlayer target) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            String name = target.getName() == null ? target.getUniqueId().toString() : target.getName();
            meta.setDisplayName("§f" + name);
            meta.setLore(List.of(target.isOnline() ? "§aOnline" : "§7Offline"));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Uses displayName, so a player with a missing or blank name appears as "Joueur" instead of by
     * UUID.
     */
    private ItemStack targetInfoPlayerControlItem(OfflinePlayer target) {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            meta.setDisplayName("§f" + displayName(target));
            meta.setLore(List.of(target.isOnline() ? "§aOnline" : "§7Offline"));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * A null or blank name becomes the fixed label "Joueur"; the player-control screens use this.
     */
    private String displayName(OfflinePlayer player) {
        return player.getName() == null || player.getName().isBlank() ? "Joueur" : player.getName();
    }

    private ItemStack infoItem(Material material, String name, List<String> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Fills the whole bottom row with unnamed gray panes first; each open method then places its
     * controls over some of these slots, and the panes left behind are inert.
     */
    private void decorateLargeMenu(Inventory inventory) {
        ItemStack pane = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = pane.getItemMeta();
        if (meta != null) {
            // A single space as display name makes the pane show no readable name when hovered.
            meta.setDisplayName(" ");
            pane.setItemMeta(meta);
        }

        for (int slot = 45; slot <= 53; slot++) {
            inventory.setItem(slot, pane);
        }
    }

    /**
     * Lines the edges of the 27-slot grid with light-blue panes, leaving slot 4 for an info item,
     * slots 10–16 for choices and slot 22 for the back button set here.
     */
    private void decorateSmallMenu(Inventory inventory, LanguageOption language) {
        ItemStack border = new ItemStack(Material.LIGHT_BLUE_STAINED_GLASS_PANE);
        ItemMeta meta = border.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(" ");
            border.setItemMeta(meta);
        }

        int[] slots = new int[]{0, 1, 2, 3, 5, 6, 7, 8, 9, 17, 18, 19, 20, 21, 23, 24, 25, 26};
        for (int slot : slots) {
            inventory.setItem(slot, border);
        }

        inventory.setItem(22, backItem(language));
    }

    /**
     * A switch expression over an enum must cover every constant, so a new BackupInterval constant
     * will not compile until it gets a material here.
     */
    private Material materialForInterval(BackupInterval interval) {
        return switch (interval) {
            case D1 -> Material.DAYLIGHT_DETECTOR;
            case D2 -> Material.CLOCK;
            case D4 -> Material.COMPASS;
            case H1 -> Material.LANTERN;
            case M30 -> Material.HOPPER;
            case M5 -> Material.REDSTONE;
        };
    }

    private Material materialForLanguage(LanguageOption option) {
        return switch (option) {
            case FR -> Material.RED_BANNER;
            case EN -> Material.BLUE_BANNER;
            case ALL -> Material.YELLOW_BANNER;
        };
    }

    /**
     * French uses day/month/year with a 24-hour clock, English uses month/day/year with a 12-hour
     * clock and AM/PM, and ALL uses dotted German-style day.month.year with a 24-hour clock.
     */
    private String formatDate(LanguageOption language, BackupRecord record) {
        ZoneId zone = plugin.getZoneId();
        DateTimeFormatter formatter = switch (language) {
            case FR -> DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.FRENCH);
            case EN -> DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
            case ALL -> DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.GERMAN);
        };
        // An Instant has no calendar fields of its own; withZone supplies the plugin's zone so
        // day, month and hour can be formatted, and without it the format call throws.
        return formatter.withZone(zone).format(record.getSavedAt());
    }

    /**
     * Uses the same three styles as formatDate, with the time of day left out.
     */
    private String formatDay(LanguageOption language, Instant instant) {
        ZoneId zone = plugin.getZoneId();
        DateTimeFormatter formatter = switch (language) {
            case FR -> DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.FRENCH);
            case EN -> DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.ENGLISH);
            case ALL -> DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale.GERMAN);
        };
        return formatter.withZone(zone).format(instant);
    }

    /**
     * A fixed snapshot of one open menu. Only the fields its type needs are filled: the others are
     * null, or empty maps, so a lookup in them returns null and the click is ignored.
     */
    private static final class GuiSession {
        /**
         * Chooses which handler handleClick calls.
         */
        private final Type type;
        /**
         * Must equal the open inventory's title exactly for a click to be handled.
         */
        private final String title;
        private final UUID targetUuid;
        private final String targetName;
        private final BackupInterval interval;
        private final Instant dayInstant;
        /**
         * The 0-based page drawn; for the detail menu it is the list page to return to.
         */
        private final int page;
        /**
         * For player-list menus, maps each filled slot to the UUID of the player shown there.
         */
        private final Map<Integer, UUID> slotToTarget;
        /**
         * For the day menu, maps each filled slot to the day shown there.
         */
        private final Map<Integer, Instant> slotToDay;
        /**
         * For the backup menu, maps each filled slot to the record to restore.
         */
        private final Map<Integer, BackupRecord> slotToRecord;

        private GuiSession(Type type,
                           String title,
                           UUID targetUuid,
                           String targetName,
                           BackupInterval interval,
                           Instant dayInstant,
                           int page,
                           Map<Integer, UUID> slotToTarget,
                           Map<Integer, Instant> slotToDay,
                           Map<Integer, BackupRecord> slotToRecord) {
            this.type = type;
            this.title = title;
            this.targetUuid = targetUuid;
            this.targetName = targetName;
            this.interval = interval;
            this.dayInstant = dayInstant;
            this.page = page;
            this.slotToTarget = slotToTarget;
            this.slotToDay = slotToDay;
            this.slotToRecord = slotToRecord;
        }

        /**
         * Each factory sets the type and only the fields its handler reads, passing Map.of() for
         * the maps it does not use.
         */
        private static GuiSession playerControlList(String title, int page, Map<Integer, UUID> slotToTarget) {
            return new GuiSession(Type.PLAYER_CONTROL_LIST, title, null, null, null, null, page, slotToTarget, Map.of(), Map.of());
        }

        private static GuiSession playerControlDetail(String title, UUID targetUuid, String targetName, int page) {
            return new GuiSession(Type.PLAYER_CONTROL_DETAIL, title, targetUuid, targetName, null, null, page, Map.of(), Map.of(), Map.of());
        }

        private static GuiSession players(String title, int page, Map<Integer, UUID> slotToTarget) {
            return new GuiSession(Type.PLAYER_SELECT, title, null, null, null, null, page, slotToTarget, Map.of(), Map.of());
        }

        private static GuiSession days(String title, UUID targetUuid, String targetName, int page, Map<Integer, Instant> slotToDay) {
            return new GuiSession(Type.DAY_SELECT, title, targetUuid, targetName, null, null, page, Map.of(), slotToDay, Map.of());
        }

        /**
         * The interval menu has no pages, so its page is 0.
         */
        private static GuiSession intervals(String title, UUID targetUuid, String targetName, Instant dayInstant) {
            return new GuiSession(Type.INTERVAL_SELECT, title, targetUuid, targetName, null, dayInstant, 0, Map.of(), Map.of(), Map.of());
        }

        private static GuiSession backups(String title, UUID targetUuid, String targetName, BackupInterval interval, Instant dayInstant, int page, Map<Integer, BackupRecord> slotToRecord) {
            return new GuiSession(Type.BACKUP_SELECT, title, targetUuid, targetName, interval, dayInstant, page, Map.of(), Map.of(), slotToRecord);
        }

        /**
         * The language menu needs only its title, since its slots are fixed.
         */
        private static GuiSession language(String title) {
            return new GuiSession(Type.LANGUAGE_SELECT, title, null, null, null, null, 0, Map.of(), Map.of(), Map.of());
        }
    }

    /**
     * One constant for each menu kind; handleClick has a case for each.
     */
    private enum Type {
        PLAYER_SELECT,
        PLAYER_CONTROL_LIST,
        PLAYER_CONTROL_DETAIL,
        DAY_SELECT,
        INTERVAL_SELECT,
        BACKUP_SELECT,
        LANGUAGE_SELECT
    }
}
