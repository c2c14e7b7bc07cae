/*
 * Outcome of a level-up choice, from OK (0) to MOSSA_NON_ADEGUATA (4). Each refusal, such as
 * PUNTI_INSUFFICIENTI (1), has its own code. getEnumByValue throws a checked Exception for any
 * code outside 0 to 4.
 */
package mm.adventuro.enums;

public enum LevelupEsitoType {
    OK(0),
    PUNTI_INSUFFICIENTI(1),
    ABILITA_GIA_AL_MAX(2),
    MOSSA_GIA_CONOSCIUTA(3),
    MOSSA_NON_ADEGUATA(4);

    private int val;

    private LevelupEsitoType(int val) {
        this.val = val;
    }

    public static LevelupEsitoType getEnumByValue(int value) throws Exception {
        for (LevelupEsitoType e : LevelupEsitoType.values()) {
            if (e.val == value) {
                return e;
            }
        }
        throw new Exception(value + " non è un valore valido per l'enumeratore LevelupEsitoType");
    }

    public int value() {
        return val;
    }
}
