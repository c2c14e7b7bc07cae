/*
 * On click, plays the click sound and asks the combat screen to enter the ATTACCO phase through
 * selectPhase.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.ui.enums.CombatMoveType;

/** Selects the attack action. */
class AttackModeClickListener extends ClickListener {
	/**
	 * Screen whose shared context and selectPhase the listener uses; it is set once in the
	 * constructor.
	 */
	final Combat3dScreen outer;

	AttackModeClickListener(Combat3dScreen screen) {
		this.outer = screen;
	}

	@Override
	public void clicked(InputEvent event, float x, float y) {
		this.outer.context.getUiRenderer().playSound("audio/click.mp3");
		this.outer.selectPhase(CombatMoveType.ATTACCO);
	}
}
