/*
 * Damage kinds TAGLIO, PERFORAZIONE and IMPATTO, coded 0 to 2. getEnumByValue converts a code back
 * and throws a checked Exception for any other number.
 */
package mm.adventuro.enums;

public enum DannoType {

    TAGLIO(0),
    PERFORAZIONE(1),
    IMPATTO(2);

    private int val;

    private DannoType(int val) {
        this.val = val;
    }

    public static DannoType getEnumByValue(int value) throws Exception {
        for (DannoType e : DannoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore DannoType");
    }

    public int value() {
        return val;
    }
}
