package mm.adventuro.entities;

/**
 * Rappresenta un oggetto magico, con un eventuale bonus riferito alle
 * statistiche della creatura che lo indosserà.
 */
public abstract class Magico extends Oggetto {

	/**
	 * Bonus numerico alle statistiche della creatura che indossa l'oggetto.
	 */
	protected Stat bonusStat;

	protected Magico() {
		super();
	}

	protected Magico(Magico magico) {
		super(magico);
		if (magico.bonusStat != null) {
			this.bonusStat = new Stat(magico.bonusStat);
		}
	}

	public Stat getBonusStat() {
		return bonusStat;
	}

	public void setBonusStat(Stat bonusStat) {
		this.bonusStat = bonusStat;
	}
}
