/*
 * Holds a bersaglio and an int cura, both fixed by the constructor; InfoCreaturaCombat collects
 * these in listaCuraFatta.
 */
package mm.adventuro.api.combat;

import java.io.Serializable;

import mm.adventuro.entities.Creatura;

public class InfoCuraFatta implements Serializable{
	private Creatura bersaglio;
	private int cura;
	public InfoCuraFatta(Creatura bersaglio, int cura) {
		super();
		this.bersaglio = bersaglio;
		this.cura = cura;
	}
	public Creatura getBersaglio() {
		return bersaglio;
	}
	public int getCura() {
		return cura;
	}
}
