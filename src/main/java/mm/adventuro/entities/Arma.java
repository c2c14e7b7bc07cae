/*
 * Weapon data layered on Magico: danno, critico, portata, a DannoType, and flags for two-handed
 * use and basic. The copy constructor lets Magico copy its part first, then copies each of these
 * own fields.
 */
package mm.adventuro.entities;

import java.io.Serializable;

import mm.adventuro.enums.DannoType;
import mm.adventuro.enums.PortataType;

public class Arma extends Magico implements Serializable {

	private float critico;
	private int danno;
	private PortataType portata;
	private DannoType tipo;
	private boolean dueMani = false;
	/**
	 * Defaults to true, but isBasic only reports it while the inherited bonusStat is null.
	 */
	private boolean basic = true;

	public Arma() {
	}

	public Arma(Arma arma) {
		super(arma);
		this.tipo = arma.tipo;
		this.danno = arma.danno;
		this.critico = arma.critico;
		this.portata = arma.portata;
		this.dueMani = arma.dueMani;
		this.basic = arma.basic;
	}

	public float getCritico() {
		return critico;
	}

	public int getDanno() {
		return danno;
	}

	public PortataType getPortata() {
		return portata;
	}

	public DannoType getTipo() {
		return tipo;
	}

	/**
	 * A non-null inherited bonusStat overrides the flag, so the weapon is reported as not basic
	 * even when basic was set true.
	 */
	public boolean isBasic() {
		return (bonusStat != null) ? false : basic;
	}

	public boolean isDueMani() {
		return dueMani;
	}

	public void setBasic(boolean basic) {
		this.basic = basic;
	}

	public void setCritico(float critico) {
		this.critico = critico;
	}

	public void setDanno(int danno) {
		this.danno = danno;
	}

	public void setDueMani(boolean dueMani) {
		this.dueMani = dueMani;
	}

	public void setPortata(PortataType portata) {
		this.portata = portata;
	}

	public void setTipo(DannoType tipo) {
		this.tipo = tipo;
	}

}
