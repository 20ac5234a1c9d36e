/*
 * Supplies the text for an inventory backup and restore feature: menu titles, item labels,
 * interval and language names, and chat replies. Each public method switches on a LanguageOption
 * and returns French for FR, English for EN, and German for ALL. Because ALL shares its branch
 * with default, German is also the text for any other value. Titles and item labels come back as
 * bare text, while chat replies pass through chat() to gain the shared prefix. A few methods reuse
 * others here, such as languageChanged calling languageName and saveToggled delegating to
 * savesEnabled or savesDisabled. The class keeps no mutable state, so its methods can be called in
 * any order.
 */
package fr.garsatec.autosaveplayer;

import fr.garsatec.autosaveplayer.model.BackupInterval;
import fr.garsatec.autosaveplayer.model.LanguageOption;

/**
 * Static-only holder. Every public method ends up switching on its language argument, and a Java
 * switch on a null enum throws NullPointerException, so callers must always pass a non-null
 * LanguageOption.
 */
public final class Messages {
  /**
   * Prepended by chat() to each chat reply. It ends with §r, the reset code, so the prefix's own
   * formatting does not carry over into the message text that follows.
   */
  private static final String CHAT_PREFIX = "§8[§bAutoSavePlayer§8] §r";

  /**
   * Private so the class is never instantiated; every member is static.
   */
  private Messages() {}

  /**
   * Plain concatenation that adds no space or separator, so each message begins with its own
   * formatting code right after the prefix.
   */
  private static String chat(String message) {
    return CHAT_PREFIX + message;
  }

  public static String titlePlayers(LanguageOption language) {
    switch (language) {
      case FR:
        return "Restaurer l'inventaire - joueurs";
      case EN:
        return "Restore inventory - players";
      // ALL shares its return with default, so the German text is both the ALL wording and the
      // fallback for any option without its own case. The same layout repeats in the methods
      // below.
      case ALL:
      default:
        return "Inventar wiederherstellen - Spieler";
    }
  }

  public static String titleIntervals(LanguageOption language, String playerName) {
    switch (language) {
      case FR:
        return "Restaurer l'inventaire - " + playerName + " - types de sauvegarde";
      case EN:
        return "Restore inventory - " + playerName + " - backup types";
      case ALL:
      default:
        return "Inventar wiederherstellen - " + playerName + " - Sicherungstypen";
    }
  }

  public static String titleDays(LanguageOption language, String playerName) {
    switch (language) {
      case FR:
        return "Restaurer l'inventaire - " + playerName + " - choisir un jour";
      case EN:
        return "Restore inventory - " + playerName + " - select day";
      case ALL:
      default:
        return "Inventar wiederherstellen - " + playerName + " - Tag auswahlen";
    }
  }

  /**
   * Uses the raw interval key rather than the localized intervalName label, so the same key
   * appears after the player name in all three languages.
   */
  public static String titleBackups(LanguageOption language, String playerName, BackupInterval interval) {
    switch (language) {
      case FR:
        return "Restaurer l'inventaire - " + playerName + " - " + interval.getKey();
      case EN:
        return "Restore inventory - " + playerName + " - " + interval.getKey();
      case ALL:
      default:
        return "Inventar wiederherstellen - " + playerName + " - " + interval.getKey();
    }
  }

  public static String titleLanguage(LanguageOption language) {
    switch (language) {
      case FR:
        return "AutoSavePlayer - langue";
      case EN:
        return "AutoSavePlayer - language";
      case ALL:
      default:
        return "AutoSavePlayer - Sprache";
    }
  }

  public static String titlePlayerControls(LanguageOption language) {
    switch (language) {
      case FR:
        return "AutoSavePlayer - sauvegardes joueurs";
      case EN:
        return "AutoSavePlayer - player saves";
      case ALL:
      default:
        return "AutoSavePlayer - Spieler-Sicherungen";
    }
  }

