// Stand-in for Bukkit's Plugin: what the server loads and hands back to the API as the owner of listeners and tasks.
package org.bukkit.plugin;

public interface Plugin {
}
