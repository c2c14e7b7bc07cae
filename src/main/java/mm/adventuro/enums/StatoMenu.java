/*
 * Menu states coded 0 to 2. getEnumByValue finds a code by scanning values() and throws a checked
 * Exception whose message names the rejected code.
 */
package mm.adventuro.enums;

public enum StatoMenu {

	MENU(0),
	CREA(1),
	CARICA(2);
	
	private int val;

	private StatoMenu(int val) {
		this.val = val;
	}

	public static StatoMenu getEnumByValue(int value) throws Exception {
		for (StatoMenu e : StatoMenu.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore StatoMenu");
	}
	
	public int value() {
		return val;
	}
}