  /**
   * All three branches build the same string, and only the player name varies, so editing one
   * branch changes that language alone.
   */
  public static String titlePlayerControlDetail(LanguageOption language, String playerName) {
    switch (language) {
      case FR:
        return "AutoSavePlayer - " + playerName;
      case EN:
        return "AutoSavePlayer - " + playerName;
      case ALL:
      default:
        return "AutoSavePlayer - " + playerName;
    }
  }

  /**
   * Navigation labels start here. Like the titles, they are bare text with no chat prefix and no
   * formatting codes.
   */
  public static String itemBack(LanguageOption language) {
    switch (language) {
      case FR:
        return "Retour";
      case EN:
        return "Back";
      case ALL:
      default:
        return "Zuruck";
    }
  }

  public static String itemPrevious(LanguageOption language) {
    switch (language) {
      case FR:
        return "Page précédente";
      case EN:
        return "Previous page";
      case ALL:
      default:
        return "Vorherige Seite";
    }
  }

  public static String itemNext(LanguageOption language) {
    switch (language) {
      case FR:
        return "Page suivante";
      case EN:
        return "Next page";
      case ALL:
      default:
        return "Nächste Seite";
    }
  }

  public static String itemLast(LanguageOption language) {
    switch (language) {
      case FR:
        return "Dernière page";
      case EN:
        return "Last page";
      case ALL:
      default:
        return "Letzte Seite";
    }
  }

  public static String itemNoBackups(LanguageOption language) {
    switch (language) {
      case FR:
        return "Aucune sauvegarde disponible";
      case EN:
        return "No backup available";
      case ALL:
      default:
        return "Keine Sicherung verfugbar";
    }
  }

  public static String itemNoPlayers(LanguageOption language) {
    switch (language) {
      case FR:
        return "Aucun joueur connecté";
      case EN:
        return "No players online";
      case ALL:
      default:
        return "Keine Spieler online";
    }
  }

  public static String itemChoose(LanguageOption language) {
    switch (language) {
      case FR:
        return "Choisir";
      case EN:
        return "Choose";
      case ALL:
      default:
        return "Auswahlen";
    }
  }

  /**
   * Pairs with itemShiftClickRestoreInventoryAndPosition below: this text describes a plain click
   * restoring the inventory only, and the shift variant describes restoring the position as well.
   */
  public static String itemClickRestoreInventory(LanguageOption language) {
    switch (language) {
      case FR:
        return "Clic gauche/droit : restaurer l'inventaire";
      case EN:
        return "Left/Right click: restore inventory";
      case ALL:
      default:
        return "Links/Rechtsklick: Inventar wiederherstellen";
    }
  }

  public static String itemShiftClickRestoreInventoryAndPosition(LanguageOption language) {
    switch (language) {
      case FR:
        return "Shift + clic gauche/droit : inventaire + position";
      case EN:
        return "Shift + Left/Right: inventory + position";
      case ALL:
      default:
        return "Shift + Links/Rechts: Inventar + Position";
    }
  }

/**
 * Status word with no chat prefix; itemEnabled and itemDisabled below follow the same pattern.
 */
public static String itemCurrent(LanguageOption language) {
    switch (language) {
      case FR:
        return "Actuel";
      case EN:
        return "Current";
      case ALL:
      default:
        return "Aktuell";
    }
  }

  public static String itemEnabled(LanguageOption language) {
    switch (language) {
      case FR:
        return "Activé";
      case EN:
        return "Enabled";
      case ALL:
      default:
        return "Aktiviert";
    }
  }

  public static String itemDisabled(LanguageOption language) {
    switch (language) {
      case FR:
        return "Désactivé";
      case EN:
        return "Disabled";
      case ALL:
      default:
        return "Deaktiviert";
    }
  }

