/*
 * Runs a Bukkit command, branching on its first argument. With no argument, a player holding the
 * language permission gets a language-selection GUI and any other sender gets the usage text.
 * "start" and "stop" switch automatic saving for admins, "players" opens a per-player save-control
 * GUI, and "fr", "en" or "all" set the plugin language. Tab completion offers the same six words
 * filtered by prefix. Every path returns true, so Bukkit never shows the command's own usage line.
 */
package fr.garsatec.autosaveplayer.command;

import fr.garsatec.autosaveplayer.Main;
import fr.garsatec.autosaveplayer.Messages;
import fr.garsatec.autosaveplayer.model.LanguageOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public final class AspCommand implements CommandExecutor, TabCompleter {

    private final Main plugin;

    public AspCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Read once before any change, so refusal and usage messages use the language in effect
        // when the command arrived.
        LanguageOption language = plugin.getLanguage();
        if (args.length == 0) {
            if (sender instanceof Player player) {
                if (!sender.hasPermission("autosaveplayer.language")) {
                    sender.sendMessage(Messages.noPermission(language));
                    return true;
                }
                plugin.getGuiManager().openLanguageSelection(player);
                return true;
            }
            sender.sendMessage(Messages.usageAsp(language));
            return true;
        }

        // Lowercasing lets "START" or "Fr" match the same branches.
        String sub = args[0].toLowerCase();
        if (sub.equals("start") || sub.equals("stop")) {
            if (!sender.hasPermission("autosaveplayer.admin")) {
                sender.sendMessage(Messages.noPermission(language));
                return true;
            }
            boolean enabled = sub.equals("start");
            plugin.setSaveEnabled(enabled);
            // The sender gets a confirmation and admins get a broadcast naming the sender, while
            // the server log line is always written in French whatever the chosen language.
            sender.sendMessage(Messages.saveToggled(plugin.getLanguage(), enabled));
            plugin.broadcastAdmin(Messages.savesToggledBy(plugin.getLanguage(), enabled, sender.getName()));
            Bukkit.getLogger().info("[AutoSavePlayer] " + sender.getName() + " a " + (enabled ? "activé" : "désactivé") + " les sauvegardes automatiques.");
            return true;
        }

        if (sub.equals("players")) {
            // Only a player can be shown an inventory GUI, so any other sender gets the usage text
            // before permissions are checked.
            if (!(sender instanceof Player player)) {
                sender.sendMessage(Messages.usageAsp(language));
                return true;
            }
            if (!sender.hasPermission("autosaveplayer.admin")) {
                sender.sendMessage(Messages.noPermission(language));
                return true;
            }
            plugin.getGuiManager().openPlayerSaveControlSelection(player);
            return true;
        }

        if (sub.equals("fr") || sub.equals("en") || sub.equals("all")) {
            if (!sender.hasPermission("autosaveplayer.language")) {
                sender.sendMessage(Messages.noPermission(language));
                return true;
            }
            // The check above limits sub to three names, so valueOf only ever receives "FR", "EN"
            // or "ALL".
            LanguageOption selected = LanguageOption.valueOf(sub.toUpperCase());
            plugin.setLanguage(selected);
            // Passing the new option twice writes the confirmation in the language just chosen.
            sender.sendMessage(Messages.languageChanged(selected, selected));
            return true;
        }

        sender.sendMessage(Messages.usageAsp(language));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed; any later position gets no suggestions.
        if (args.length != 1) {
            return Collections.emptyList();
        }
        // For example, "S" becomes "s" and yields start and stop, while an empty argument yields
        // all six words.
        String prefix = args[0].toLowerCase();
        List<String> suggestions = new ArrayList<>();
        for (String value : List.of("start", "stop", "players", "fr", "en", "all")) {
            if (value.startsWith(prefix)) {
                suggestions.add(value);
            }
        }
        return suggestions;
    }
}
