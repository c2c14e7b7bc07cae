/*
 * Outcome of wearing an item, from OK (0) to OGGETTO_NON_POSSEDUTO (6). Each failure, such as
 * MANI_OCCUPATE (3), has its own code. getEnumByValue converts a code back and throws a checked
 * Exception for any code outside 0 to 6.
 */
package mm.adventuro.enums;

public enum IndossaEsitoType {

    OK(0),
    NON_INDOSSABILE(1),
    INADATTO_ALLA_CLASSE(2),
    MANI_OCCUPATE(3),
    ATTUALMENTE_NON_INDOSSATO(4),
    NON_POSSIBILE_IN_COMBATTIMENTO(5),
    OGGETTO_NON_POSSEDUTO(6);

    private int val;

    private IndossaEsitoType(int val) {
        this.val = val;
    }

    public static IndossaEsitoType getEnumByValue(int value) throws Exception {
        for (IndossaEsitoType e : IndossaEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore IndossaEsitoType");
    }

    public int value() {
        return val;
    }
}
