/*
 * Closes a ListDialog when the actor it listens to is clicked, by removing the dialog from its
 * parent.
 */
package mm.adventuro.ui.dialogs;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class DialogCloseListener extends ClickListener {

    final ListDialog dialog;
    DialogCloseListener(ListDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        dialog.remove();
    }
}
