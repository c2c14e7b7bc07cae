/*
 * Four value kinds coded 0 to 3; this is the type of Mossa's consumoTipo field. value() yields the
 * code, and getEnumByValue reverses it, throwing a checked Exception on an unknown code.
 */
package mm.adventuro.enums;

public enum ValoreType {

	SALUTE(0),
	STAMINA(1),
	CONCENTRAZIONE(2),
	SBILANCIAMENTO(3);
	
	private int val;

	private ValoreType(int val) {
		this.val = val;
	}

	public static ValoreType getEnumByValue(int value) throws Exception {
		for (ValoreType e : ValoreType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore ValoreType");
	}
	
	public int value() {
		return val;
	}
}
