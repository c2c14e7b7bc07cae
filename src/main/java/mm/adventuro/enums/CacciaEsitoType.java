/*
 * Outcome of a hunt: OK (0), TROPPO_PRESTO (1), INCONTRO (2) or NULLA (3). getEnumByValue maps
 * these codes back and throws a checked Exception for any other value.
 */
package mm.adventuro.enums;

public enum CacciaEsitoType {

    OK(0),
    TROPPO_PRESTO(1),
    INCONTRO(2),
    NULLA(3);

    private int val;

    private CacciaEsitoType(int val) {
        this.val = val;
    }

    public static CacciaEsitoType getEnumByValue(int value) throws Exception {
        for (CacciaEsitoType e : CacciaEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore CacciaEsitoType");
    }

    public int value() {
        return val;
    }
}
