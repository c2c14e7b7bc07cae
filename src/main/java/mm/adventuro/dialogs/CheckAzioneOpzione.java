/*
 * Extends CheckOpzione with two Azione values, azioneOK and azioneKO, and passes input to the
 * wrapped check only when that check is a CheckInput.
 */
package mm.adventuro.dialogs;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import mm.adventuro.check.CheckInput;
import mm.adventuro.entities.Azione;

public class CheckAzioneOpzione extends CheckOpzione implements Serializable {

	private Azione azioneKO;
	private Azione azioneOK;

	public CheckAzioneOpzione() {
		super();
	}

	public Azione getAzioneKO() {
		return azioneKO;
	}

	public Azione getAzioneOK() {
		return azioneOK;
	}

	/**
	 * Marked JsonIgnore so this derived value is not written to JSON; it is null for any check
	 * that is not a CheckInput.
	 */
	@JsonIgnore
	public String getInputID() {
		return (check instanceof CheckInput) ? ((CheckInput) check).getInputID() : null;
	}

	@JsonIgnore
	public boolean isCheckInput() {
		return (check instanceof CheckInput);
	}

	public void setAzioneKO(Azione azioneKO) {
		this.azioneKO = azioneKO;
	}

	public void setAzioneOK(Azione azioneOK) {
		this.azioneOK = azioneOK;
	}

	/**
	 * Does nothing for other check types, so a caller can pass input without testing isCheckInput
	 * first.
	 */
	@JsonIgnore
	public void setInput(String input) {
		if (check instanceof CheckInput)
			((CheckInput) check).setInput(input);
	}

}
