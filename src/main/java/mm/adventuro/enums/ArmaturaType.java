/*
 * Armour weight classes LEGGERA, MEDIA and PESANTE, coded 0 to 2. getEnumByValue converts a code
 * back and throws a checked Exception for any other number.
 */
package mm.adventuro.enums;

public enum ArmaturaType {
    LEGGERA(0),
    MEDIA(1),
    PESANTE(2);

    private int val;

    private ArmaturaType(int val) {
        this.val = val;
    }

    public static ArmaturaType getEnumByValue(int value) throws Exception {
        for (ArmaturaType e : ArmaturaType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore ArmaturaType");
    }

    public int value() {
        return val;
    }
}
