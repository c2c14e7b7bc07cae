/*
 * Outcome of making camp, coded OK (0), INCONTRO (1), NON_ABBASTANZA_RAZIONI (2) and TROPPO_PRESTO
 * (3). getEnumByValue maps these codes back and throws a checked Exception for any other number.
 */
package mm.adventuro.enums;

public enum CampoEsitoType {

    OK(0),
    INCONTRO(1),
    NON_ABBASTANZA_RAZIONI(2),
    TROPPO_PRESTO(3);

    private int val;

    private CampoEsitoType(int val) {
        this.val = val;
    }

    public static CampoEsitoType getEnumByValue(int value) throws Exception {
        for (CampoEsitoType e : CampoEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore CampoEsitoType");
    }

    public int value() {
        return val;
    }
}
