package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * Click sul bottone "CYCLE", per cambiare la modalitÃ  della mappa.
 */
class CycleClickListener extends ClickListener {
    final MappaScreen owner;

    CycleClickListener(MappaScreen owner) {
        this.owner = owner;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        this.owner.context.getUiRenderer().playSound("audio/click.mp3");
        /*
         * Cambia la modalitÃ  (da 0 a 4, poi ricomincia).
         */
        this.owner.mapMode++;
        // mapMode runs 0, 1, 2, 3, 4 and back to 0; markers are refreshed for every mode.
        if (this.owner.mapMode > 4) {
            this.owner.mapMode = 0;
        }
        this.owner.updateMonsterMarkers();
        // Mode 0 restores the plain tile images instead of applying a mode.
        if (this.owner.mapMode > 0) {
            this.owner.applyMapMode();
        }
        else {
            this.owner.resetTileImages();
        }
    }
}
