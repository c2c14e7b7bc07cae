/*
 * Pairs an OstacoloType with an integer centre and a raggio. Combat treats raggio as the full
 * width, drawing MURO and CASA as squares of side raggio and every other tipo as a circle of
 * diameter raggio.
 */
package mm.adventuro.api.combat;

import java.io.Serializable;

import mm.adventuro.enums.OstacoloType;

public class Ostacolo implements Serializable {
	private int x;
	private int y;
	private double raggio;
	private OstacoloType tipo;
	public Ostacolo(OstacoloType tipo, int x, int y, double raggio) {
		super();
		this.tipo = tipo;
		this.x = x;
		this.y = y;
		this.raggio = raggio;
	}
	public double getRaggio() {
		return raggio;
	}
	public OstacoloType getTipo() {
		return tipo;
	}
	public int getX() {
		return x;
	}
	public int getY() {
		return y;
	}
}
