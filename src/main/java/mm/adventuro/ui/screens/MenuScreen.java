/*
 * Draws the main menu: a title, a version line and two flame particle effects, painted with a
 * SpriteBatch, then exactly one of two Stages. In state MENU, render draws menuStage and input
 * goes through a multiplexer. In any other state it draws createStage, which listeners make the
 * sole input processor. Character creation advances through step: promptName sets 1,
 * showConfirmDialog 2, showClassPicker 3 and returnToMenu 0. The name, surname and sex gathered
 * along the way are kept in fields for later listeners. The buttons only register listeners, so
 * the menu's actions live in those listener classes.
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
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.List;
import java.util.Random;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi2;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.enums.StatoMenu;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

/**
 * Schermata del menÃ¹ iniziale (Main Menu).
 *
 */
@SuppressWarnings("WeakerAccess")
public class MenuScreen extends BaseScreen implements Screen {
    /**
     * Screen held for other code through getLinkedScreen and setLinkedScreen; this class never
     * reads it itself.
     */
    private BaseScreen linkedScreen;
    /**
     * Chooses which Stage render draws: MENU draws menuStage, every other value draws createStage.
     */
    StatoMenu state = StatoMenu.MENU;
    /**
     * Creation phase, written as 0 to 3 by returnToMenu, promptName, showConfirmDialog and
     * showClassPicker.
     */
    int step = 0;
    /**
     * Exactly two entries, left and right torch flame, both drawn in render after being started in
     * the constructor.
     */
    private ParticleEffect[] torchEffects = new ParticleEffect[2];
    private final BitmapFont titleFont;
    private final Color titleColor;
    private SpriteBatch batch;
    Stage menuStage;
    Stage createStage;
    private Random random;
    /**
     * Holds menuStage first and the controller second, so menu widgets get each event before the
     * controller.
     */
    private InputMultiplexer inputMultiplexer;
    /**
     * Starts out like the other menu buttons; show re-enables or greys it out on every call
     * depending on whether a session exists.
     */
    TextButton continueButton;
    Label statusLabel;
    /**
     * Its label is replaced by CreateClickListener when creation starts.
     */
    TextButton nextButton;
    /**
     * Created in the constructor but on no Stage until showClassPicker adds it; returnToMenu
     * removes it again.
     */
    TextButton backButton;

    /*
     * Dati per la creazione di un personaggio.
     */
    String lastInput;
    /**
     * Filled by showClassPicker so the later class-selection step can read the choices made
     * earlier.
     */
    String heroName;
    String heroSurname;
    SessoType heroSex;

