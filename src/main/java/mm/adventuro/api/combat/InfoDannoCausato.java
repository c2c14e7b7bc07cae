/*
 * Holds a bersaglio, an int danno, a DannoType and four flags, all fixed by the constructor and
 * only read afterwards. InfoCreaturaCombat collects these in listaDannoCausato, where two entries
 * with equal values stay distinct.
 */
package mm.adventuro.api.combat;

import java.io.Serializable;

import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.DannoType;

public class InfoDannoCausato implements Serializable{
	
	private Creatura bersaglio;
	private boolean critico = false;
	private boolean effettoCritico = false;
	private DannoType dannoTipo;
	private boolean poison = false;
	private int danno;
	private boolean shamanAvoidedDeath = false;
	/**
	 * Argument order differs from field order: dannoType comes after effettoCritico and before
	 * poison, and shamanAvoidedDeath is last, so boolean arguments must be passed in exactly this
	 * sequence.
	 */
	public InfoDannoCausato(Creatura bersaglio, int danno, boolean critico, boolean effettoCritico, DannoType dannoType, boolean poison,
			boolean shamanAvoidedDeath) {
		super();
		this.bersaglio = bersaglio;
		this.danno = danno;
		this.critico = critico;
		this.effettoCritico = effettoCritico;
		this.poison = poison;
		this.dannoTipo = dannoType;
		this.shamanAvoidedDeath = shamanAvoidedDeath;
	}
	public Creatura getBersaglio() {
		return bersaglio;
	}
	public int getDanno() {
		return danno;
	}
	public DannoType getDannoTipo() {
		return dannoTipo;
	}
	public boolean isCritico() {
		return critico;
	}
	public boolean isEffettoCritico() {
		return effettoCritico;
	}
	public boolean isPoison() {
		return poison;
	}
	public boolean isShamanAvoidedDeath() {
		return shamanAvoidedDeath;
	}
}
