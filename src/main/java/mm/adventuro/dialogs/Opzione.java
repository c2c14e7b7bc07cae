/*
 * One selectable choice inside a Dialogo. It holds the display text, an array of CheckOpzione
 * conditions kept as checkMostra, an optional CheckAzioneOpzione and the next Azione.
 */
package mm.adventuro.dialogs;

import java.io.Serializable;

import mm.adventuro.entities.Azione;

public class Opzione implements Serializable {

	private CheckAzioneOpzione checkAzione;
	private CheckOpzione[] checkMostra;
	private Azione next;
	private String testo;
	/**
	 * Starts false, so an Opzione built by the no-argument constructor or read without this
	 * property has the flag off.
	 */
	private boolean mostraIfNotPrevious = false;

	public Opzione() {
	}

	public CheckAzioneOpzione getCheckAzione() {
		return checkAzione;
	}

	public CheckOpzione[] getCheckMostra() {
		return checkMostra;
	}

	public Azione getNext() {
		return next;
	}

	public String getTesto() {
		return testo;
	}

	public boolean isMostraIfNotPrevious() {
		return mostraIfNotPrevious;
	}

	public void setCheckAzione(CheckAzioneOpzione checkAzione) {
		this.checkAzione = checkAzione;
	}

	public void setCheckMostra(CheckOpzione[] checkMostra) {
		this.checkMostra = checkMostra;
	}

	public void setMostraIfNotPrevious(boolean mostraIfNotPrevious) {
		this.mostraIfNotPrevious = mostraIfNotPrevious;
	}

	public void setNext(Azione next) {
		this.next = next;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

}
