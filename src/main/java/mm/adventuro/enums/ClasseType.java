/*
 * Character classes, from GUERRIERO (0) to SCIAMANO (9), each paired with a fixed integer code.
 * getEnumByValue converts a code back and throws a checked Exception for any code outside 0 to 9.
 */
package mm.adventuro.enums;

public enum ClasseType {

    GUERRIERO(0),
    LADRO(1),
    MAGO(2),
    RANGER(3),
    SACERDOTE(4),
    PALADINO(5),
    NECROMANTE(6),
    BARBARO(7),
    DRUIDO(8),
    SCIAMANO(9);

    private int val;

    private ClasseType(int val) {
        this.val = val;
    }

    public static ClasseType getEnumByValue(int value) throws Exception {
        for (ClasseType e : ClasseType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore ClasseType");
    }

    public int value() {
        return val;
    }
}
