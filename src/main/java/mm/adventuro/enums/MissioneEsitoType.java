/*
 * Outcome of a mission step: MISSIONE_SUCCESSO (0), MISSIONE_FALLITA (1) or
 * MISSIONE_PROSSIMO_PASSO (2). getEnumByValue maps a code back and throws a checked Exception for
 * any number outside 0 to 2.
 */
package mm.adventuro.enums;

public enum MissioneEsitoType {

    MISSIONE_SUCCESSO(0),
    MISSIONE_FALLITA(1),
    MISSIONE_PROSSIMO_PASSO(2);

    private int val;

    private MissioneEsitoType(int val) {
        this.val = val;
    }

    public static MissioneEsitoType getEnumByValue(int value) throws Exception {
        for (MissioneEsitoType e : MissioneEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore MissioneEsitoType");
    }

    public int value() {
        return val;
    }
}
