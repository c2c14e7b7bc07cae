/*
 * Two constants, M coded 0 and F coded 1. getEnumByValue turns a stored code back into a constant
 * and throws a checked Exception for any other number.
 */
package mm.adventuro.enums;

public enum SessoType {

	M(0),
	F(1);
	
	private int val;

	private SessoType(int val) {
		this.val = val;
	}

	public static SessoType getEnumByValue(int value) throws Exception {
		for (SessoType e : SessoType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore SessoType");
	}
	
	public int value() {
		return val;
	}
}
