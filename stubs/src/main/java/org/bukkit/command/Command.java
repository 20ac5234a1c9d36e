// Stand-in for Bukkit's Command: what an executor is handed; the plugin reads nothing from it.
package org.bukkit.command;

public class Command {
}