    /**
     * Builds both Stages, the particle effects and all widgets up front; later methods only switch
     * state, list contents and input routing.
     */
    public MenuScreen(
            ScreenController context,
            BitmapFont[] fonts,
            GameApi game,
            BitmapFont titleFont,
            Color titleColor) {
        super(context, fonts, game);

        /*
         * Memorizzo i font da usare.
         */
        this.titleFont = titleFont;
        this.titleColor = titleColor;

        batch = new SpriteBatch();
        /*
         * Stage per il menu principale con i pulsanti.
         */
        menuStage = new Stage();
        /*
         * Stage per la creazione di un personaggio.
         */
        createStage = new Stage();
        random = new Random(System.currentTimeMillis());
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(menuStage);
        // The cast requires the controller to implement InputProcessor; otherwise construction
        // fails with ClassCastException.
        inputMultiplexer.addProcessor((InputProcessor) context);
        /*
         * Gli Effetti delle due torce appese ai lati della schermata.
         */
        torchEffects[0] = new ParticleEffect();
        torchEffects[0].load(Gdx.files.internal("particles/fiamma2d"), Gdx.files.internal("particles"));
        // Flames sit at 0.13 and 0.87 of the width and at 0.9 of the height, which is the top edge
        // of the torch images set below (0.8H + 0.1H).
        torchEffects[0].setPosition(Gdx.graphics.getWidth() * 0.13f, Gdx.graphics.getHeight() * 0.9f);
        torchEffects[0].start();
        torchEffects[1] = new ParticleEffect();
        torchEffects[1].load(Gdx.files.internal("particles/fiamma2d"), Gdx.files.internal("particles"));
        torchEffects[1].setPosition(Gdx.graphics.getWidth() * 0.87f, Gdx.graphics.getHeight() * 0.9f);
        torchEffects[1].start();

        /*
         * Prepara lo Style dei pulsanti.
         */
        Label.LabelStyle labelStyle = new Label.LabelStyle(this.fonts[1], Color.WHITE);
        // Only the 256x87 region from the texture's origin is used.
        Drawable createNewUp = new TextureRegionDrawable(new TextureRegion(new Texture("img/butt_pietra_256x87.jpg"), 256, 87));
        Drawable createNewDown = new TextureRegionDrawable(new TextureRegion(new Texture("img/butt_pietra_256x87 pushed.jpg"), 256, 87));
        // The pushed image serves as both the down and the checked drawable, so a checked button
        // looks pressed.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle(createNewUp, createNewDown, createNewDown, this.fonts[1]);

        /*
         * Posizioni delle ordinate dei pulsanti nella schermata.
         */
        float yBase = Gdx.graphics.getHeight() * 0.7f;
        // Buttons are placed by createButton from yBase downwards, one slot per position index.
        float width = Gdx.graphics.getWidth();
        /*
         * Crea il pulsante per avviare la creazione di un nuovo personaggio.
         */
        TextButton createNewButton = createButton(Messages.getMessage("MenuScreen.5"), 0, yBase, width, buttonStyle, menuStage);
        // Each of the five buttons uses position 0 to 4, so with a height of 1000 they sit at y =
        // 700, 550, 400, 250 and 100.
        createNewButton.addListener(new CreateClickListener(this, createNewButton));
        TextButton creditsButton = createButton(Messages.getMessage("MenuScreen.8"), 1, yBase, width, buttonStyle, menuStage);
        creditsButton.addListener(new LoadGameListener(this, creditsButton));
        /*
         * Pulsante "Continue", abilitato in show() solo se c'Ã¨ un gioco salvato.
         */
        continueButton = createButton(Messages.getMessage("MenuScreen.12"), 2, yBase, width, new TextButton.TextButtonStyle(buttonStyle), menuStage);
        // continueButton was given its own copy of the style, so show can change its font color
        // without recoloring the buttons that share buttonStyle.
        continueButton.addListener(new NewGameListener(this));
        TextButton exitButton = createButton(Messages.getMessage("MenuScreen.19"), 3, yBase, width, buttonStyle, menuStage);
        exitButton.addListener(new ResumeListener(this, exitButton));
        TextButton tombButton = createButton(Messages.getMessage("MenuScreen.21"), 4, yBase, width, buttonStyle, menuStage);
        tombButton.addListener(new BackListener2(this, tombButton));

        /*
         * Predispongo lo Stage della creazione di un personaggio.
         */

        /*
         * La lista dei Mondi, dentro uno ScrollPane.
         */
        scrollPane = new ScrollPane(list, skin);
        // List area: centered, half the screen wide, from 0.3 to 0.7 of the height.
        scrollPane.setBounds(Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getHeight() * 0.3f, Gdx.graphics.getWidth() * 0.5f, Gdx.graphics.getHeight() * 0.4f);
        createStage.addActor(scrollPane);
        /*
         * Etichetta di stato della creazione.
         */
        statusLabel = createLabel(Messages.getMessage("MenuScreen.23"), 0, yBase, width, labelStyle, createStage);
        /*
         * Pulsante per proseguire, sotto la lista.
         */
        nextButton = createButton(Messages.getMessage("MenuScreen.24"), 0, scrollPane.getY() - Gdx.graphics.getHeight() * 0.15f, width, buttonStyle, createStage);
        // nextButton lands at 0.3H − 0.15H = 0.15H, just below the list.
        nextButton.addListener(new ConfirmListener(this));
        // Position 1 below nextButton gives 0.15H − 0.15H = 0, so cancel sits on the bottom edge
        // (y=0 for any height).
        TextButton cancelButton = createButton(Messages.getMessage("MenuScreen.31"), 1, nextButton.getY(), width, buttonStyle, createStage);
        cancelButton.addListener(new CancelListener(this, cancelButton));
        /*
         * Pulsante della scheda della classe, sulla destra, aggiunto allo Stage solo nella scelta della classe.
         */
        backButton = new TextButton(Messages.getMessage("MenuScreen.33"), buttonStyle);
        // Placed to the right of the list, starting at 0.76 of the width, and only shown during
        // class choice.
        backButton.setBounds(Gdx.graphics.getWidth() * 0.76f, Gdx.graphics.getHeight() * 0.3f, Gdx.graphics.getWidth() * 0.24f, Gdx.graphics.getHeight() * 0.05f);
        backButton.addListener(new CreateCharacterListener(this));

        /*
         * Immagini delle torce per lo Stage del menÃ¹.
         */
        Image torchImg0 = new Image(new TextureRegion(loadTexture("img/torcia_90x256.png"), 90, 256));
        // A second region of the same image, flipped horizontally, mirrors the left torch for the
        // right side.
        TextureRegion tex = new TextureRegion(loadTexture("img/torcia_90x256.png"), 90, 256);
        tex.flip(true, false);
        Image torchImg1 = new Image(tex);
        torchImg0.setBounds(Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.8f, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getHeight() * 0.1f);
        torchImg1.setBounds(Gdx.graphics.getWidth() * 0.85f, Gdx.graphics.getHeight() * 0.8f, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getHeight() * 0.1f);
        menuStage.addActor(torchImg1);
        menuStage.addActor(torchImg0);
        /*
         * Stessa cosa per lo Stage della creazione di un personaggio.
         */
        Image torchImg2 = new Image(new TextureRegion(loadTexture("img/torcia_90x256.png"), 90, 256));
        // New Image actors are built for createStage because a scene2d actor can belong to only
        // one Stage at a time.
        TextureRegion torchRotaia = new TextureRegion(loadTexture("img/torcia_90x256.png"), 90, 256);
        torchRotaia.flip(true, false);
        Image torchImg3 = new Image(torchRotaia);
        torchImg2.setBounds(Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.8f, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getHeight() * 0.1f);
        torchImg3.setBounds(Gdx.graphics.getWidth() * 0.85f, Gdx.graphics.getHeight() * 0.8f, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getHeight() * 0.1f);
        createStage.addActor(torchImg3);
        createStage.addActor(torchImg2);
    }

