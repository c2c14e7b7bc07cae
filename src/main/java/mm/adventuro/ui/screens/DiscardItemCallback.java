/*
 * Confirmation callback whose accept ignores its argument and asks the party screen to handle the
 * equip selection.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

class DiscardItemCallback extends ObjectSink {
    final DiscardItemListener listener;
    DiscardItemCallback(DiscardItemListener listener) { this.listener = listener; }

    @Override
    public void accept(Object obj) {
        listener.partyScreen.handleEquipSelection();
    }
}
