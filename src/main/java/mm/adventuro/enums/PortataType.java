/*
 * Range categories coded 0 to 3, with MISCHIA at 0 and three DISTANZA steps after it.
 * getEnumByValue scans values() and throws a checked Exception for codes outside 0 to 3.
 */
package mm.adventuro.enums;

public enum PortataType {

	MISCHIA(0),
	DISTANZA_1(1),
	DISTANZA_2(2),
	DISTANZA_3(3);
	
	private int val;

	private PortataType(int val) {
		this.val = val;
	}

	public static PortataType getEnumByValue(int value) throws Exception {
		for (PortataType e : PortataType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore PortataType");
	}
	
	public int value() {
		return val;
	}
}
