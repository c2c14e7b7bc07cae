/*
 * Kinds of map area, from CITTA (0) to TAVERNA (19), each paired with a fixed integer code.
 * getEnumByValue converts a code back by a linear scan over values() and throws a checked
 * Exception for any code outside 0 to 19.
 */
package mm.adventuro.enums;

public enum AreaType {

    CITTA(0),
    MONTAGNA(1),
    FORESTA(2),
    STRADA(3),
    COLLINA(4),
    PIANURA(5),
    DESERTO(6),
    GIUNGLA(7),
    STEPPA(8),
    COSTA(9),
    FIUME(10),
    MARE(11),
    GHIACCIAIO(12),
    VULCANO(13),
    ROVINE(14),
    DUNGEON(15),
    FORTEZZA(16),
    PALUDE(17),
    SOTTERRANEO(18),
    TAVERNA(19);

    private int val;

    private AreaType(int val) {
        this.val = val;
    }

    public static AreaType getEnumByValue(int value) throws Exception {
        for (AreaType e : AreaType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore AreaType");
    }

    public int value() {
        return val;
    }
}
