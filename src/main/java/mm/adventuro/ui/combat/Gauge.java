package mm.adventuro.ui.combat;

import com.badlogic.gdx.graphics.g3d.ModelInstance;

import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.views.UiComponent;

/**
 * Timing counter for one creature. It starts at -30, is in the zone from 0 to 24, and is full at
 * 60. So 30 units of advance reach the zone, 55 leave it, and 90 fill it.
 */
public class Gauge implements UiComponent {

	private int counter = -30;
	private final int zoneEnd = 25;
	private final int maxValue = 60;
	private Creatura creature;
	private ModelInstance model;
	
	public Gauge(Creatura creature, ModelInstance model) {
		this.creature = creature;
		this.model = model;
	}

	public void advance(int amount) {
		counter += amount;
	}

	public boolean isFull() {
		return counter >= maxValue;
	}
	
	public boolean isInZone() {
		return counter >= 0 && counter < zoneEnd;
	}

	public ModelInstance getModel() {
		return model;
	}
}
