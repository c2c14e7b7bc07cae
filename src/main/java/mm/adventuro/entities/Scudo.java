/*
 * Shield item with no fields of its own beyond Magico; its copy constructor also copies the bonus
 * stats.
 */
package mm.adventuro.entities;

import java.io.Serializable;

/**
 * Rappresenta uno Scudo.
 */
public class Scudo extends Magico implements Serializable {

    public Scudo() {
        super();
    }

    public Scudo(Scudo scudo) {
        super(scudo);
    }

}
