/*
 * Handles the restore-inventory command. The permission check comes first. Players are then sent
 * to GUI screens from the plugin's GUI manager, and every other sender drives a text wizard
 * through one shared ConsoleRestoreSession. The wizard moves through player, day, backup type,
 * backup and confirm. Each handler checks the current Step, validates its argument, stores the
 * choice in the session, advances the step and prints the next prompt through showCurrentStep.
 * Confirm restores through the backup storage, logs the restore and discards the session. Tab
 * completion reads the same session to suggest indexes.
 */
package fr.garsatec.autosaveplayer.command;

import fr.garsatec.autosaveplayer.Main;
import fr.garsatec.autosaveplayer.Messages;
import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.BackupRecord;
import fr.garsatec.autosaveplayer.model.LanguageOption;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class RestoreInvCommand implements CommandExecutor, TabCompleter {

    private final Main plugin;
    /**
     * One wizard is shared by all non-player senders together, and null means no session is
     * running. The session lives as long as this executor and survives between commands, which
     * lets each call continue where the previous one stopped.
     */
    private ConsoleRestoreSession consoleSession;

    public RestoreInvCommand(Main plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch returns true, so Bukkit never falls back to printing the command's usage text;
     * problems are reported by message instead. The permission check runs before the sender-type
     * split, so it covers both the GUI flow and the console wizard.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        LanguageOption language = plugin.getLanguage();
        if (!sender.hasPermission("autosaveplayer.restore")) {
            sender.sendMessage(Messages.noPermission(language));
            return true;
        }
        // Players get the GUI flow and never read or change consoleSession.
        if (sender instanceof Player player) {
            return handlePlayerCommand(player, args, language);
        }
        return handleConsoleCommand(sender, args, language);
    }

    /**
     * With no argument this opens the player picker, and with a name it opens the day screen for
     * that online player. Arguments after the first are ignored.
     */
    private boolean handlePlayerCommand(Player player, String[] args, LanguageOption language) {
        if (args.length == 0) {
            plugin.getGuiManager().openRestorePlayerSelection(player);
            return true;
        }
        // An exact match is tried first, then a case-insensitive scan of online players, so a name
        // typed in the wrong case still finds the player. Only online players are searched, so
        // offline players cannot be targeted here.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            target = Bukkit.getOnlinePlayers().stream()
                    .filter(online -> online.getName().equalsIgnoreCase(args[0]))
                    .findFirst()
                    .orElse(null);
        }
        if (target == null) {
            player.sendMessage(Messages.restoreTargetOffline(language));
            return true;
        }
        // Every later step happens in the GUI manager; this class keeps no state for players.
        plugin.getGuiManager().openRestoreDays(player, target);
        return true;
    }

    /**
     * The global actions cancel, status and back are checked first, then player selection, then
     * the step actions that need an existing session.
     */
    private boolean handleConsoleCommand(CommandSender sender, String[] args, LanguageOption language) {
        if (args.length == 0) {
            // A bare /restore-inv starts a session if none exists and always re-prints the current
            // prompt. An existing session is kept, not reset, so repeating the bare command is
            // harmless.
            if (consoleSession == null) {
                consoleSession = new ConsoleRestoreSession();
                sender.sendMessage(prefix(language,
                        "Mode restauration console demarre.",
                        "Console restore mode started.",
                        "Konsolen-Wiederherstellungsmodus gestartet."));
            }
            showCurrentStep(sender, language);
            return true;
        }

        // Lowercasing with the root locale makes CONFIRM and Confirm match the same action
        // whatever the server's default locale is.
        String action = args[0].toLowerCase(Locale.ROOT);
        if ("cancel".equals(action)) {
            // Cancel succeeds even when no session exists; it simply drops any state.
            consoleSession = null;
            sender.sendMessage(prefix(language,
                    "Restauration console annulee.",
                    "Console restore canceled.",
                    "Konsolen-Wiederherstellung abgebrochen."));
            return true;
        }
        if ("status".equals(action)) {
            if (consoleSession == null) {
                sender.sendMessage(prefix(language,
                        "Aucune session active. Lance /restore-inv.",
                        "No active session. Run /restore-inv.",
                        "Keine aktive Sitzung. Fuehre /restore-inv aus."));
                return true;
            }
            showCurrentStep(sender, language);
            return true;
        }
        // Back needs a session and steps one stage earlier; see handleConsoleBack.
        if ("back".equals(action)) {
            return handleConsoleBack(sender, language);
        }
        // && binds tighter than ||. This matches "player <name>" in any session state, or a lone
        // argument while no session exists or the session is at the player step, as step 1
        // instructs. At a later step, a bare name falls through to the switch and is reported as
        // an unknown action.
        if ("player".equals(action) && args.length >= 2
                || (consoleSession == null || consoleSession.step == Step.PLAYER) && args.length == 1) {
            // For "player <name>" the name is args[1], and for a bare "<name>" it is args[0].
            String playerName = "player".equals(action) ? args[1] : args[0];
            return handleConsolePlayerSelection(sender, playerName, language);
        }

        // A lone argument with no session was already taken as a player name above. This branch is
        // therefore reached by forms like "day 2" sent before any session has started.
        if (consoleSession == null) {
            sender.sendMessage(prefix(language,
                    "Aucune session active. Lance /restore-inv.",
                    "No active session. Run /restore-inv.",
                    "Keine aktive Sitzung. Fuehre /restore-inv aus."));
            return true;
        }

        // From here on consoleSession is non-null, and the handlers below rely on that without
        // checking again.
        switch (action) {
            case "day" -> {
                if (args.length < 2) {
                    sender.sendMessage(prefix(language,
                            "Utilise: /restore-inv day <index>",
                            "Use: /restore-inv day <index>",
                            "Verwende: /restore-inv day <index>"));
                    return true;
                }
                return handleConsoleDaySelection(sender, args[1], language);
            }
            case "type" -> {
                if (args.length < 2) {
                    sender.sendMessage(prefix(language,
                            "Utilise: /restore-inv type <1day|2day|4day|1h|30min|5min>",
                            "Use: /restore-inv type <1day|2day|4day|1h|30min|5min>",
                            "Verwende: /restore-inv type <1day|2day|4day|1h|30min|5min>"));
                    return true;
                }
                return handleConsoleTypeSelection(sender, args[1], language);
            }
            case "backup" -> {
                if (args.length < 2) {
                    sender.sendMessage(prefix(language,
                            "Utilise: /restore-inv backup <index>",
                            "Use: /restore-inv backup <index>",
                            "Verwende: /restore-inv backup <index>"));
                    return true;
                }
                return handleConsoleBackupSelection(sender, args[1], language);
            }
            case "confirm" -> {
                return handleConsoleConfirm(sender, language);
            }
            default -> {
                sender.sendMessage(prefix(language,
                        "Commande inconnue. Lance /restore-inv pour voir l'etape active.",
                        "Unknown action. Run /restore-inv to see the current step.",
                        "Unbekannte Aktion. Fuehre /restore-inv aus, um den aktuellen Schritt zu sehen."));
                return true;
            }
        }
    }

    /**
     * Moves one step earlier and clears the choices made at and after the step being returned to.
     * For example, from TYPE it resets to DAY and drops the chosen day, so a day must be picked
     * again. Lists that are kept, such as availableDays, are reused and not reloaded from storage.
     */
    private boolean handleConsoleBack(CommandSender sender, LanguageOption language) {
        if (consoleSession == null) {
            sender.sendMessage(prefix(language,
                    "Aucune session active. Lance /restore-inv.",
                    "No active session. Run /restore-inv.",
                    "Keine aktive Sitzung. Fuehre /restore-inv aus."));
            return true;
        }
        switch (consoleSession.step) {
            case PLAYER -> sender.sendMessage(prefix(language,
                    "Deja a l'etape joueur.",
                    "Already at player step.",
                    "Bereits beim Spielerschritt."));
            case DAY -> {
                consoleSession.resetToPlayerStep();
                showCurrentStep(sender, language);
            }
            case TYPE -> {
                consoleSession.resetToDayStep();
                showCurrentStep(sender, language);
            }
            case BACKUP -> {
                consoleSession.resetToTypeStep();
                showCurrentStep(sender, language);
            }
            case CONFIRM -> {
                // From CONFIRM only the step changes. The interval and availableBackups remain, so
                // the same backup list is shown again, and the next backup pick overwrites
                // selectedRecord.
                consoleSession.step = Step.BACKUP;
                showCurrentStep(sender, language);
            }
        }
        return true;
    }

    /**
     * Runs at any step through "player <name>", replacing the target and reloading its days. It
     * creates a session if none exists, so a bare player name works as the very first command.
     */
    private boolean handleConsolePlayerSelection(CommandSender sender, String rawPlayerName, LanguageOption language) {
        Player target = findOnlinePlayer(rawPlayerName);
        if (target == null) {
            sender.sendMessage(Messages.restoreTargetOffline(language));
            return true;
        }
        if (consoleSession == null) {
            consoleSession = new ConsoleRestoreSession();
        }
        consoleSession.targetUuid = target.getUniqueId();
        consoleSession.targetName = target.getName();
        // Days are queried once here and kept in the session, so day indexes typed later refer to
        // this list, not to a fresh query.
        consoleSession.availableDays = plugin.getBackupStorage().listAvailableDays(target.getUniqueId());
        if (consoleSession.availableDays.isEmpty()) {
            sender.sendMessage(Messages.restoreNoBackup(language));
            // Clears the target that was just stored, so the session is back at step 1 and does
            // not point at a player with nothing to restore.
            consoleSession.resetToPlayerStep();
            sender.sendMessage(prefix(language,
                    "Choisis un autre joueur: /restore-inv player <joueur>",
                    "Choose another player: /restore-inv player <player>",
                    "Waehle einen anderen Spieler: /restore-inv player <spieler>"));
            return true;
        }
        // The step advances only after a non-empty day list, so the DAY step always has something
        // to pick.
        consoleSession.step = Step.DAY;
        sender.sendMessage(prefix(language,
                "Joueur cible: " + target.getName(),
                "Target player: " + target.getName(),
                "Zielspieler: " + target.getName()));
        showCurrentStep(sender, language);
        return true;
    }

    private boolean handleConsoleDaySelection(CommandSender sender, String rawIndex, LanguageOption language) {
        // A day is accepted only at the DAY step; to pick another day from a later step, the user
        // must go back first.
        if (consoleSession.step != Step.DAY) {
            sender.sendMessage(prefix(language,
                    "Etape invalide. Termine d'abord l'etape actuelle.",
                    "Invalid step. Complete the current step first.",
                    "Ungueltiger Schritt. Beende zuerst den aktuellen Schritt."));
            showCurrentStep(sender, language);
            return true;
        }
        // parseIndex gives -1 for text that is not a number, so "abc" fails the range check below,
        // and so does "0". With three days listed, "2" selects availableDays.get(1), which matches
        // the [2] label printed by showCurrentStep.
        int index = parseIndex(rawIndex);
        if (index < 1 || index > consoleSession.availableDays.size()) {
            sender.sendMessage(prefix(language,
                    "Index de jour invalide.",
                    "Invalid day index.",
                    "Ungueltiger Tagesindex."));
            return true;
        }
        consoleSession.day = consoleSession.availableDays.get(index - 1);
        consoleSession.step = Step.TYPE;
        showCurrentStep(sender, language);
        return true;
    }

    private boolean handleConsoleTypeSelection(CommandSender sender, String rawType, LanguageOption language) {
        if (consoleSession.step != Step.TYPE) {
            sender.sendMessage(prefix(language,
                    "Etape invalide. Termine d'abord l'etape actuelle.",
                    "Invalid step. Complete the current step first.",
                    "Ungueltiger Schritt. Beende zuerst den aktuellen Schritt."));
            showCurrentStep(sender, language);
            return true;
        }
        // A null result from fromKey is treated as an unrecognised type key.
        BackupInterval interval = BackupInterval.fromKey(rawType);
        if (interval == null) {
            sender.sendMessage(prefix(language,
                    "Type invalide. Utilise 1day, 2day, 4day, 1h, 30min ou 5min.",
                    "Invalid type. Use 1day, 2day, 4day, 1h, 30min or 5min.",
                    "Ungueltiger Typ. Nutze 1day, 2day, 4day, 1h, 30min oder 5min."));
            return true;
        }
        List<BackupRecord> backups = plugin.getBackupStorage().listBackupsForDay(
                consoleSession.targetUuid,
                interval,
                consoleSession.day
        );
        // The list is sorted newest first, so [1] in the printed list is the most recent save.
        backups.sort(Comparator.comparing(BackupRecord::getSavedAt).reversed());
        // With no backups of that type for the day, the session stays at TYPE and nothing is
        // stored, so the user can try another type.
        if (backups.isEmpty()) {
            sender.sendMessage(Messages.restoreNoBackup(language));
            return true;
        }
        // The interval and list are stored only after a non-empty result, so the BACKUP step never
        // starts with an empty list.
        consoleSession.interval = interval;
        consoleSession.availableBackups = backups;
        consoleSession.step = Step.BACKUP;
        showCurrentStep(sender, language);
        return true;
    }

    private boolean handleConsoleBackupSelection(CommandSender sender, String rawIndex, LanguageOption language) {
        if (consoleSession.step != Step.BACKUP) {
            sender.sendMessage(prefix(language,
                    "Etape invalide. Termine d'abord l'etape actuelle.",
                    "Invalid step. Complete the current step first.",
                    "Ungueltiger Schritt. Beende zuerst den aktuellen Schritt."));
            showCurrentStep(sender, language);
            return true;
        }
        int index = parseIndex(rawIndex);
        // Uses the same 1-based rule as the day index, checked against the sorted list kept in the
        // session.
        if (index < 1 || index > consoleSession.availableBackups.size()) {
            sender.sendMessage(prefix(language,
                    "Index de sauvegarde invalide.",
                    "Invalid backup index.",
                    "Ungueltiger Backup-Index."));
            return true;
        }
        consoleSession.selectedRecord = consoleSession.availableBackups.get(index - 1);
        consoleSession.step = Step.CONFIRM;
        showCurrentStep(sender, language);
        return true;
    }

    private boolean handleConsoleConfirm(CommandSender sender, LanguageOption language) {
        // The session is rechecked here because confirm is routed to this method in any state.
        // selectedRecord must be set, and only the backup step sets it.
        if (consoleSession == null || consoleSession.step != Step.CONFIRM || consoleSession.selectedRecord == null) {
            sender.sendMessage(prefix(language,
                    "Aucune restauration prete. Lance /restore-inv.",
                    "No restore ready. Run /restore-inv.",
                    "Keine Wiederherstellung bereit. Fuehre /restore-inv aus."));
            return true;
        }
        // The player is looked up again by UUID because they may have left after being chosen. If
        // they are gone, the whole session is dropped and the wizard starts again from the
        // beginning.
        Player target = Bukkit.getPlayer(consoleSession.targetUuid);
        if (target == null || !target.isOnline()) {
            sender.sendMessage(Messages.restoreTargetOffline(language));
            consoleSession = null;
            return true;
        }
        BackupRecord record = consoleSession.selectedRecord;
        // Success and failure both end the session below. A second confirm then reports that no
        // restore is ready, instead of restoring twice.
        if (plugin.getBackupStorage().restore(target, record)) {
            sender.sendMessage(Messages.restoreSuccess(language, target.getName(), record.getInterval()));
            // The fixed actor name "CONSOLE" is passed to the restore log, whichever non-player
            // sender confirmed.
            plugin.logRestore("CONSOLE", target.getName(), record);
        } else {
            sender.sendMessage(Messages.restoreNoBackup(language));
        }
        consoleSession = null;
        return true;
    }

    /**
     * Prints the prompt for the session's current step and always ends with the command that moves
     * it forward. Numbering starts at 1, to match the indexes parsed by the day and backup
     * handlers.
     */
    private void showCurrentStep(CommandSender sender, LanguageOption language) {
        if (consoleSession == null) {
            sender.sendMessage(prefix(language,
                    "Aucune session active. Lance /restore-inv.",
                    "No active session. Run /restore-inv.",
                    "Keine aktive Sitzung. Fuehre /restore-inv aus."));
            return;
        }
        switch (consoleSession.step) {
            case PLAYER -> {
                sender.sendMessage(prefix(language,
                        "Etape 1/4: selection du joueur.",
                        "Step 1/4: choose player.",
                        "Schritt 1/4: Spieler auswaehlen."));
                sender.sendMessage(prefix(language,
                        "Commande: /restore-inv player <joueur> (ou /restore-inv <joueur>)",
                        "Command: /restore-inv player <player> (or /restore-inv <player>)",
                        "Befehl: /restore-inv player <spieler> (oder /restore-inv <spieler>)"));
            }
            case DAY -> {
                sender.sendMessage(prefix(language,
                        "Etape 2/4: selection du jour pour " + consoleSession.targetName + ".",
                        "Step 2/4: choose day for " + consoleSession.targetName + ".",
                        "Schritt 2/4: Tag fuer " + consoleSession.targetName + " waehlen."));
                for (int i = 0; i < consoleSession.availableDays.size(); i++) {
                    sender.sendMessage(prefix(language,
                            "[" + (i + 1) + "] " + formatDay(consoleSession.availableDays.get(i)),
                            "[" + (i + 1) + "] " + formatDay(consoleSession.availableDays.get(i)),
                            "[" + (i + 1) + "] " + formatDay(consoleSession.availableDays.get(i))));
                }
                sender.sendMessage(prefix(language,
                        "Commande: /restore-inv day <index>",
                        "Command: /restore-inv day <index>",
                        "Befehl: /restore-inv day <index>"));
            }
            case TYPE -> {
                sender.sendMessage(prefix(language,
                        "Etape 3/4: selection du type de sauvegarde.",
                        "Step 3/4: choose backup type.",
                        "Schritt 3/4: Sicherungstyp waehlen."));
                // Counts are queried live from storage for each interval every time this prompt is
                // shown, and intervals with no backups for the chosen day are left out. The usage
                // line below still lists every key.
                for (BackupInterval interval : BackupInterval.values()) {
                    int count = plugin.getBackupStorage()
                            .listBackupsForDay(consoleSession.targetUuid, interval, consoleSession.day)
                            .size();
                    if (count > 0) {
                        sender.sendMessage(prefix(language,
                                "- " + interval.getKey() + " (" + count + ")",
                                "- " + interval.getKey() + " (" + count + ")",
                                "- " + interval.getKey() + " (" + count + ")"));
                    }
                }
                sender.sendMessage(prefix(language,
                        "Commande: /restore-inv type <1day|2day|4day|1h|30min|5min>",
                        "Command: /restore-inv type <1day|2day|4day|1h|30min|5min>",
                        "Befehl: /restore-inv type <1day|2day|4day|1h|30min|5min>"));
            }
            case BACKUP -> {
                sender.sendMessage(prefix(language,
                        "Etape 4/4: selection de la sauvegarde (" + consoleSession.interval.getKey() + ").",
                        "Step 4/4: choose backup (" + consoleSession.interval.getKey() + ").",
                        "Schritt 4/4: Sicherung waehlen (" + consoleSession.interval.getKey() + ")."));
                for (int i = 0; i < consoleSession.availableBackups.size(); i++) {
                    BackupRecord record = consoleSession.availableBackups.get(i);
                    sender.sendMessage(prefix(language,
                            "[" + (i + 1) + "] " + formatDate(record),
                            "[" + (i + 1) + "] " + formatDate(record),
                            "[" + (i + 1) + "] " + formatDate(record)));
                }
                sender.sendMessage(prefix(language,
                        "Commande: /restore-inv backup <index>",
                        "Command: /restore-inv backup <index>",
                        "Befehl: /restore-inv backup <index>"));
            }
            case CONFIRM -> {
                BackupRecord record = consoleSession.selectedRecord;
                // Falls back to the UUID text when no player name was stored.
                String targetName = consoleSession.targetName == null
                        ? consoleSession.targetUuid.toString()
                        : consoleSession.targetName;
                sender.sendMessage(prefix(language,
                        "Pret a restaurer: joueur=" + targetName + ", type=" + record.getInterval().getKey() + ", date=" + formatDate(record),
                        "Ready to restore: player=" + targetName + ", type=" + record.getInterval().getKey() + ", date=" + formatDate(record),
                        "Bereit zur Wiederherstellung: Spieler=" + targetName + ", Typ=" + record.getInterval().getKey() + ", Datum=" + formatDate(record)));
                sender.sendMessage(prefix(language,
                        "Commande: /restore-inv confirm (ou /restore-inv back, /restore-inv cancel)",
                        "Command: /restore-inv confirm (or /restore-inv back, /restore-inv cancel)",
                        "Befehl: /restore-inv confirm (oder /restore-inv back, /restore-inv cancel)"));
            }
        }
    }

    /**
     * Uses the same exact-then-case-insensitive lookup as the player path and returns null when no
     * online player matches.
     */
    private Player findOnlinePlayer(String input) {
        Player target = Bukkit.getPlayerExact(input);
        if (target != null) {
            return target;
        }
        return Bukkit.getOnlinePlayers().stream()
                .filter(online -> online.getName().equalsIgnoreCase(input))
                .findFirst()
                .orElse(null);
    }

    /**
     * Returns -1 for any text that Integer.parseInt rejects, including an empty string or a value
     * too large for an int. Callers treat -1 as out of range.
     */
    private int parseIndex(String raw) {
        try {
            return Integer.parseInt(raw);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Prints only the date, in the plugin's zone, so an Instant near midnight shows the calendar
     * day of that zone rather than of UTC.
     */
    private String formatDay(Instant instant) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd")
                .withZone(plugin.getZoneId());
        return formatter.format(instant);
    }

    /**
     * Prints the full timestamp in the plugin's zone, for the backup list and the confirm summary.
     */
    private String formatDate(BackupRecord record) {
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(plugin.getZoneId());
        return formatter.format(record.getSavedAt());
    }

    /**
     * Declared in wizard order. The code compares steps only for equality, and back maps each step
     * to the previous one explicitly rather than by ordinal.
     */
    private enum Step {
        PLAYER,
        DAY,
        TYPE,
        BACKUP,
        CONFIRM
    }

    /**
     * Picks the text for the configured language: FR gives the first text, EN the second and ALL
     * the third. Every result gets the plugin tag in front. The switch expression has no default,
     * so these three cases must cover every LanguageOption constant for it to compile.
     */
    private String prefix(LanguageOption language, String fr, String en, String all) {
        String message = switch (language) {
            case FR -> fr;
            case EN -> en;
            case ALL -> all;
        };
        return "[AutoSavePlayer] " + message;
    }

    /**
     * Holds the choices of one wizard run. The lists start as empty immutable lists, so size
     * checks and loops work before anything is loaded. Each reset method clears what was chosen at
     * and after its step and keeps the earlier choices.
     */
    private static final class ConsoleRestoreSession {
        private Step step = Step.PLAYER;
        private UUID targetUuid;
        private String targetName;
        private Instant day;
        private BackupInterval interval;
        private List<Instant> availableDays = Collections.emptyList();
        private List<BackupRecord> availableBackups = Collections.emptyList();
        private BackupRecord selectedRecord;

        /**
         * Full reset, used both by back from DAY and when the chosen player has no backups.
         */
        private void resetToPlayerStep() {
            this.step = Step.PLAYER;
            this.targetUuid = null;
            this.targetName = null;
            this.day = null;
            this.interval = null;
            this.availableDays = Collections.emptyList();
            this.availableBackups = Collections.emptyList();
            this.selectedRecord = null;
        }

        /**
         * Keeps the target and availableDays, so the day list can be shown again without a new
         * storage query.
         */
        private void resetToDayStep() {
            this.step = Step.DAY;
            this.day = null;
            this.interval = null;
            this.availableBackups = Collections.emptyList();
            this.selectedRecord = null;
        }

        /**
         * Keeps the chosen day, so the type prompt can count backups for it again.
         */
        private void resetToTypeStep() {
            this.step = Step.TYPE;
            this.interval = null;
            this.availableBackups = Collections.emptyList();
            this.selectedRecord = null;
        }
    }

    /**
     * Suggestions do not depend on who is typing: index suggestions come from the shared console
     * session, and nothing here checks the permission.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            String prefix = args[0].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            // The first word can be a keyword or, at the player step, a bare player name, so both
            // are offered. Names are matched in lower case but suggested in their own case.
            for (String keyword : List.of("player", "day", "type", "backup", "confirm", "back", "status", "cancel")) {
                if (keyword.startsWith(prefix)) {
                    suggestions.add(keyword);
                }
            }
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    suggestions.add(player.getName());
                }
            }
            return suggestions;
        }
        if (args.length == 2 && "player".equalsIgnoreCase(args[0])) {
            String prefix = args[1].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                if (player.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                    suggestions.add(player.getName());
                }
            }
            return suggestions;
        }
        if (args.length == 2 && "type".equalsIgnoreCase(args[0])) {
            String prefix = args[1].toLowerCase(Locale.ROOT);
            List<String> suggestions = new ArrayList<>();
            for (BackupInterval interval : BackupInterval.values()) {
                if (interval.getKey().startsWith(prefix)) {
                    suggestions.add(interval.getKey());
                }
            }
            return suggestions;
        }
        // Index suggestions exist only while a session holds a list, so with no session, "day "
        // offers nothing.
        if (args.length == 2 && "day".equalsIgnoreCase(args[0]) && consoleSession != null && consoleSession.availableDays != null) {
            return listIndexes(consoleSession.availableDays.size(), args[1]);
        }
        if (args.length == 2 && "backup".equalsIgnoreCase(args[0]) && consoleSession != null && consoleSession.availableBackups != null) {
            return listIndexes(consoleSession.availableBackups.size(), args[1]);
        }
        return Collections.emptyList();
    }

    /**
     * Returns the numbers from 1 to size whose text starts with the typed prefix. For example,
     * size 12 and prefix "1" give 1, 10, 11 and 12. A null prefix counts as empty and yields every
     * number, and a size of zero or less yields none.
     */
    private List<String> listIndexes(int size, String prefixRaw) {
        if (size <= 0) {
            return Collections.emptyList();
        }
        String prefix = prefixRaw == null ? "" : prefixRaw;
        List<String> suggestions = new ArrayList<>();
        for (int i = 1; i <= size; i++) {
            String value = Integer.toString(i);
            if (value.startsWith(prefix)) {
                suggestions.add(value);
            }
        }
        return suggestions;
    }
}
