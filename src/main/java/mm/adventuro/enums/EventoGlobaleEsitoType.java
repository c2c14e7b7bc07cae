/*
 * Outcome of a global event, which has only one constant, OK with code 0. getEnumByValue therefore
 * returns OK for 0 and throws a checked Exception for every other code.
 */
package mm.adventuro.enums;

public enum EventoGlobaleEsitoType {

    OK(0);

    private int val;

    private EventoGlobaleEsitoType(int val) {
        this.val = val;
    }

    public static EventoGlobaleEsitoType getEnumByValue(int value) throws Exception {
        for (EventoGlobaleEsitoType e : EventoGlobaleEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore EventoGlobaleEsitoType");
    }

    public int value() {
        return val;
    }
}
