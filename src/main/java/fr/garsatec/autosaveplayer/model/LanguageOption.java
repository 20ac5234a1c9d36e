package fr.garsatec.autosaveplayer.model;

/**
 * ALL shows the German texts. Main, GuiManager and Messages switch over exactly these three.
 */
public enum LanguageOption {
    FR,
    EN,
    ALL;

    /**
     * Matches a constant's name without regard to case; null or unknown text gives FR, the default
     * of config.yml.
     */
    public static LanguageOption fromConfig(String value) {
        for (LanguageOption option : values()) {
            if (option.name().equalsIgnoreCase(value)) {
                return option;
            }
        }
        return FR;
    }
}
