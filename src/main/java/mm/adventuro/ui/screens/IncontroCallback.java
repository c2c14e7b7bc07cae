package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/**
 * Fine del tempo di attesa, per un Incontro fortuito con un Mostro durante
 * un'attesa richiesta.
 */
class IncontroCallback extends ObjectSink {
    final DayInputListener owner;

    IncontroCallback(DayInputListener owner) {
        this.owner = owner;
    }

    /**
     * The argument is ignored; turnPending is set on the screen three owners up.
     */
    @Override
    public void accept(Object o) {
        /*
         * Segna il turno come in sospeso.
         */
        this.owner.owner.owner.turnPending = true;
    }
}
