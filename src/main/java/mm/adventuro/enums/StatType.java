/*
 * Four stats coded 0 to 3 in declaration order. value() gives the code for storage, and
 * getEnumByValue reverses it, throwing a checked Exception when no constant carries the code.
 */
package mm.adventuro.enums;

public enum StatType {

	MUSCOLI(0),
	ROBUSTEZZA(1),
	EQUILIBRIO(2),
	INTELLETTO(3);
	
	private int val;

	private StatType(int val) {
		this.val = val;
	}

	public static StatType getEnumByValue(int value) throws Exception {
		for (StatType e : StatType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore StatType");
	}
	
	public int value() {
		return val;
	}
}