  /**
   * Nested switch: the outer switch picks the language and the inner one the interval label. Any
   * interval constant other than D1, D2, D4, H1, M30 and M5 falls back to its key. Each inner
   * switch returns on every path, so no outer case falls through to the next. For example, EN with
   * D2 gives "2 backups/day", while H1 gives "1h" in all three languages.
   */
  public static String intervalName(LanguageOption language, BackupInterval interval) {
    switch (language) {
      case FR:
        switch (interval) {
          case D1: return "1 sauvegarde/jour";
          case D2: return "2 sauvegardes/jour";
          case D4: return "4 sauvegardes/jour";
          case H1: return "1h";
          case M30: return "30 min";
          case M5: return "5 min";
          default: return interval.getKey();
        }
      case EN:
        switch (interval) {
          case D1: return "1 backup/day";
          case D2: return "2 backups/day";
          case D4: return "4 backups/day";
          case H1: return "1h";
          case M30: return "30 min";
          case M5: return "5 min";
          default: return interval.getKey();
        }
      case ALL:
      default:
        switch (interval) {
          case D1: return "1 Sicherung/Tag";
          case D2: return "2 Sicherungen/Tag";
          case D4: return "4 Sicherungen/Tag";
          case H1: return "1h";
          case M30: return "30 min";
          case M5: return "5 min";
          default: return interval.getKey();
        }
    }
  }

  /**
   * Names option in the wording of language: the first argument picks the words, and the second
   * picks which language is being named. For example, (EN, ALL) yields "German" and (FR, EN)
   * yields "Anglais". The inner switches have no default, so an option outside FR, EN and ALL
   * leaves them without returning.
   */
  public static String languageName(LanguageOption language, LanguageOption option) {
    switch (language) {
      case FR:
        switch (option) {
          case FR: return "Français";
          case EN: return "Anglais";
          case ALL: return "Allemand";
        }
        // This break sends an unmatched option to the name() fallback instead of falling into the
        // EN case and returning its English words.
        break;
      case EN:
        switch (option) {
          case FR: return "French";
          case EN: return "English";
          case ALL: return "German";
        }
        break;
      case ALL:
      default:
        switch (option) {
          case FR: return "Franzosisch";
          case EN: return "Englisch";
          case ALL: return "Deutsch";
        }
    }
    // Reached only when no inner switch matched option; it returns the enum constant's name
    // unchanged.
    return option.name();
  }

  /**
   * Returned without chat(), unlike the restore replies below, so this line has no prefix and no
   * formatting codes.
   */
  public static String saveMessage(LanguageOption language, String playerName, BackupInterval interval) {
    switch (language) {
      case FR:
        return "Inventaire sauvegardé pour " + playerName + " (" + interval.getKey() + ").";
      case EN:
        return "Inventory saved for " + playerName + " (" + interval.getKey() + ").";
      case ALL:
      default:
        return "Inventar fur " + playerName + " gespeichert (" + interval.getKey() + ").";
    }
  }
/**
 * The success, position and fallback variants share one shape: the player name and raw interval
 * key are inserted into a prefixed line with different leading codes. For example, EN with Player1
 * gives the prefix, then "§aInventory restored for §ePlayer1§a from §b", the interval key and
 * "§a.".
 */
public static String restoreSuccess(LanguageOption language, String playerName, BackupInterval interval) {
    switch (language) {
      case FR:
        return chat("§aInventaire restauré pour §e" + playerName + " §adepuis §b" + interval.getKey() + "§a.");
      case EN:
        return chat("§aInventory restored for §e" + playerName + "§a from §b" + interval.getKey() + "§a.");
      case ALL:
      default:
        return chat("§aInventar fur §e" + playerName + " §aaus §b" + interval.getKey() + " §awiederhergestellt.");
    }
  }

  public static String restoreSuccessWithPosition(LanguageOption language, String playerName, BackupInterval interval) {
    switch (language) {
      case FR:
        return chat("§aInventaire et position restaurés pour §e" + playerName + " §adepuis §b" + interval.getKey() + "§a.");
      case EN:
        return chat("§aInventory and position restored for §e" + playerName + "§a from §b" + interval.getKey() + "§a.");
      case ALL:
      default:
        return chat("§aInventar und Position fur §e" + playerName + " §aaus §b" + interval.getKey() + " §awiederhergestellt.");
    }
  }

