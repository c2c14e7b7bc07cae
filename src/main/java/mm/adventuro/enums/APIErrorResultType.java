/*
 * Result codes of API operations, each paired with a fixed integer from OK (0) to
 * COMBAT_NON_RINUNCIABILE (21). Callers exchange the number from value(), not the ordinal, and
 * getEnumByValue maps a number back to its constant.
 */
package mm.adventuro.enums;

public enum APIErrorResultType {

    OK(0),
    AREA_NON_ADIACENTE(1),
    ABILITA_SCONOSCIUTA_AL_PC(2),
    NESSUN_COMBAT_IN_CORSO(3),
    INPUT_RICHIESTO(4),
    CREATURA_INATTESA(5),
    REQUISITO_INSODDISFATTO(6),
    AZIONE_NON_POSSIBILE(7),
    ORO_INSUFFICIENTE(8),
    OGGETTO_NON_IN_VENDITA(9),
    TROPPE_RAZIONI_TRASPORTATE(10),
    AREA_NON_OLTREPASSABILE(11),
    TROPPE_POZIONI_TRASPORTATE(12),
    AREA_NON_VISITATA(13),
    NESSUNA_RUNA_DISPONIBILE(14),
    NON_HAI_POZIONI(15),
    CREATURA_MORTA(16),
    PARTY_TROPPO_GRANDE(17),
    ERRORE_CARICAMENTO_MAPPA(18),
    GIA_NE_POSSIEDI_UNO(19),
    OGGETTO_NON_POSSEDUTO(20),
    COMBAT_NON_RINUNCIABILE(21);

    private int val;

    private APIErrorResultType(int val) {
        this.val = val;
    }

    /**
     * Scans every constant in declaration order. An unknown code such as 22 throws a checked
     * Exception rather than returning null, so every caller must handle it.
     */
    public static APIErrorResultType getEnumByValue(int value) throws Exception {
        for (APIErrorResultType e : APIErrorResultType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore APIErrorResultType");
    }

    public int value() {
        return val;
    }
}
