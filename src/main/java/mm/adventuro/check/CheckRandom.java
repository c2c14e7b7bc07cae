/*
 * Draws nextFloat in [0,1) and passes when it is at most val; val 1 or more always passes.
 */
package mm.adventuro.check;

import java.io.Serializable;
import java.util.Random;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Party;

/**
 * Check che ritorna un valore random: superato con probabilita' val.
 *
 */
public class CheckRandom extends AbstractCheck implements Serializable {

	private float val;
	
	private transient Random rnd = new Random();

	@Override
	public boolean check(Party party, GameApi game) {
		// rnd is transient, so Java deserialization leaves it null; recreate it lazily.
		if (rnd == null) {
			rnd = new Random();
		}
		return rnd.nextFloat() <= val;
	}

	public float getVal() {
		return val;
	}
	
	public void setVal(float val) {
		this.val = val;
	}
}
