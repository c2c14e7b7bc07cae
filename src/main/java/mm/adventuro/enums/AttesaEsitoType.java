/*
 * Outcome of a wait: OK (0) or INCONTRO (1). getEnumByValue maps these two codes back and throws a
 * checked Exception for any other value.
 */
package mm.adventuro.enums;

public enum AttesaEsitoType {

    OK(0),
    INCONTRO(1);

    private int val;

    private AttesaEsitoType(int val) {
        this.val = val;
    }

    public static AttesaEsitoType getEnumByValue(int value) throws Exception {
        for (AttesaEsitoType e : AttesaEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore AttesaEsitoType");
    }

    public int value() {
        return val;
    }
}
