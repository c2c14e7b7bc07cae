/*
 * Builds a modal, movable dialog with one table row per item: an optional image, an optional text
 * label, and a translucent stripe behind every second row. All padding and the image size are
 * fractions of the current screen width, so the layout scales with the display. A single OK button
 * closes the dialog through DialogCloseListener.
 */
package mm.adventuro.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.List;

import mm.adventuro.AdventuroGame;

public class ListDialog extends Dialog {
    /**
     * Light grey at quarter opacity; one stripe drawable built from it is shared by every striped
     * row.
     */
    private final Color stripeColor = new Color(0.8f, 0.8f, 0.8f, 0.25f);
    private TextButton okButton;

    public ListDialog (String title, Skin skin, final List<ListItem> items) {
        super(title, skin);

        super.setModal(true);
        super.setMovable(true);
        super.setResizable(false);

        getTitleTable().padTop(Gdx.graphics.getWidth()*.06f);

        // Arguments are top, left, bottom, right: a 1000-pixel-wide screen gets 100, 100, 200 and
        // 100 pixels, so the bottom margin is double.
        getContentTable().pad(
                Gdx.graphics.getWidth()*.10f,
                Gdx.graphics.getWidth()*.10f,
                Gdx.graphics.getWidth()*.20f,
                Gdx.graphics.getWidth()*.10f);
        getContentTable().row();

        // A 1x1 texture that the row background stretches over the whole striped row. RGBA, so the
        // stripe keeps its alpha and the text on it stays readable.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(stripeColor);
        pixmap.fill();

        TextureRegionDrawable stripe = new TextureRegionDrawable(new TextureRegion(new Texture(pixmap)));
        // The texture took the pixels when it was built, so the pixmap can be freed here.
        pixmap.dispose();

        // The stripe test reads the counter before incrementing it, so items 0, 2, 4 stay plain
        // and items 1, 3, 5 are striped.
        int itemCounter = 0;
        for (ListItem item : items) {
            Table row = new Table(skin);
            // alternate rows get a striped background
            if (itemCounter++ % 2 != 0) row.setBackground(stripe);

            if (item.getImage() != null) {
                final Image image = new Image(AdventuroGame.loadTexture(item.getImage()));
                image.setScaling(Scaling.fit);
                row.add(image).size(Gdx.graphics.getWidth()*.10f).align(Align.left);
            }

            // With no text, an empty label still fills the cell after the image.
            if (item.getText() != null) {
                Cell cell = row.add(new Label(item.getText(), skin));
                // Without an image the label spans two columns, lining up with rows that hold both
                // image and text.
                if (item.getImage() == null) cell.colspan(2);

            }
            else row.add("");

            getContentTable().add(row);
            getContentTable().row().fillX();

        }


        okButton = new TextButton("OK", skin);
        // The button goes straight into the button table, so closing rests on this listener alone.
        okButton.addListener(new DialogCloseListener(this));
        getButtonTable().add(okButton);
        getButtonTable().row();

    }
}