  /**
   * Takes the same inputs as restoreSuccessWithPosition, but the text reports that the inventory
   * was restored while the position was not.
   */
  public static String restoreSuccessWithPositionFallback(LanguageOption language, String playerName, BackupInterval interval) {
    switch (language) {
      case FR:
        return chat("§eInventaire restauré pour §e" + playerName + " §edepuis §b" + interval.getKey() + "§e, mais la position n'a pas pu etre restaurée.");
      case EN:
        return chat("§eInventory restored for §e" + playerName + "§e from §b" + interval.getKey() + "§e, but position restore failed.");
      case ALL:
      default:
        return chat("§eInventar fur §e" + playerName + " §eaus §b" + interval.getKey() + " §ewiederhergestellt, Position fehlgeschlagen.");
    }
  }

  /**
   * Takes only the language; the failure text names no player or backup, and restoreNoBackup and
   * restoreTargetOffline below do the same.
   */
  public static String restoreFailed(LanguageOption language) {
    switch (language) {
      case FR: return chat("§cLa restauration a échoué pour cette sauvegarde.");
      case EN: return chat("§cRestore failed for this backup.");
      case ALL:
      default: return chat("§cWiederherstellung fur diese Sicherung fehlgeschlagen.");
    }
  }

  public static String restoreNoBackup(LanguageOption language) {
    switch (language) {
      case FR: return chat("§cAucune sauvegarde trouvée pour cette sélection.");
      case EN: return chat("§cNo backup found for this selection.");
      case ALL:
      default: return chat("§cKeine Sicherung fur diese Auswahl gefunden.");
    }
  }

  public static String restoreTargetOffline(LanguageOption language) {
    switch (language) {
      case FR: return chat("§cLe joueur ciblé doit être en ligne pour restaurer l'inventaire.");
      case EN: return chat("§cThe target player must be online to restore the inventory.");
      case ALL:
      default: return chat("§cDer Zielspieler muss online sein, um das Inventar wiederherzustellen.");
    }
  }

  /**
   * Calls languageName with the same language, so the new option is named in the current wording.
   * For example, (FR, EN) produces the prefix followed by "§aLangue changée en §eAnglais§a.". A
   * caller that passes the already-updated language as the first argument gets the name in the new
   * language instead.
   */
  public static String languageChanged(LanguageOption language, LanguageOption option) {
    switch (language) {
      case FR:
        return chat("§aLangue changée en §e" + languageName(language, option) + "§a.");
      case EN:
        return chat("§aLanguage changed to §e" + languageName(language, option) + "§a.");
      case ALL:
      default:
        return chat("§aSprache wurde zu §e" + languageName(language, option) + " §ageandert.");
    }
  }

  /**
   * Reached either directly or through saveToggled; savesDisabled below mirrors it with the
   * opposite wording.
   */
  public static String savesEnabled(LanguageOption language) {
    switch (language) {
      case FR:
        return chat("§aLes sauvegardes automatiques sont activées.");
      case EN:
        return chat("§aAutomatic saves are enabled.");
      case ALL:
            default:
        return chat("§aAutomatische Sicherungen sind aktiviert.");
    }
  }

  public static String savesDisabled(LanguageOption language) {
    switch (language) {
      case FR:
        return chat("§cLes sauvegardes automatiques sont désactivées.");
      case EN:
        return chat("§cAutomatic saves are disabled.");
      case ALL:
            default:
        return chat("§cAutomatische Sicherungen sind deaktiviert.");
    }
  }

  /**
   * The enabled flag picks the verb inline for each language. The sender name is inserted as
   * given, so any formatting codes it contains pass through into the line.
   */
  public static String savesToggledBy(LanguageOption language, boolean enabled, String sender) {
    switch (language) {
      case FR:
        return chat("§b" + sender + " §7a " + (enabled ? "activé" : "désactivé") + " les sauvegardes automatiques.");
      case EN:
        return chat("§b" + sender + " §7" + (enabled ? "enabled" : "disabled") + " automatic saves.");
      case ALL:
            default:
        return chat("§b" + sender + " §7hat automatische Sicherungen " + (enabled ? "aktiviert" : "deaktiviert") + ".");
    }
  }

