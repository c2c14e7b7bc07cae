/*
 * Kinds of action, each paired with a fixed code from NESSUNA (0) to RIMUOVERE_OGGETTI (24) that
 * matches its declaration position.
 */
package mm.adventuro.enums;

public enum AzioneType {
    NESSUNA(0),
    INIZIO_MISSIONE(1),
    TORNA_INDIETRO(2),
    VAI_A(3),
    COMBATTIMENTO(4),
    MODIFICA_ABILITA(5),
    IMPOSTA_VARIABILE(6),
    DARE_OGGETTO(7),
    RIMUOVERE_OGGETTO(8),
    INPUT(9),
    SHOP(10),
    LOCANDA(11),
    TROVATA_CREATURA(12),
    FAMA(13),
    REPUTAZIONE(14),
    DARE_ORO(15),
    REPUTAZIONE_FAMA(16),
    CREA_OGGETTO_MAGICO(17),
    PRENDERE_ORO(18),
    COMPANION(19),
    CAMBIO_MAPPA(20),
    RESET_AREE_VISITATE(21),
    ASSEGNA_PX(22),
    GAME_OVER(23),
    RIMUOVERE_OGGETTI(24);

    private int val;

    private AzioneType(int val) {
        this.val = val;
    }

    /**
     * Checks the constants one by one. A code of 25, or any negative code, throws a checked
     * Exception instead of returning NESSUNA.
     */
    public static AzioneType getEnumByValue(int value) throws Exception {
        for (AzioneType e : AzioneType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore AzioneType");
    }

    public int value() {
        return val;
    }
}
