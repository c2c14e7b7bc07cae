/*
 * Outcome of an area information request: OK (0), INCONTRO (1), KO (2) or TROPPO_LONTANA (3). Any
 * other code passed to getEnumByValue throws a checked Exception.
 */
package mm.adventuro.enums;

public enum InfoAreaType {

    OK(0),
    INCONTRO(1),
    KO(2),
    TROPPO_LONTANA(3);

    private int val;

    private InfoAreaType(int val) {
        this.val = val;
    }

    public static InfoAreaType getEnumByValue(int value) throws Exception {
        for (InfoAreaType e : InfoAreaType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore InfoAreaType");
    }

    public int value() {
        return val;
    }
}
