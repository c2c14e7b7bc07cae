/*
 * Looks up localized text by key. The part of the key before its first dot picks a bundle base
 * name from baseNames, and loadBundle loads that bundle from the "testi/" folder in the current
 * language. It reloads only when the prefix changes and the new base name differs from the one
 * already loaded. setLanguage must run before the first lookup, because loadBundle switches on
 * currentLanguage and a switch on a null enum throws NullPointerException.
 */
package mm.adventuro;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import mm.adventuro.ui.enums.Language;

public class Messages {
	private static Language currentLanguage;
	private static I18NBundle bundle = null;
	/**
	 * The starting value equals none of the table's base names, so the first lookup always creates
	 * a bundle.
	 */
	private static String bundleName = "mm.adventuro.messages_game_it";
	private static final Map<String, String> baseNames;
	static {
		// custom bundles
		baseNames = new HashMap<String, String>(); 
		baseNames.put("MenuScreen", "messages_menu");
		baseNames.put("AdventuroGame", "messages_game");
		baseNames.put("ConfigScreen", "messages_config");
		baseNames.put("MosseBarra", "messages_mossebarra");
		baseNames.put("Missione", "messages_missione");
		baseNames.put("ActorOggetto", "messages_actor_oggetto");
		baseNames.put("BaseScreen", "messages_base_screen");
		baseNames.put("SheetScreen", "messages_sheet_screen");
		baseNames.put("Combat3dScreen", "messages_combat");
		baseNames.put("PartyScreen", "messages_party_screen");
		baseNames.put("CampoScreen", "messages_campo_screen");
		baseNames.put("QuestScreen", "messages_quest_screen");
		baseNames.put("GameOverScreen", "messages_gameover_screen");
		baseNames.put("DialogoScreen", "messages_dialog_screen");
		baseNames.put("ShopScreen", "messages_shop_screen");
		baseNames.put("MappaScreen", "messages_mappa_screen");
		baseNames.put("MosseScreen", "messages_mosse_screen");
		baseNames.put("AdventuroUtils", "messages_utils");	
		baseNames.put("Tutorial", "messages_tutorial");
	}

	/**
	 * Holds the prefix of the last key looked up. Consecutive keys with the same prefix skip the
	 * reload check entirely.
	 */
	private static String currentPrefix = "";
	
	private static Locale locale = new Locale( "it");

	/**
	 * Worked case: a key "MenuScreen.title" selects "messages_menu", so the bundle is read from
	 * testi/messages_menu in the chosen locale. A key missing from the bundle yields
	 * "!MenuScreen.title!", so gaps show up on screen instead of crashing.
	 */
	public static String getMessage(final String key) {
		loadBundle(key);
		String msg = null;
		try {
			// The bundle is read as ISO-8859-1. The text is then turned into bytes with the
			// platform default charset and decoded again as UTF-8. If the encoding exception is
			// raised, msg stays null.
			msg = new String(bundle.get(key).getBytes(),"UTF-8");
		} catch (MissingResourceException ex) {
			msg = '!' + key + '!';
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return msg;
	}

	public static void setLanguage(final Language language){
		currentLanguage = language;
		// Clearing the prefix and the bundle name makes the next getMessage load its bundle again
		// in the new language.
		currentPrefix = "";
		bundleName = "";
	}
	
	private static void loadBundle(final String key) {
		// A key must contain a dot. With none, indexOf returns -1 and substring throws
		// StringIndexOutOfBoundsException.
		String prefix = key.substring(0, key.indexOf("."));
		if (!prefix.equals(currentPrefix)) {
			currentPrefix  = prefix;
			String oldBundleName = bundleName;
			bundleName = baseNames.get(prefix);			
			// The locale is recomputed on every prefix change, even when the bundle is not
			// recreated. Any language other than the two listed falls back to Italian.
			switch (currentLanguage) {
			case ITALIANO:
				locale = new Locale("it"); break;
			case INGLESE:
				locale = new Locale("en"); break;
			default:
				locale = new Locale("it"); break;
			}			
			// Recreating the bundle is skipped when the new base name equals the old one.
			if (!oldBundleName.equals(bundleName))
				bundle = I18NBundle.createBundle(Gdx.files.internal("testi/" + bundleName), locale, "ISO-8859-1");
		}
	}

}
