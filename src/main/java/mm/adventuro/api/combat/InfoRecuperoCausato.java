/*
 * Holds only a bersaglio, fixed by the constructor; InfoCreaturaCombat collects these in
 * listaRecuperoCausato.
 */
package mm.adventuro.api.combat;

import java.io.Serializable;

import mm.adventuro.entities.Creatura;

public class InfoRecuperoCausato implements Serializable{
	private Creatura bersaglio;
	public InfoRecuperoCausato(Creatura bersaglio) {
		super();
		this.bersaglio = bersaglio;
	}
	public Creatura getBersaglio() {
		return bersaglio;
	}
}
