/*
 * Numeric codes for move styles, with a lookup that scans values() and throws a checked Exception
 * for an unknown code.
 */
package mm.adventuro.enums;

public enum MossaStileType {

	MISCHIA(0),
	MISCHIA_MISCHIA(1),
	MISCHIA_SCUDO(2),
	DUE_MANI(3),
	DISTANZA(4),
	SCUDO(5),
	NO_SCUDO(6),
	PARATA(7),
	FUOCO(8),
	ACQUA(9),
	TERRA(10),
	ARIA(11),
	ATTESA(12),
	SANGUE(13),
	MOVIMENTO(14),
	/**
	 * Code 15 is skipped, so from here on the code is one more than the ordinal (NATURALE is
	 * ordinal 15 but code 16), and getEnumByValue(15) throws.
	 */
	NATURALE(16),
	MOVIMENTO_NATURALE(17);
	
	private int val;

	private MossaStileType(int val) {
		this.val = val;
	}

	public static MossaStileType getEnumByValue(int value) throws Exception {
		for (MossaStileType e : MossaStileType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore MossaStileType");
	}
	
	public int value() {
		return val;
	}
}
