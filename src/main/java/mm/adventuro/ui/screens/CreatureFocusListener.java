/*
 * Click handler on the combat screen that focuses the camera on the first creature of the group at
 * the head of the screen's message queue. If the camera target already sits on that creature, it
 * moves the camera back to the origin, so repeated clicks switch between creature and centre.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.camera.CreatureGroup;

class CreatureFocusListener extends ClickListener {
    final Combat3dScreen screen;

    CreatureFocusListener(Combat3dScreen combat3dScreen) {
        screen = combat3dScreen;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {

        // With an empty queue the click is ignored entirely, without even the click sound.
        if (screen.messages.size() != 0) {
            screen.context.getUiRenderer().playSound("audio/click.mp3");
            Vector3 coords = new Vector3();
            CreatureGroup message = screen.messages.get(0);
            if (message.getCreatures() != null) {
                Creatura c = message.getCreatures()[0];

                // Writes the creature instance's world position into coords, which is then
                // compared with cameraTarget using exact float equality, so only identical
                // coordinates count as already focused.
                screen.findInstance(c).transform.getTranslation(coords);
                // se la camera è già sulla creatura, torna al centro
                if (screen.cameraTarget.x == coords.x && screen.cameraTarget.y == coords.y
                        && screen.cameraTarget.z == coords.z) {
                    // The origin is treated as the centre of the combat view.
                    Vector3 v = new Vector3(0, 0, 0);
                    screen.moveCamera(v);
                } else {
                    screen.moveCamera(coords);
                }
            }
        }

    }
}
