/*
 * Stored callback that ignores its argument and calls owner.hunt with the flag captured at
 * construction and false.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/**
 * Al termine richiama hunt con il flag memorizzato.
 */
class FlagCallback extends ObjectSink {
    final MappaScreen owner;
    private final boolean flag;

    FlagCallback(MappaScreen owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void accept(Object o) {
        this.owner.hunt(this.flag, false);
    }
}
