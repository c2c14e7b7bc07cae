package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/**
 * Al termine passa la schermata della mappa al controller.
 */
class ActionCallback extends ObjectSink {
    final MappaScreen owner;

    ActionCallback(MappaScreen owner) {
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        // The argument is ignored; the context shows this same map screen again.
        this.owner.context.showScreen(owner);
    }
}
