/*
 * Activatable event carrying an id, a probabilita and an EventoType; the class-level
 * JsonIdentityInfo makes Jackson write each instance once and refer to later occurrences by its id
 * property.
 */
package mm.adventuro.attivabili;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.ObjectIdGenerators.PropertyGenerator;

import java.io.Serializable;

import mm.adventuro.enums.EventoType;

@JsonIdentityInfo(generator=PropertyGenerator.class, property="id")
public class EventoAttivabile extends Attivabile implements Serializable {
	
	private String id;
	private double probabilita;
	private EventoType tipo;

	public EventoAttivabile() {
	}
	
	public String getId() {
		return id;
	}

	public double getProbabilita() {
		return probabilita;
	}

	public EventoType getTipo() {
		return tipo;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Accepts a float, which is widened into the double field.
	 */
	public void setProbabilita(float probabilita) {
		this.probabilita = probabilita;
	}

	public void setTipo(EventoType tipo) {
		this.tipo = tipo;
	}	
}
