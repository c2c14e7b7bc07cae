package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

class DismissListener extends ObjectSink {
    final CampoConfirmListener owner;

    DismissListener(CampoConfirmListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        // Any accepted object, whatever its value, flags the pending transition.
        owner.screen.transitionPending = true;
    }
}
