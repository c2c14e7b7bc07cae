/*
 * On click, clears the panel's move, then acts only if the clicked creature is the one whose model
 * is current; otherwise it just flips the button's checked state. For the current creature, it
 * cancels any phase in progress by nulling currentPhase and removing its markers, move bars and
 * camera mode. It then calls swapWeapons, empties mossaCache and refreshes the action buttons,
 * stats and health.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.camera.CreaturaActor;
import mm.adventuro.ui.camera.MoveBar;

/** Selects the clicked creature as the active combatant and refreshes the UI. */
class SelectCreatureClickListener extends ClickListener {
	final Combat3dScreen outer;
	private final CreaturaActor panel;
	private final Creatura creature;
	private final Button button;

	SelectCreatureClickListener(Combat3dScreen screen, CreaturaActor panel, Creatura creature, Button button) {
		this.outer = screen;
		this.panel = panel;
		this.creature = creature;
		this.button = button;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		this.panel.clearMove();
		// The userData of the current instance must be a Creatura, or the cast fails.
		if (this.outer.currentInstance == null || !((Creatura) this.outer.currentInstance.userData).equals(this.creature)) {
			this.button.setChecked(!this.button.isChecked());
			return;
		}
		if (this.outer.currentPhase != null) {
			this.outer.currentPhase = null;
			this.outer.clearTarget();
			this.outer.showArrowMarker((Creatura) this.outer.currentInstance.userData, Color.GREEN);
			this.outer.cameraController.setMode(null);
			for (MoveBar moveBar : this.outer.movePages)
				moveBar.remove();
			this.outer.movePages.clear();
			this.outer.removeRangeMarkers();
			this.outer.removeArrowMarkers();
			this.outer.removeFootprints(this.creature);
			this.outer.clearTargetCone();
		}
		this.outer.game.swapWeapons(this.creature);
		// mossaCache is emptied right after swapWeapons and before updateActionButtons runs.
		this.outer.mossaCache.clear();
		this.outer.updateActionButtons();
		this.outer.showCreatureStats(this.creature);
		this.outer.updateHealth(this.creature);
	}
}
