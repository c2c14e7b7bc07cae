/*
 * Armour data layered on Magico: assorbimento, riduzioneCritico and an ArmaturaType. As with Arma,
 * the copy constructor lets Magico copy the shared part first and then copies these three fields.
 */
package mm.adventuro.entities;

import java.io.Serializable;

import mm.adventuro.enums.ArmaturaType;

public class Armatura extends Magico implements Serializable {

	private float assorbimento;
	private float riduzioneCritico;
	private ArmaturaType tipo;

	public Armatura() {
	}

	public Armatura(Armatura armatura) {
		super(armatura);
		this.tipo = armatura.tipo;
		this.assorbimento = armatura.assorbimento;
		this.riduzioneCritico = armatura.riduzioneCritico;
	}

	public float getAssorbimento() {
		return assorbimento;
	}

	public float getRiduzioneCritico() {
		return riduzioneCritico;
	}

	public ArmaturaType getTipo() {
		return tipo;
	}

	public void setAssorbimento(float assorbimento) {
		this.assorbimento = assorbimento;
	}

	public void setRiduzioneCritico(float riduzioneCritico) {
		this.riduzioneCritico = riduzioneCritico;
	}

	public void setTipo(ArmaturaType tipo) {
		this.tipo = tipo;
	}

}