    /**
     * Centers the text horizontally on width and moves it down one font line per position; for
     * example, position 2 with a line height of 30 sits 60 px below yBase.
     */
    private Label createLabel(String text, int position, float yBase, float width, Label.LabelStyle style, Stage stage) {
        Label newLabel = new Label(text, style);
        newLabel.setPosition(width / 2f - AdventuroUtils.measureTextWidth(text, glyphLayout, style.font) / 2f, yBase - style.font.getLineHeight() * position);
        stage.addActor(newLabel);
        return newLabel;
    }

    /**
     * Every button is 0.7 of the width and 0.1 of the height, centered horizontally. Each position
     * moves it down by 0.15 of the height from yBase, leaving a 0.05H gap between neighbors.
     */
    private TextButton createButton(String text, int position, float yBase, float width, TextButton.TextButtonStyle style, Stage stage) {
        TextButton button = new TextButton(text, style);
        button.setBounds(Gdx.graphics.getWidth() * 0.15f, yBase - Gdx.graphics.getHeight() * 0.15f * position, Gdx.graphics.getWidth() * 0.7f, Gdx.graphics.getHeight() * 0.1f);
        stage.addActor(button);
        return button;
    }

    /*
     * Sceglie a caso un ritratto dalla directory, in base al sesso del personaggio.
     */
    String randomPortraitPath(Creatura character) {
        // SessoType.M picks the "male" folder and any other value picks "female".
        String path = "img/portraits/" + (character.getSesso() == SessoType.M ? "male" : "female");
        final List<String> fileNames = AdventuroUtils.listFiles(path);
        // The folder listing must be non-empty, because Random.nextInt(0) throws
        // IllegalArgumentException.
        path += "/" + fileNames.get(random.nextInt(fileNames.size()));
        return path;
    }

    /**
     * Enters step 2 with a confirmation dialog shown on createStage, so it receives input only
     * while createStage is the input processor.
     */
    void showConfirmDialog(String faceImgPath, String genre) {
        step = 2;
        Dialog confirmDialog = new GenderDialog(this, Messages.getMessage("MenuScreen.45"), skin, faceImgPath, genre);
        // The dialog returned by styleDialog is the one configured and shown below.
        confirmDialog = styleDialog(confirmDialog);
        confirmDialog.text(Messages.getMessage("MenuScreen.46") + genre + Messages.getMessage("MenuScreen.47"));
        // The dialog receives 1L or 2L as its result object depending on which of the two buttons
        // is pressed.
        confirmDialog.button(Messages.getMessage("MenuScreen.48"), 1L);
        confirmDialog.button(Messages.getMessage("MenuScreen.49"), 2L);
        /*
         * Lo aggiunge allo Stage per poterlo visualizzare.
         */
        confirmDialog.show(createStage);
    }

    /**
     * Stores the hero data, enters step 3 and refills the shared list with class names in
     * ClasseType declaration order.
     */
    void showClassPicker(String name, String surname, SessoType sessoEroe) {
        heroName = name;
        heroSurname = surname;
        heroSex = sessoEroe;
        /*
         * Fase 3: scelta della classe.
         */
        step = 3;
        statusLabel.setText(Messages.getMessage("MenuScreen.50"));

        /*
         * Inserisco la lista delle Classi nella list.
         */
        list.clearItems();
        Array<String> classi = new Array<>();
        for (ClasseType classeType : ClasseType.values()) {
            // List entries are display names; findClasseByName maps a selected entry back to its
            // ClasseType.
            classi.add(AdventuroGame.classNames.get(classeType));
        }
        list.setItems(classi);
        /*
         * Rende visibile il pulsante Back.
         */
        createStage.addActor(backButton);
    }

