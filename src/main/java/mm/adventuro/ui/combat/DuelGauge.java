/*
 * Counter for a timed duel input. It starts at -30 and moves forward by whatever advance adds; it
 * is in the zone from 0 up to but not including 25, and full at 50 or more. Three calls of
 * advance(10) bring it to 0, which counts as in the zone.
 */
package mm.adventuro.ui.combat;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.views.UiComponent;

public class DuelGauge implements UiComponent {

	private float speed;
	private int step, value = -30;
	private final int zoneEnd = 25;
	private final int maxValue = 50;
	private Creatura attacker, target;
	private ModelInstance model;
	
	public DuelGauge(Creatura attacker, Creatura target, ModelInstance model) {
		this.attacker = attacker;
		this.target = target;
		this.model = model;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public boolean isFull() {
		return value >= maxValue;
	}

	/**
	 * Negative amounts move the counter backwards, and nothing limits the value.
	 */
	public void advance(int amount) {
		value += amount;
	}

	public boolean isInZone() {
		return value >= 0 && value < zoneEnd;
	}

	public ModelInstance getModel() {
		return model;
	}

	public Creatura getTarget() {
		return target;
	}
	

}
