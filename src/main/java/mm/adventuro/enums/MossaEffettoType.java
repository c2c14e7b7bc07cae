/*
 * Fixed numeric codes for move effects, with a lookup from a code back to its constant. The codes
 * run from 0 to 25 in declaration order, so each code here equals the constant's ordinal.
 */
package mm.adventuro.enums;

public enum MossaEffettoType {

	DIFESA(0),
	DIFESA_TOTALE(1),
	DANNO_ARMA(2),
	SBILANCIA(3),
	DANNO_STAMINA(4),
	DANNO_CONCENTRAZIONE(5),
	INTERROMPE_MOVIMENTO(6),
	RECUPERO_STAMINA(7),
	RECUPERO_CONCENTRAZIONE(8),
	RECUPERO_EQUILIBRIO(9),
	RECUPERO_SALUTE(10),
	SBILANCIA_DANNO_CAUSATO(11),
	SBILANCIA_AREA(12),
	SPOSTAMENTO(13),
	DANNO_AREA(14),
	RECUPERO_SALUTE_PARTY(15),
	RESET_EQUILIBRIO(16),
	DANNO_ARMA_X2(17),
	DANNO_ARMA_x2_AREA(18),
	ATTESA(19),
	DANNO_CONCENTRAZIONE_O_STAMINA(20),
	INTERROMPE_DIFESA(21),
	DANNO_RIFLESSO(22),
	DANNO_ARMA_VELENO(23),
	DANNO_ARMA_VELENO_X2(24),
	DANNO_ARMA_VELENO_AREA(25);
	
	private int val;

	private MossaEffettoType(int val) {
		this.val = val;
	}

	/**
	 * Scans values() in order. An unknown code such as 26 or -1 throws a checked Exception that
	 * names the code.
	 */
	public static MossaEffettoType getEnumByValue(int value) throws Exception {
		for (MossaEffettoType e : MossaEffettoType.values()) {
			if (e.value() == value) {
				return e;
			}
		}
		throw new Exception(value + " non è un valore valido per l'enumeratore MossaEffettoType");
	}
	
	public int value() {
		return val;
	}
}
