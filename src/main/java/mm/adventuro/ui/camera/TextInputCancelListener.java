/*
 * On click, tells the optional text input listener that input was canceled, then calls remove on
 * the dialog; a null listener skips only the notification.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.Input.TextInputListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class TextInputCancelListener extends ClickListener {

    final TextInputDialog dialog;
    private final TextInputListener listener;

    TextInputCancelListener(TextInputDialog dialog, TextInputListener listener) {
        this.dialog = dialog;
        this.listener = listener;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        if (listener != null)
            listener.canceled();

        dialog.remove();
    }


}
