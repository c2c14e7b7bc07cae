/*
 * Lighting conditions for combat: GIORNO (0), NOTTE (1), NATURALE (2) and INTERNO (3).
 * getEnumByValue converts these codes back and throws a checked Exception for any other value.
 */
package mm.adventuro.enums;

public enum LuceCombatType {

    GIORNO(0),
    NOTTE(1),
    NATURALE(2),
    INTERNO(3);

    private int val;

    private LuceCombatType(int val) {
        this.val = val;
    }

    public static LuceCombatType getEnumByValue(int value) throws Exception {
        for (LuceCombatType e : LuceCombatType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore LuceCombatType");
    }

    public int value() {
        return val;
    }
}
