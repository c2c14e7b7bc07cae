/*
 * Compares a stored input string with the expected valore, ignoring case, after printing both to
 * standard output; inputID is kept only for its getter and setter and takes no part in the test.
 */
package mm.adventuro.check;

import java.io.Serializable;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

public class CheckInput extends AbstractCheck implements Serializable {
	
	private String input;
	private String inputID;
	private String valore;
	
	@Override
	public boolean check(Party party, GameApi game) {
		System.out.println("Check input [" + input +"] = [" +	valore +"]?");
		// For example input "Si" matches valore "si".
		return input.equalsIgnoreCase(valore);
	}

	public String getInput() {
		return input;
	}

	public String getInputID() {
		return inputID;
	}

	public String getValore() {
		return valore;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public void setInputID(String inputID) {
		this.inputID = inputID;
	}

	public void setValore(String valore) {
		this.valore = valore;
	}	
}
