/*
 * Draws a results screen each frame: a title, a win or lose picture, a result line, the day count
 * and party portraits, with one button handled by ReturnToMenuClickListener. The win layout is
 * chosen from game.isCombatActive(), read in render and in show. The constructor builds the button
 * and an input multiplexer, and show installs that multiplexer as the input processor. dispose
 * frees the stage and batch after BaseScreen's own dispose.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

public class GameOverScreen extends BaseScreen implements Screen {

    public GameOverScreen(ScreenController controller, BitmapFont[] fonts, GameApi gameApi, BitmapFont titleFont, Color titleColor) {
        super(controller, fonts, gameApi);
        this.titleFont = titleFont;
        this.titleColor = titleColor;
        // The stage is added first, so the button sees each event before the controller, which
        // gets only what the stage leaves unhandled.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor((InputProcessor) controller);
        // Each region takes the given width and height from the texture's top-left corner.
        loseRegion = new TextureRegion(super.loadTexture("img/tombstone.png"), 512, 336);
        winRegion = new TextureRegion(super.loadTexture("img/wingame.jpg"), 512, 308);
        final float buttonWidth = Gdx.graphics.getWidth() * 0.3f;
        final float buttonHeight = Gdx.graphics.getHeight() * 0.1f;
        final TextButton button = new TextButton(Messages.getMessage("GameOverScreen.2"), skin);
        // The button sits at 33% of the width on the bottom edge, sized 30% by 10% of the screen.
        // On 1280x720 that is x 422.4 and 384 by 72.
        button.setBounds(Gdx.graphics.getWidth() * 0.33f, Gdx.graphics.getHeight() * 0.0f, buttonWidth, buttonHeight);
        button.addListener(new ReturnToMenuClickListener(this));
        stage.addActor(button);
    }

    private void updateLayout() { }

    @Override
    public void dispose() {
        super.dispose();
        stage.dispose();
        batch.dispose();
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() { }

    @Override
    public void render(float delta) {
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        // This flag selects colours, texts and positions for the whole frame.
        boolean vittoria = game.isCombatActive();
        batch.begin();
        titleFont.setColor(titleColor);
        // Centring subtracts half the measured text width from half the screen width.
        titleFont.draw(batch, "ADVENTURO", Gdx.graphics.getWidth() / 2 - AdventuroUtils.measureTextWidth("ADVENTURO", glyphLayout, titleFont) / 2.0f, Gdx.graphics.getHeight() * 0.9f);
        // Colour copies are taken because render recolours fonts 0, 1 and 3. They are restored
        // before batch.end, so the fonts leave with their incoming colours.
        Color color = new Color(fonts[0].getColor());
        Color color2 = new Color(fonts[1].getColor());
        Color color3 = new Color(fonts[3].getColor());
        TextureRegion tile = game.isCombatActive() ? winRegion : loseRegion;
        // The picture spans the full width, from 25% to 75% of the height.
        batch.draw(tile, 0.0f, Gdx.graphics.getHeight() * 0.25f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.5f);
        fonts[1].setColor(vittoria ? Color.WHITE : Color.DARK_GRAY);
        String baseStr = vittoria ? Messages.getMessage("GameOverScreen.6") : Messages.getMessage("GameOverScreen.7");
        // The result line sits at 83% of the height on a win and 63% otherwise, with the day line
        // just below at 80% or 60%.
        fonts[1].draw(batch, baseStr, Gdx.graphics.getWidth() * 0.5f - AdventuroUtils.measureTextWidth(baseStr, glyphLayout, fonts[1]) / 2.0f, vittoria ? Gdx.graphics.getHeight() * 0.83f : Gdx.graphics.getHeight() * 0.63f);
        fonts[3].setColor(vittoria ? Color.WHITE : Color.DARK_GRAY);
        int days = game.getTime().getGiorno();
        // days == 1 selects a different message key from other counts. The losing text appends one
        // extra message.
        String daysStr = game.isCombatActive() ? new StringBuilder(String.valueOf(Messages.getMessage("GameOverScreen.8"))).append(days).append(Messages.getMessage("GameOverScreen.9")).append(days == 1 ? Messages.getMessage("GameOverScreen.10") : Messages.getMessage("GameOverScreen.11")).toString() : new StringBuilder(String.valueOf(Messages.getMessage("GameOverScreen.12"))).append(days).append(Messages.getMessage("GameOverScreen.13")).append(days == 1 ? Messages.getMessage("GameOverScreen.14") : Messages.getMessage("GameOverScreen.15")).append(Messages.getMessage("GameOverScreen.16")).toString();
        fonts[3].draw(batch, daysStr, Gdx.graphics.getWidth() * 0.5f - AdventuroUtils.measureTextWidth(daysStr, glyphLayout, fonts[3]) / 2.0f, vittoria ? Gdx.graphics.getHeight() * 0.8f : Gdx.graphics.getHeight() * 0.6f);
        Creatura[] creatures = game.getParty().get();
        float widthFactor = 0.15f;
        float dimensione = Gdx.graphics.getWidth() * widthFactor;
        float spacingY = fonts[0].getCapHeight() * 1.2f;
        // With 1000x800 and d = 150, a loss starts at (250, 306) and stacks two portraits per
        // column, with columns at x 250, 550 and 850. A win starts at y 42, one portrait per
        // column, at x 0, 262.5, 525 and so on.
        float startY = (vittoria ? Gdx.graphics.getHeight() * 0.24f : Gdx.graphics.getHeight() * 0.57f) - dimensione;
        float startX = vittoria ? 0.0f : (Gdx.graphics.getWidth() * 0.25f);
        float xOffset = 0.0f;
        int count = 0;
        fonts[0].setColor(vittoria ? Color.WHITE : Color.DARK_GRAY);
        for (Creatura creatura : creatures) {
            // A creature without a portrait draws nothing, but count and xOffset still advance, so
            // it leaves an empty slot.
            if (creatura.getPortraitFileName() != null) {
                Texture texture = loadTexture(creatura.getPortraitFileName());
                float y = startY - (count * (dimensione + spacingY));
                batch.draw(texture, startX + xOffset, y, dimensione, dimensione);
                fonts[0].draw(batch, creatura.getNome(), startX + xOffset, y);
                if (vittoria) {
                    fonts[0].setColor(AdventuroUtils.colorForClass(creatura.getClasse()));
                    // The class name is cut to 6 characters and followed by the level, one line
                    // below the name in the class colour. White is set again afterwards for the
                    // next name.
                    fonts[0].draw(batch, new StringBuilder(String.valueOf(AdventuroUtils.truncate(AdventuroGame.classNames.get(creatura.getClasse()), 6))).append(" ").append(creatura.getLivello()).toString(), startX + xOffset, y - (fonts[0].getCapHeight() * 1.2f));
                    fonts[0].setColor(Color.WHITE);
                }
            }
            count++;
            // one column per creature on victory, columns of two portraits otherwise
            if (vittoria) {
                xOffset += 1.75f * dimensione;
                count = 0;
            } else if (count == 2) {
                count = 0;
                // Each further column moves right by 2 × dimensione.
                xOffset += 2 * dimensione;
            }
        }
        fonts[0].setColor(color);
        fonts[3].setColor(color3);
        fonts[1].setColor(color2);
        batch.end();
        stage.act(delta);
        stage.draw();
    }

    @Override
    public void resize(int width, int height) { }

    @Override
    public void resume() { }

    @Override
    public void show() {
        // The sound plays only on the losing layout. Then the multiplexer takes over input.
        if (!game.isCombatActive()) context.getUiRenderer().playSound("audio/evil laught.mp3");
        updateLayout();
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    private Stage stage = new Stage();
    private SpriteBatch batch = new SpriteBatch();
    private BitmapFont titleFont;
    private Color titleColor;
    private InputMultiplexer inputMultiplexer;
    private TextureRegion loseRegion;
    private TextureRegion winRegion;
}
