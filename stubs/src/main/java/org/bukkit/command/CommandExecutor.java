// Stand-in for Bukkit's CommandExecutor.
package org.bukkit.command;

public interface CommandExecutor {

    /**
     * False makes the server send the command's usage from plugin.yml.
     */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
