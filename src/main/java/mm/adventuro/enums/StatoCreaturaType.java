/*
 * Creature states coded 0 to 5 in declaration order; this is the type of Mossa's condizioneStato
 * field. getEnumByValue maps a code back by a linear scan and throws a checked Exception on an
 * unknown code.
 */
package mm.adventuro.enums;

public enum StatoCreaturaType {

	ATTESA(0),
	DIFESA(1),
	ATTACCO(2),
	MOVIMENTO(3),
	RECUPERO(4),
	SBILANCIATO(5);
	
	private int val;

	private StatoCreaturaType(int val) {
		this.val = val;
	}

	public static StatoCreaturaType getEnumByValue(int value) throws Exception {
		for (StatoCreaturaType e : StatoCreaturaType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore StatoCreaturaType");
	}
	
	public int value() {
		return val;
	}
}
