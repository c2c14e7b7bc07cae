/*
 * Builds a settings screen whose widgets mirror a UIConfig. Each slider, checkbox and button takes
 * its starting value from a config getter, is placed at fixed fractions of the screen size, and
 * gets a listener object that receives this screen. The layout is computed once, in the
 * constructor. show routes input to the stage first and then to the controller and starts the
 * intro music; hide stops the music, render clears the frame and draws the stage, and dispose
 * frees the stage.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.ui.config.UIConfig;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

public class ConfigScreen extends BaseScreen implements Screen
{
   TextButton languageButton;
   UIConfig config;
   Stage stage;
   private InputMultiplexer inputMultiplexer;
   private Slider volumeMusicSlider;
   private CheckBox musicCheck;
   private Slider volumeSoundSlider;
   private CheckBox soundCheck;
   private CheckBox nomiCheck;
   private CheckBox saluteCheck;
   private CheckBox tutorialCheck;
   private CheckBox hexColorCheck;
   private CheckBox detailedLogCheck;
   private CheckBox distancesCheck;
   private CheckBox cameraFollowCheck;
   private TextButton backButton;

   public ConfigScreen(ScreenController context, BitmapFont fonts[], GameApi game, UIConfig config)
   {
      super(context, fonts, game);
      this.config = config;

      stage = new Stage();

      // The stage is added first so its widgets see touches before the controller. The controller
      // is cast to InputProcessor, so any ScreenController passed here must also implement that
      // interface, or construction throws ClassCastException.
      inputMultiplexer = new InputMultiplexer();
      inputMultiplexer.addProcessor(stage);
      inputMultiplexer.addProcessor((InputProcessor) context);

      String _Title = Messages.getMessage("ConfigScreen.0");
      Label titleLabel = new Label(_Title, skin);
      Label.LabelStyle titleStyle = new Label.LabelStyle(titleLabel.getStyle());
      titleStyle.font = fonts[2];
      titleStyle.fontColor = Color.YELLOW;

      titleLabel.setStyle(titleStyle);
      // Centres the title horizontally. getWidth()/2 is integer division: with width 801 and a 200
      // px title, x is 400 - 100 = 300.
      titleLabel.setPosition(Gdx.graphics.getWidth() / 2 - AdventuroUtils.measureTextWidth(_Title, glyphLayout, fonts[2]) / 2.0f,
         Gdx.graphics.getHeight() * 0.90f);
      stage.addActor(titleLabel);

      // Range 0 to 1 in 0.1 steps; setValue clamps the stored volume to that range and snaps it to
      // that grid.
      volumeMusicSlider = new Slider(0, 1, 0.1f, false, skin);
      // The knob drawable belongs to the style the skin provides, so this size also applies to the
      // sound slider, which uses the same default style.
      volumeMusicSlider.getStyle().knob.setMinHeight(Gdx.graphics.getHeight() * 0.075f);
      volumeMusicSlider.getStyle().knob.setMinWidth(Gdx.graphics.getWidth() * 0.05f);
      volumeMusicSlider.setBounds(Gdx.graphics.getWidth() * 0.01f, Gdx.graphics.getHeight() * 0.70f,
         Gdx.graphics.getWidth() * 0.55f, Gdx.graphics.getHeight() * 0.25f);
      volumeMusicSlider.setValue(this.config.getVolumeMusica());

      volumeMusicSlider.addListener(new MusicVolumeListener(this));
      stage.addActor(volumeMusicSlider);

      // Makes the checkbox icon square, at 5% of screen width.
      final float SIZE = Gdx.graphics.getWidth() * 0.05f;

      musicCheck = new CheckBox(Messages.getMessage("ConfigScreen.1"), skin);
      musicCheck.setBounds(Gdx.graphics.getWidth() * 0.6f, Gdx.graphics.getHeight() * 0.80f, Gdx.graphics.getWidth() * 0.3f, Gdx.graphics.getHeight() * 0.075f);
      // These icon sizes change drawables held by the shared checkbox style in this screen's skin,
      // so every other checkbox built from it here shows the same size.
      musicCheck.getStyle().checkboxOff.setMinHeight(SIZE);
      musicCheck.getStyle().checkboxOff.setMinWidth(SIZE);
      musicCheck.getStyle().checkboxOn.setMinHeight(SIZE);
      musicCheck.getStyle().checkboxOn.setMinWidth(SIZE);
      musicCheck.setChecked(this.config.isMusica());
      musicCheck.addListener(new MusicToggleListener(this));

      stage.addActor(musicCheck);

      context.getUiRenderer().updateMusicVolume();

      volumeSoundSlider = new Slider(0, 1, 0.1f, false, skin);
      volumeSoundSlider.setBounds(Gdx.graphics.getWidth() * 0.01f, Gdx.graphics.getHeight() * 0.655f, Gdx.graphics.getWidth() * 0.55f, Gdx.graphics.getHeight() * 0.15f);
      volumeSoundSlider.setValue(this.config.getVolumeSuoni());

      volumeSoundSlider.addListener(new SoundVolumeListener(this));

      stage.addActor(volumeSoundSlider);

      soundCheck = new CheckBox(Messages.getMessage("ConfigScreen.2"), skin);
      soundCheck.setBounds(Gdx.graphics.getWidth() * 0.6f, Gdx.graphics.getHeight() * 0.70f, Gdx.graphics.getWidth() * 0.3f, Gdx.graphics.getHeight() * 0.075f);
      soundCheck.setChecked(this.config.isSuoni());
      soundCheck.addListener(new SoundToggleListener(this));

      stage.addActor(soundCheck);

      // The rows below share a left margin of 5% of width and step down by 6% of height; at 1000
      // px high they sit at y 600, 540, 480, 420, 360, 300 and 240.
      final float HORIZ_MARGIN = Gdx.graphics.getWidth() * 0.05f;

      nomiCheck = new CheckBox(Messages.getMessage("ConfigScreen.3"), skin);
      nomiCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.6f);
      nomiCheck.setChecked(this.config.isNomiCombat());
      nomiCheck.addListener(new CombatNamesListener(this));
      stage.addActor(nomiCheck);

      saluteCheck = new CheckBox(Messages.getMessage("ConfigScreen.4"), skin);
      saluteCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.54f);
      saluteCheck.setChecked(this.config.isSaluteCombat());
      saluteCheck.addListener(new CombatSalutesListener(this));
      stage.addActor(saluteCheck);

      hexColorCheck = new CheckBox(Messages.getMessage("ConfigScreen.5"), skin);
      hexColorCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.48f);
      hexColorCheck.setChecked(this.config.isHexColor());
      hexColorCheck.addListener(new HexColorListener(this));
      stage.addActor(hexColorCheck);

      tutorialCheck = new CheckBox(Messages.getMessage("ConfigScreen.6"), skin);
      tutorialCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.42f);
      tutorialCheck.setChecked(this.config.isTutorial());
      tutorialCheck.addListener(new TutorialListener(this));
      stage.addActor(tutorialCheck);

      detailedLogCheck = new CheckBox(Messages.getMessage("ConfigScreen.11"), skin);
      detailedLogCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.36f);
      detailedLogCheck.setChecked(this.config.isDetailedCombatLog());
      detailedLogCheck.addListener(new DetailedCombatLogListener(this));
      stage.addActor(detailedLogCheck);

      distancesCheck = new CheckBox(Messages.getMessage("ConfigScreen.12"), skin);
      distancesCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.3f);
      distancesCheck.setChecked(this.config.isDistancesInCombat());
      distancesCheck.addListener(new DistancesInCombatListener(this));
      stage.addActor(distancesCheck);

      cameraFollowCheck = new CheckBox(Messages.getMessage("ConfigScreen.13"), skin);
      cameraFollowCheck.setPosition(HORIZ_MARGIN, Gdx.graphics.getHeight() * 0.24f);
      cameraFollowCheck.setChecked(this.config.isCameraFollow());
      cameraFollowCheck.addListener(new CameraFollowListener(this));
      stage.addActor(cameraFollowCheck);

      // The button label is looked up in AdventuroGame.languageNames using the configured
      // language.
      languageButton = new TextButton(AdventuroGame.languageNames.get(this.config.getLinguaggio()), skin);
      languageButton.setBounds(Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.16f,
         Gdx.graphics.getWidth() * 0.40f, Gdx.graphics.getHeight() * 0.05f);

      languageButton.addListener(new LanguageToggleListener(this));
      stage.addActor(languageButton);

      backButton = new TextButton(Messages.getMessage("ConfigScreen.10"), skin);
      backButton.setBounds(Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.035f,
         Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getHeight() * 0.075f);

      backButton.addListener(new BackListener(this));
      stage.addActor(backButton);
   }

   /**
    * Disposes the stage created in the constructor, then runs the base hook.
    */
   @Override
   public void dispose()
   {
      stage.dispose();
      super.dispose();
   }

   /**
    * Stops the music started in show, so the intro track does not carry on into the next screen.
    */
   @Override
   public void hide()
   {
      context.getUiRenderer().stopMusic();
   }

   @Override
   public void pause()
   {

   }

   /**
    * Resets the viewport to the full window and clears colour and depth to black before acting and
    * drawing the stage.
    */
   @Override
   public void render(float delta)
   {
      Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
      Gdx.gl.glClearColor(0, 0, 0, 1);
      Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
      stage.act(delta);
      stage.draw();
   }

   /**
    * Left empty, so widgets keep the positions computed from the screen size at construction.
    */
   @Override
   public void resize(int width, int height)
   {
   }

   @Override
   public void resume()
   {
   }

   /**
    * Installs the multiplexer built in the constructor, replacing any earlier input processor, and
    * starts the intro track.
    */
   @Override
   public void show()
   {
      Gdx.input.setInputProcessor(inputMultiplexer);
      context.getUiRenderer().playMusic("audio/music/intro.mp3");
   }
}
