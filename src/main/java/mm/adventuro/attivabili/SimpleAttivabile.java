/*
 * Concrete Attivabile adding nothing to the inherited dialogo and areaID.
 */
package mm.adventuro.attivabili;

import java.io.Serializable;

public class SimpleAttivabile extends Attivabile implements Serializable {
	
	public SimpleAttivabile() {
	}
}
