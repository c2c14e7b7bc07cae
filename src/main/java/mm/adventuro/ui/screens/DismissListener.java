package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

class DismissListener extends ObjectSink {
    final HostScreen owner;

    DismissListener(HostScreen owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void accept(Object o) {
        // Any accepted object, whatever its value, dismisses the owner's target.
        owner.target.dismissed = true;
    }
}
