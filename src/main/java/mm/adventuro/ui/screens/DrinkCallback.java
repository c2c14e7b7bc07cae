/*
 * Drinks through game.drink, then refreshes the potion button and health bar, and restores the
 * model of a creature that was down. deadCreatures on the combat screen is shared state: it is
 * read before the drink, and the creature is removed from it only after a successful one.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import mm.adventuro.Messages;
import mm.adventuro.api.results.ErrorResult;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.utils.AdventuroUtils;

/** Drinks a potion for the creature and updates the 3D model accordingly. */
class DrinkCallback extends ObjectSink {
	final DrinkClickListener outer;
	private final Creatura creature;
	private final Button button;

	DrinkCallback(DrinkClickListener screen, Creatura creature, Button button) {
		this.outer = screen;
		this.creature = creature;
		this.button = button;
	}

	@Override
	public void accept(Object object) {
		// Read before the potion is drunk so the check reflects the state before the potion.
		boolean wasDead = (this.creature.getPf() <= 0 || this.outer.outer.deadCreatures.contains(this.creature));
		ErrorResult errorResult = this.outer.outer.game.drink(this.creature);
		// On any non-OK result the dialog shows the result type's name and the method returns, so
		// the button, health, model and deadCreatures all stay as they were.
		if (errorResult.getResultType() != APIErrorResultType.OK) {
			this.outer.outer.showDialog(Messages.getMessage("Combat3dScreen.131"), errorResult.getResultType().toString());
			return;
		}
		this.outer.outer.context.getUiRenderer().playSound("audio/drink.mp3");
		// If getPozioni now returns 0, the button is checked and stops taking touches; any
		// positive count leaves it unchecked and touchable.
		this.button.setChecked((this.creature.getPozioni() == 0));
		this.button.setTouchable((this.creature.getPozioni() > 0) ? Touchable.enabled : Touchable.disabled);
		this.outer.outer.updateHealth(this.creature);
		if (wasDead) {
			ModelInstance modelInstance = this.outer.outer.findInstance(this.creature);
			float scale = this.outer.outer.getUnitScale();
			float[] position = this.outer.outer.getScreenPosition(this.creature);
			// setToTranslation resets the whole transform first, so the earlier pose is discarded.
			// position[0] becomes x, position[1] becomes z, and y is 0; the scale that follows is
			// applied in the model's own space.
			modelInstance.transform.setToTranslation(position[0], 0.0F, position[1]);
			modelInstance.transform.scale(scale, scale, scale);
			AdventuroUtils.orientModel(modelInstance, null, scale, this.outer.outer.cameraTarget.cpy(), null);
			for (Material material : modelInstance.materials)
				material.set(ColorAttribute.createDiffuse(AdventuroUtils.colorForClass(this.creature.getClasse())));
			modelInstance.calculateTransforms();
		}
		this.outer.outer.deadCreatures.remove(this.creature);
	}
}
