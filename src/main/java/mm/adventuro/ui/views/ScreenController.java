/*
 * Navigation and service contract for screens: showing, pushing, removing and clearing screens,
 * switching to combat, map, inventory, menu or shop, and exposing the audio manager and UIConfig.
 * ConfigScreen casts its controller to InputProcessor, and RoundPassManualListener reads and
 * writes the config through getConfig.
 */
package mm.adventuro.ui.views;

import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.ui.audio.AudioManager;
import mm.adventuro.ui.config.UIConfig;
import mm.adventuro.ui.screens.BaseScreen;
import mm.adventuro.world.Shop;

public interface ScreenController
{
	void refreshScreen();

	void showScreen(BaseScreen screen);

	void showScreenWithText(BaseScreen screen, String text);

	void showCreatura(BaseScreen sourceScreen, Creatura creatura);

	void showCreaturaOfClass(BaseScreen sourceScreen, Creatura creatura, ClasseType classeType);

	void showShop(Shop shop);

	void clearScreen();

	void removeScreen(BaseScreen screen);

	void pauseScreen();

	void pushScreen(BaseScreen screen);

	void nextTurn();

	void showCombat();

	void showMap();

	void showInventory();

	void showMenu();

	AudioManager getUiRenderer();

	UIConfig getConfig();
}
