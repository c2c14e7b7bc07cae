/*
 * Outcome codes, with OK at 0 and nine other outcomes coded 1 to 9. getEnumByValue maps a code
 * back by a linear scan and throws a checked Exception for anything outside 0 to 9.
 */
package mm.adventuro.enums;

public enum UsoMossaEsitoType {

	OK(0),
	DESTINAZIONE_NON_RAGGIUNGIBILE(1),
	TROPPO_DISTANTE(2),
	STILE_NON_SODDISFATTO(3),
	SBILANCIATO(4),
	BERSAGLIO_NON_VISIBILE(5),
	COOLDOWN(6),
	FALLIMENTO(7),
	IN_RECUPERO(8),
	BERSAGLIO_GIA_MORTO(9);
	
	private int val;

	private UsoMossaEsitoType(int val) {
		this.val = val;
	}

	public static UsoMossaEsitoType getEnumByValue(int value) throws Exception {
		for (UsoMossaEsitoType e : UsoMossaEsitoType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore UsoMossaEsitoType");
	}
	
	public int value() {
		return val;
	}
}