    /**
     * Enters step 1. The SaveNameListener carries the chosen face image path forward so the next
     * step can use it.
     */
    final void promptName(String faceImgPath) {
        /*
         * Chiede il nome dell'eroe da creare.
         */
        step = 1;
        showTextInput(Messages.getMessage("MenuScreen.45"), Messages.getMessage("MenuScreen.43"), "", createStage, new SaveNameListener(this, faceImgPath));
    }

    /**
     * Linear search over the class-name map. It returns null when no display name matches, and
     * name must be non-null because equals is called on it.
     */
    final ClasseType findClasseByName(String name) {
        for (ClasseType classeType : AdventuroGame.classNames.keySet()) {
            if (name.equals(AdventuroGame.classNames.get(classeType))) {
                return classeType;
            }
        }
        return null;
    }

    /**
     * Resets creation to step 0 and hides the class-card button. It also sets state so render
     * draws menuStage again and gives input back to the multiplexer.
     */
    final void returnToMenu() {
        step = 0;
        backButton.remove();
        state = StatoMenu.MENU;
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    public BaseScreen getLinkedScreen() {
        return linkedScreen;
    }

    public void setLinkedScreen(BaseScreen screen) {
        this.linkedScreen = screen;
    }

    /**
     * Routes all input to createStage alone, so the controller stops receiving events until the
     * multiplexer is restored.
     */
    public void useCreateInput() {
        Gdx.input.setInputProcessor(createStage);
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void hide() {
        // Music is stopped only after show has run at least once and set visible.
        if (visible) {
            context.getUiRenderer().stopMusic(); // stop della musica
        }
    }

    @Override
    public void pause() {
        // nulla da mettere in pausa
    }

    /**
     * The batch content is drawn first and the Stage after batch.end, since a Stage draws with its
     * own batch.
     */
    @Override
    public void render(float delta) {
        /*
         * Imposto il ViewPort di disegno allo Stage e le torce del menÃ¹,
         * e renderizzo la scena...
         */
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // Clears color and depth to black before anything is drawn each frame.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        /*
         * Disegna il batch con il titolo e le versioni del gioco.
         */
        batch.begin();
        titleFont.setColor(titleColor);
        String msg = Messages.getMessage("MenuScreen.52");
        // Gdx.graphics.getWidth() / 2 is integer division, so on a 1025-pixel-wide screen the
        // center is taken as 512 before half the title width is subtracted.
        titleFont.draw(batch, msg, Gdx.graphics.getWidth() / 2 - AdventuroUtils.measureTextWidth(msg, glyphLayout, titleFont) / 2, Gdx.graphics.getHeight() * 0.9f);
        /*
         * Versione in grigio, in basso a sinistra.
         */
        Color color = new Color(fonts[3].getColor());
        fonts[3].setColor(Color.GRAY);
        // Uses the cap height as y so the text sits flush with the bottom edge.
        fonts[3].draw(batch, Messages.getMessage("MenuScreen.53") + GameApi2.VERSION_NAME + Messages.getMessage("MenuScreen.0"), 0, fonts[3].getCapHeight());
        fonts[3].setColor(color);

        /*
         * Le torce del menÃ¹.
         */
        torchEffects[0].draw(batch, delta);
        // draw with delta both advances and renders each effect, so the flames animate only while
        // this screen renders.
        torchEffects[1].draw(batch, delta);
        batch.end();

        /*
         * Ora lo Stage corrente...
         */
        if (state == StatoMenu.MENU) {
            // Only the Stage matching state is acted and drawn; the other stays frozen.
            menuStage.act(delta);
            menuStage.draw();
        }
        else {
            createStage.act(delta);
            createStage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    /**
     * Sets up input, music and the Continue button each time the screen becomes current.
     */
    @Override
    public void show() {
        /*
         * Imposta l'input processor.
         */
        Gdx.input.setInputProcessor(inputMultiplexer);
        // visible is read before the next line sets it, so the music call depends on its value
        // from earlier calls.
        if (visible) {
            /*
             * Avvia la musica del menÃ¹.
             */
            context.getUiRenderer().playMusic("audio/music/intro.mp3");
        }
        visible = true;
        /*
         * Disabilita il pulsante "Continue" se non ci sono
         * ancora dei giochi salvati.
         */
        continueButton.setChecked(game.getSession() == null);
        // With no session the button is shown checked (the pressed image), cannot be touched and
        // gets a dark gray label; with a session it is touchable and white.
        continueButton.setTouchable(game.getSession() != null ? Touchable.enabled : Touchable.disabled);
        continueButton.getStyle().fontColor = (game.getSession() == null ? Color.DARK_GRAY : Color.WHITE);
    }
}
