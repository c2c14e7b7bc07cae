/*
 * Switches the config language between Italian and English on each click, then pushes the new
 * language to the message lookup, the game and the language button, and shows a notice.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.ui.enums.Language;

class LanguageToggleListener extends ClickListener {
	final ConfigScreen owner;

	LanguageToggleListener(ConfigScreen configScreen) {
		owner = configScreen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		owner.context.getUiRenderer().playSound("audio/click.mp3");
		// Any language other than ITALIANO, including INGLESE, switches to ITALIANO.
		if (owner.config.getLinguaggio() == Language.ITALIANO)
			owner.config.setLinguaggio(Language.INGLESE);
		else
			owner.config.setLinguaggio(Language.ITALIANO);

		// Update the language
		Messages.setLanguage(owner.config.getLinguaggio());

		// Italian maps to a null code and English to "en".
		owner.game.setLanguageCode(owner.config.getLinguaggio() == Language.ITALIANO ? null : "en");
		owner.languageButton.setText(AdventuroGame.languageNames.get(owner.config.getLinguaggio()));

		// Messages.setLanguage ran above, so this notice is looked up in the newly chosen
		// language.
		owner.showMessage(Messages.getMessage("ConfigScreen.8"), Messages.getMessage("ConfigScreen.9"), owner.stage);
	}
}
