/*
 * Skills a creature can have, each paired with a fixed code from 0 to 14 that matches its
 * declaration position. Party.getMigliorValore takes one of these to find the best value in the
 * party.
 */
package mm.adventuro.enums;

public enum AbilitaType {

    Atletica(0),
    Cacciare(1),
    Cercare(2),
    Conoscenze(3),
    Dialettica(4),
    Erboristeria(5),
    Intimidire(6),
    Medicina(7),
    Nascondersi(8),
    Religione(9),
    RiparareCostruire(10),
    Rubare(11),
    Scassinare(12),
    Storia(13),
    Tenacia(14);

    private int val;

    private AbilitaType(int val) {
        this.val = val;
    }

    /**
     * A code outside 0 to 14, such as 15 or -1, throws a checked Exception.
     */
    public static AbilitaType getEnumByValue(int value) throws Exception {
        for (AbilitaType e : AbilitaType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore AbilitaType");
    }

    public int value() {
        return val;
    }
}
