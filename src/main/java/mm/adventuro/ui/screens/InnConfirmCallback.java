/*
 * Callback handed to showMessageWithOption for an inn prompt; its accept ignores the argument and
 * passes the stored option to chooseOption on the listener's DialogoScreen.
 */
package mm.adventuro.ui.screens;

import mm.adventuro.dialogs.Opzione;
import mm.adventuro.ui.camera.ObjectSink;

class InnConfirmCallback extends ObjectSink {
    final OptionClickListener parent;
    InnConfirmCallback(OptionClickListener optionClickListener,Opzione option2) {
        parent = optionClickListener;
        option = option2;
    }
    private final Opzione option;
    @Override
    public void accept(Object param) {
        parent.parent.chooseOption(option);
    }
}
