package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import mm.adventuro.Messages;
import mm.adventuro.enums.StatoMenu;
import mm.adventuro.ui.enums.Language;
import mm.adventuro.utils.MapIndexJson;

/**
 * Cliccato su "Create New Adventurer".
 */
class CreateClickListener extends ClickListener {
    final MenuScreen owner;
    private final Button button;

    CreateClickListener(MenuScreen owner, Button button) {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        owner.context.getUiRenderer().playSound("audio/click.mp3");
        // The shared list is emptied first, since it may still hold class names from an earlier
        // creation.
        owner.list.clearItems();
        /*
         * Creo un Array con la lista dei mondi presenti nell'archivio.
         */
        Array<String> wNames = new Array<>();
        for (MapIndexJson index : owner.game.getMapIndex()) {
            // The language is set on each index before toString, so world names follow the
            // settings: ITALIANO gives "it", anything else "en".
            index.setLanguage(owner.context.getConfig().getLinguaggio() == Language.ITALIANO ? "it" : "en");
            wNames.add(index.toString());
        }
        owner.list.setItems(wNames);
        /*
         * Cambia lo stato in fase di creazione, e il testo
         * del pulsante successivo.
         */
        owner.state = StatoMenu.CREA;
        owner.nextButton.setText(Messages.getMessage("MenuScreen.7"));
        /*
         * Imposta lo Stage di creazione come input processor.
         */
        Gdx.input.setInputProcessor(owner.createStage);
        // Clearing the checked state keeps the button from staying in its pressed look.
        button.setChecked(false);
    }
}