  public static String playerSaveEnabled(LanguageOption language, String playerName) {
    switch (language) {
      case FR:
        return chat("§aLes sauvegardes d'inventaire sont activées pour §e" + playerName + "§a.");
      case EN:
        return chat("§aInventory backups are enabled for §e" + playerName + "§a.");
      case ALL:
            default:
        return chat("§aInventar-Sicherungen fur §e" + playerName + " §asind aktiviert.");
    }
  }

  public static String playerSaveDisabled(LanguageOption language, String playerName) {
    switch (language) {
      case FR:
        return chat("§cLes sauvegardes d'inventaire sont désactivées pour §e" + playerName + "§c.");
      case EN:
        return chat("§cInventory backups are disabled for §e" + playerName + "§c.");
      case ALL:
            default:
        return chat("§cInventar-Sicherungen fur §e" + playerName + " §csind deaktiviert.");
    }
  }

  /**
   * Unlike playerSaveEnabled and playerSaveDisabled, this one method covers both states, and the
   * flag chooses both the state word and the code in front of it.
   */
  public static String playerSaveChangedByAdmin(LanguageOption language, String playerName, boolean enabled) {
    switch (language) {
      case FR:
        return chat("§7Les sauvegardes d'inventaire pour §e" + playerName + " §7sont maintenant " + (enabled ? "§aactivées" : "§cdésactivées") + "§7.");
      case EN:
        return chat("§7Inventory backups for §e" + playerName + " §7are now " + (enabled ? "§aenabled" : "§cdisabled") + "§7.");
      case ALL:
            default:
        return chat("§7Inventar-Sicherungen fur §e" + playerName + " §7sind jetzt " + (enabled ? "§aaktiviert" : "§cdeaktiviert") + "§7.");
    }
  }

  /**
   * Only the lead-in word is translated; the command and its argument placeholder keep the same
   * form in every language.
   */
  public static String usageRestore(LanguageOption language) {
    switch (language) {
      case FR: return chat("§eUtilisation : /restore-inv <joueur>");
      case EN: return chat("§eUsage: /restore-inv <player>");
      case ALL:
      default: return chat("§eVerwendung: /restore-inv <spieler>");
    }
  }

  /**
   * The subcommand list is identical across languages, so the usage text matches one command
   * syntax whatever language is chosen.
   */
  public static String usageAsp(LanguageOption language) {
    switch (language) {
      case FR: return chat("§eUtilisation : /asp [start|stop|players|fr|en|all]");
      case EN: return chat("§eUsage: /asp [start|stop|players|fr|en|all]");
      case ALL:
      default: return chat("§eVerwendung: /asp [start|stop|players|fr|en|all]");
    }
  }

  /**
   * A prefixed line with no parameters besides the language.
   */
  public static String noPermission(LanguageOption language) {
    switch (language) {
      case FR: return chat("§cVous n'avez pas la permission pour cela.");
      case EN: return chat("§cYou do not have permission to do that.");
      case ALL:
      default: return chat("§cDu hast keine Berechtigung dafur.");
    }
  }

  /**
   * The text tells the sender that only a player can open the GUI.
   */
  public static String consoleOnly(LanguageOption language) {
    switch (language) {
      case FR: return chat("§cSeul un joueur peut ouvrir ce GUI.");
      case EN: return chat("§cOnly a player can open this GUI.");
      case ALL:
      default: return chat("§cNur ein Spieler kann dieses GUI offnen.");
    }
  }

  /**
   * Routes on the flag: true returns savesEnabled and false returns savesDisabled, both with the
   * prefix.
   */
  public static String saveToggled(LanguageOption language, boolean enabled) {
    return enabled ? savesEnabled(language) : savesDisabled(language);
  }
}
