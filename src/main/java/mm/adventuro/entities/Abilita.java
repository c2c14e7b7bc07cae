/*
 * Pairs an AbilitaType with a float value. The copy constructor passes both fields to the
 * two-argument constructor to build a separate Abilita, which Creatura uses to duplicate its skill
 * array.
 */
package mm.adventuro.entities;

import java.io.Serializable;

import mm.adventuro.enums.AbilitaType;

public class Abilita implements Serializable {

	private AbilitaType tipo;
	private float valore;

	public Abilita() {
	}

	public Abilita(Abilita abilita) {
		this(abilita.tipo, abilita.valore);
	}

	public Abilita(AbilitaType tipo, float valore) {
		this.tipo = tipo;
		this.valore = valore;
	}

	public AbilitaType getTipo() {
		return tipo;
	}

	public float getValore() {
		return valore;
	}

	public void setTipo(AbilitaType tipo) {
		this.tipo = tipo;
	}

	public void setValore(float valore) {
		this.valore = valore;
	}

}
