// Stand-in for Bukkit's Material: air and the item types the plugin names.
package org.bukkit;

public enum Material {
    AIR,
    PAPER,
    PLAYER_HEAD,
    ENDER_CHEST,
    BOOK,
    LIME_WOOL,
    RED_WOOL,
    ARROW,
    SPECTRAL_ARROW,
    BARRIER,
    GRAY_STAINED_GLASS_PANE,
    LIGHT_BLUE_STAINED_GLASS_PANE,
    DAYLIGHT_DETECTOR,
    CLOCK,
    COMPASS,
    LANTERN,
    HOPPER,
    REDSTONE,
    RED_BANNER,
    BLUE_BANNER,
    YELLOW_BANNER;

    public boolean isAir() {
        return this == AIR;
    }
}
