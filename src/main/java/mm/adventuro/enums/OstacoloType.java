/*
 * Obstacle kinds, each tied to a fixed code from 0 to 4. getEnumByValue maps a code back by
 * scanning values() and throws a checked Exception for any other code.
 */
package mm.adventuro.enums;

public enum OstacoloType {

	MURO(0),
	ALBERO(1),
	ROCCIA(2),
	POZZA(3),
	CASA(4);
	
	private int val;

	private OstacoloType(int val) {
		this.val = val;
	}

	public static OstacoloType getEnumByValue(int value) throws Exception {
		for (OstacoloType e : OstacoloType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore OstacoloType");
	}
	
	public int value() {
		return val;
	}
}
