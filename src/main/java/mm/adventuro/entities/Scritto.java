package mm.adventuro.entities;

import java.io.Serializable;

/**
 * Rappresenta un oggetto scritto (lettera, libro, pergamena) che si puo' leggere.
 */
public class Scritto extends Oggetto implements Serializable {

	/**
	 * Il titolo dello scritto.
	 */
	private String titolo;

	/**
	 * Il testo dello scritto.
	 */
	private String testo;

	public Scritto() {
		super();
	}

	public String getTitolo() {
		return titolo;
	}

	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}
}
