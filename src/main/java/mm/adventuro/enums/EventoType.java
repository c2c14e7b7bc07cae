/*
 * When an event applies: SEMPRE (0), SINGOLO (1), NOTTE (2) or GIORNO (3). getEnumByValue maps
 * these codes back and throws a checked Exception otherwise.
 */
package mm.adventuro.enums;

public enum EventoType {

    SEMPRE(0),
    SINGOLO(1),
    NOTTE(2),
    GIORNO(3);

    private int val;

    private EventoType(int val) {
        this.val = val;
    }

    public static EventoType getEnumByValue(int value) throws Exception {
        for (EventoType e : EventoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore EventoType");
    }

    public int value() {
        return val;
    }
}
