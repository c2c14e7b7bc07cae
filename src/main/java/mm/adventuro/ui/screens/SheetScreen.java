package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.Stage;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.SessoType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

/**
 * The scene used to visualise game's character sheet.
 */
public class SheetScreen extends BaseScreen implements Screen {
    /**
     * Texture for sheet border.
     */
    private TextureRegion border;

    /**
     * Sprite batch used for immediate rendering;
     */
    private SpriteBatch spriteBatch;

    /**
     * Image to use as character portrait.
     */
    private TextureRegion portrait;

    /**
     * The character's name.
     */
    private String name = null;

    /**
     * The character's statistics text.
     */
    private String statsText = null;

    /**
     * The character's class (needed to build title color)
     */
    private ClasseType classType;

    /**
     * The character's ongoing combat text.
     */
    private String combatText = null;

    /**
     * Rendering model batch.
     */
    private ModelBatch modelBatch;

    /**
     * Asset manager for loading the required models when needed.
     */
    private AssetManager assets;

    /**
     * Character model instances.
     */
    private ModelInstance[] modelInstances;

    /**
     * Stage used for input.
     */
    private Stage stage;

    /**
     * Input multiplexer used to handle shared input events.
     */
    private InputMultiplexer inputMultiplexer;

    /**
     * Lights environment.
     */
    private Environment environment;

    /**
     * Perspective camera used for positioning objects.
     */
    private PerspectiveCamera camera;

    /**
     * X position to use for title.
     */
    private float titleX;

    /**
     * Screen to jump to on "back" command.
     */
    private BaseScreen backScreen;

    /**
     * Initialises the input processors, the lights environment and the camera.
     *
     * @param screenController Screen controller instance to use.
     * @param fonts Font(s) to use for rendering of texts.
     *              Should contain at least two fonts: one regular, for status, and one large, for title.
     * @param gameApi Game API instance.
     */
    public SheetScreen(ScreenController screenController, BitmapFont[] fonts, GameApi gameApi) {
        super(screenController, fonts, gameApi);

        this.border = new TextureRegion(super.loadTexture("img/sheet border.png"));
        this.spriteBatch = new SpriteBatch();
        this.modelBatch = new ModelBatch();
        this.assets = new AssetManager();

        this.stage = new Stage();
        this.inputMultiplexer = new InputMultiplexer();
        // The stage is added first, so it gets each input event before the screen controller and
        // can consume it.
        this.inputMultiplexer.addProcessor(this.stage);
        // The cast requires the screen controller to also be an InputProcessor, or construction
        // fails with a ClassCastException.
        this.inputMultiplexer.addProcessor((InputProcessor) screenController);

        // Environment and camera
        this.environment = new Environment();
        // A strong ambient term keeps the unlit side of the rotating model readable. The
        // directional light adds the shading.
        this.environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
        this.environment.add(new DirectionalLight().set(Color.WHITE, -1f, -0.8f, -0.2f));

        // The projection uses the full window's aspect ratio, even though the models are later
        // drawn into smaller viewports.
        this.camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        this.camera.position.set(0, 3f, -3f);
        this.camera.lookAt(0, 0, 0);
        this.camera.near = 1f;
        this.camera.far = 100f;
        this.camera.update();
    }

    /**
     * Loads the correct portrait for the character.
     *
     * @param c Character to get portrait for.
     * @return Portrait.
     */
    private Texture loadPortrait(Creatura c) {
        // Creatures with no portrait file get the shared placeholder image.
        if (c.getPortraitFileName() == null) {
            return super.loadTexture("img/tmp_mob_portrait.png");
        }
        else {
            return super.loadTexture(c.getPortraitFileName());
        }
    }

    /**
     * Loads the model files for the to-be-displayed character(s) and initialises the
     * associated instances.
     *
     * @param modelPaths File paths for model files representing the character(s) to display.
     * @param manager Asset manager to use, or null for using the default.
     */
    private void loadModels(String[] modelPaths, AssetManager manager) {
        // Setting title
        this.titleX = Gdx.graphics.getWidth() / 2 - AdventuroUtils.measureTextWidth(this.name, this.glyphLayout, this.fonts[1]) / 2f;

        // Slots follow the order of modelPaths. Render only ever draws slots 0 and 1.
        this.modelInstances = new ModelInstance[modelPaths.length];
        // This must run before manager0.get below, which throws for assets that are not loaded
        // yet.
        preloadModels(modelPaths, manager);
        AssetManager manager0 = manager != null ? manager: assets;

        int i = 0;
        for (String modelPath: modelPaths) {
            // The prefix rule must match the one in preloadModels, or the lookup asks for a key
            // that was never loaded.
            modelPath = modelPath.toLowerCase().startsWith("models/") ? modelPath : "models/" + modelPath;
            Model model = manager0.get(modelPath, Model.class);
            // The class colour is set on the loaded Model's materials before the instance is
            // built, so the instance picks up the tint.
            for (Material mat: model.materials) {
                mat.set(ColorAttribute.createDiffuse(AdventuroUtils.colorForClass(this.classType)));
            }
            ModelInstance modelInstance = new ModelInstance(model);
            BoundingBox bb = new BoundingBox();
            modelInstance.calculateBoundingBox(bb);
            // The smaller of width and height is scaled to 1.2 units. A 2 x 4 box gives a factor
            // of 0.6, so it ends up 1.2 x 2.4.
            float maxSize = Math.min(bb.getWidth(), bb.getHeight());
            modelInstance.transform.scl(1.2f / maxSize);

            modelInstance.calculateTransforms();

            this.modelInstances[i] = modelInstance;
            i++;
        }
    }

    /**
     * Preloads the character asset file(s).
     *
     * @param modelPaths Path(s) to the file(s) to load.
     * @param manager Asset manager to use, or null for default one.
     */
    private void preloadModels(String[] modelPaths, AssetManager manager) {
        // The null fallback must match the one in loadModels so that both use the same manager.
        AssetManager manager0 = manager != null ? manager: this.assets;
        for (String file: modelPaths) {
            file = file.toLowerCase().startsWith("models/") ? file : "models/" + file;
            // Only assets not yet loaded are queued, so showing the same model again adds no load
            // request.
            if (!manager0.isLoaded(file)) {
                manager0.load(file, Model.class);
            }
        }

        // This blocks until everything queued is loaded, so the first show of a model stalls the
        // calling thread.
        manager0.finishLoading();
    }

    public BaseScreen getBackScreen() {
        return backScreen;
    }

    /**
     * Takes a creature and builds the rendering text for it.
     *
     * @param c Character to retrieve the text for.
     * @param manager Asset manager to use for any required asset.
     */
    public void showCreatura(Creatura c, AssetManager manager) {
        // Every field is overwritten here so nothing from a previously shown creature or class
        // survives.
        this.classType = c.getClasse();
        this.combatText = null;
        this.name = c.getNome();

        // Combat text is built only while the creature has combat info. Otherwise it stays null
        // and render skips it.
        InfoCreaturaCombat infoCombat = game.getCombatInfo(c);
        if (infoCombat != null) {
            StatoCreaturaType type = infoCombat == null ? null : game.getCreatureState(infoCombat.getCreatura());
            this.combatText = Messages.getMessage("SheetScreen.1") + (type == null ? Messages.getMessage("SheetScreen.2") : AdventuroGame.creatureStateNames.get(type));
            // While attacking, the params are expected to be the target Creatura, whose name is
            // appended.
            if (type == StatoCreaturaType.ATTACCO && infoCombat != null && infoCombat.getParams() != null) {
                this.combatText += Messages.getMessage("SheetScreen.3") + ((Creatura)(infoCombat.getParams())).getNome();
            }
            // The remaining rounds are end minus current, so end 7 at round 5 gives 2. Exactly 1
            // selects the singular message.
            int remainingRounds = infoCombat.getEndRound() - game.getCombatRound();
            String label = Messages.getMessage("SheetScreen.4");
            // A recovering creature uses a different label for the same countdown.
            if (type == StatoCreaturaType.RECUPERO) {
                label = Messages.getMessage("SheetScreen.5");
            }
            this.combatText += Messages.getMessage("SheetScreen.6") + (infoCombat != null && infoCombat.getMossa() != null ? infoCombat.getMossa().getNome() + " " + label +
                    Messages.getMessage("SheetScreen.9") + remainingRounds + Messages.getMessage("SheetScreen.10") + (remainingRounds == 1 ? Messages.getMessage("SheetScreen.0") : Messages.getMessage("SheetScreen.12")) : Messages.getMessage("SheetScreen.7"));

            // Formatting the combat text
            this.combatText = AdventuroUtils.wrapText(this.combatText, Gdx.graphics.getWidth() * 0.9f, '\n', this.glyphLayout, this.fonts[0]);
        }

        this.statsText = (c.getClasse() == null ? Messages.getMessage("SheetScreen.13") : AdventuroGame.classNames.get(c.getClasse())) + " " + c.getLivello() + " (" + c.getPx() + Messages.getMessage("SheetScreen.16");
        this.statsText += Messages.getMessage("SheetScreen.17") + c.getStats().getMuscoli() + Messages.getMessage("SheetScreen.18") + c.getStats().getEquilibrio() + Messages.getMessage("SheetScreen.19") + c.getStats().getRobustezza() + Messages.getMessage("SheetScreen.20") + c.getStats().getIntelletto();
        this.statsText += Messages.getMessage("SheetScreen.21") + c.getPf() + " / " + c.getPfMax();
        // A positive second sbilanciamento value replaces the stamina and concentration lines. All
        // of these values are truncated to int.
        if (c.getStats().getSbilanciamento()[1] > 0) {
            this.statsText += Messages.getMessage("SheetScreen.23") + (int)c.getStats().getSbilanciamento()[1];
        } else {
            this.statsText += Messages.getMessage("SheetScreen.24") + (int)c.getStats().getStamina()[1] + " / " + (int)c.getStats().getStamina()[0];
            this.statsText += Messages.getMessage("SheetScreen.26") + (int)c.getStats().getConcentrazione()[1] + " / " + (int)c.getStats().getConcentrazione()[0];
        }

        int baseDamage;
        int damage;
        if (c.getArma() != null) {
            // When an off-hand is present, the main weapon line shows dual-wield damage instead of
            // main-hand damage.
            baseDamage = c.getOffHand() == null ? game.getKills(c) : game.getExperience(c);
            damage = baseDamage;
            this.statsText += "\n" + c.getArma().getNome() + " (" + (int)game.getRangeBonus(c.getArma().getPortata()) + "\'): " + damage + " " + Messages.getMessage("SheetScreen.DMG") + ", " + AdventuroUtils.percentString(c.getArma().getCritico()) + Messages.getMessage("SheetScreen.32");
        }

        // OffHand
        if (c.getOffHand() != null) {
            baseDamage = game.getHealth(c);
            // The getter already gives a barbarian's melee off-hand its 1.5 times bonus.
            damage = baseDamage;

            this.statsText += "\n" + c.getOffHand().getNome() + " (" + (int)game.getRangeBonus(c.getOffHand().getPortata()) + "\'): " + damage + " " + Messages.getMessage("SheetScreen.DMG");
        }

        // Armor if available
        if (c.getArmatura() != null) {
            this.statsText += Messages.getMessage("SheetScreen.36") + c.getArmatura().getNome();
            this.statsText += Messages.getMessage("SheetScreen.37") + AdventuroUtils.percentString(game.getMovePoints(c));
            // This shows the complement of the armour factor, so a factor of 0.75 is displayed
            // from 0.25.
            this.statsText += Messages.getMessage("SheetScreen.38") + AdventuroUtils.percentString(1 - game.getMoveCost(c));
        }

        // Class details if available
        if (c.getClasse() != null) {
            this.statsText += Messages.getMessage("SheetScreen.39") + AdventuroUtils.classNameFor(c.getClasse());
        }

        // Formatting the stats text
        this.statsText = AdventuroUtils.wrapText(this.statsText, Gdx.graphics.getWidth() * 0.9f, '\n', this.glyphLayout, this.fonts[0]);

        // A creature shows a single model. Without a class it uses its own model file, or the
        // goblin model if it has none.
        String[] modelPath = new String[1];
        if (c.getClasse() != null) {
            modelPath[0] = AdventuroUtils.modelPath(c.getClasse(), c.getSesso());
        } else {
            modelPath[0] = c.getModelFileName() != null ? c.getModelFileName() : "models/goblin/goblin.g3db";
        }

        // Preparing the portrait
        this.portrait = new TextureRegion(loadPortrait(c));

        // Preparing the model
        loadModels(modelPath, manager);
    }

    /**
     * Sets the content for displaying a certain class, which doesn't have any stats.
     *
     * @param classType Class type to display.
     */
    public void showClasse(ClasseType classType) {
        this.classType = classType;
        this.combatText = null;
        this.statsText = null;
        this.portrait = null;

        this.name = AdventuroGame.classNames.get(classType);
        setClasseDescription(classType);

        // Male goes in slot 0 (left viewport) and female in slot 1 (right). A null manager means
        // the screen's own assets are used.
        loadModels(new String[] {AdventuroUtils.modelPath(classType, SessoType.M), AdventuroUtils.modelPath(classType, SessoType.F)}, null);
    }

    public void setBackScreen(BaseScreen backScreen) {
        this.backScreen = backScreen;
    }

    /**
     * Loads the description text for the chosen character class.
     *
     * @param classType Character class.
     */
    public void setClasseDescription(ClasseType classType) {
        // The text is wrapped to 90% of the window width, matching the 5% left margin used when
        // drawing.
        this.statsText = AdventuroUtils.wrapText(AdventuroGame.classDescriptions.get(classType), Gdx.graphics.getWidth() * 0.9f, '\n', this.glyphLayout, this.fonts[0]);
    }

    @Override
    public void dispose() {
        super.dispose();

        this.modelBatch.dispose();
        this.spriteBatch.dispose();
        this.stage.dispose();
        this.assets.dispose();

        // After dispose the screen cannot be reused. showClasse, or a show with a null manager,
        // would hit the nulled field.
        this.assets = null;
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        // Setting the entire view
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Gdx.gl.glClearColor(0,0,0, 1);
        // Depth is cleared as well, so the model viewports start from an empty depth buffer every
        // frame.
        Gdx.gl.glClear(GL30.GL_COLOR_BUFFER_BIT | GL30.GL_DEPTH_BUFFER_BIT);

        // Border size
        float borderSize = Gdx.graphics.getWidth() * 0.2f;

        this.spriteBatch.begin();
        // One border image is drawn in each corner, rotated 0, 90, 180 and 90 degrees about its
        // placed origin. A 1000 px wide window gives 200 px corners.
        this.spriteBatch.draw(this.border, 0, 0, 0, 0, borderSize, borderSize, 1, 1, 0, false);
        this.spriteBatch.draw(this.border, borderSize, Gdx.graphics.getHeight() - borderSize, 0, 0, borderSize, borderSize, 1, 1, 90, true);
        this.spriteBatch.draw(this.border, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), 0, 0, borderSize, borderSize, 1, 1, 180, false);
        this.spriteBatch.draw(this.border, Gdx.graphics.getWidth(), 0, 0, 0, borderSize, borderSize, 1, 1, 90, false);

        // The portrait is a square 25% of the width wide, starting at 37.5%, so it is centred
        // horizontally. showClasse sets it to null.
        if (this.portrait != null) {
            // The top-center portrait, square shaped
            this.spriteBatch.draw(portrait, Gdx.graphics.getWidth() * 0.375f, Gdx.graphics.getHeight() * 0.8f, Gdx.graphics.getWidth() * 0.25f, Gdx.graphics.getWidth() * 0.25f);
        }

        // Drawing the title
        Color color = new Color(this.fonts[1].getColor());
        // The large font's colour is saved and restored so the class tint does not carry over to
        // other text drawn with it.
        fonts[1].setColor(AdventuroUtils.colorForClass(this.classType));
        // The y is the top of the window because the font draws text downward from that y.
        fonts[1].draw(this.spriteBatch, this.name, this.titleX, Gdx.graphics.getHeight() * 1f);
        fonts[1].setColor(color);

        if (this.statsText != null) {
            this.fonts[0].draw(this.spriteBatch, this.statsText, Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.7f);
        }

        if (this.combatText != null) {
            this.fonts[0].draw(this.spriteBatch, this.combatText, Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.25f);
        }

        // The sprite batch is ended before the model batch starts, so the two are never active at
        // once.
        this.spriteBatch.end();

        // Rendering the model instance viewports
        if (this.modelInstances != null) {
            float x0 = Gdx.graphics.getWidth() * 0f;
            float y0 = Gdx.graphics.getHeight() * 0.7f;
            float width = Gdx.graphics.getWidth() * 0.35f;
            float height = Gdx.graphics.getHeight() * 0.25f;
            // On an 1000 x 800 window this gives 0..350 wide by 560..760 high. The right viewport
            // covers 650..1000 at the same height.
            Gdx.gl.glViewport((int)x0, (int)y0, (int)width, (int)height);

            this.modelBatch.begin(camera);
            if (this.modelInstances.length > 0) {
                this.modelBatch.render(this.modelInstances[0], this.environment);
                // The rotation is 1 degree per rendered frame, not scaled by delta. The second
                // model turns the opposite way.
                this.modelInstances[0].transform.rotate(Vector3.Y, -1f);
            }
            this.modelBatch.end();

            x0 = Gdx.graphics.getWidth() * 0.65f;
            Gdx.gl.glViewport((int)x0, (int)y0, (int)width, (int)height);
            this.modelBatch.begin(camera);
            if (this.modelInstances.length > 1) {
                this.modelBatch.render(this.modelInstances[1], this.environment);
                this.modelInstances[1].transform.rotate(Vector3.Y, 1f);
            }
            this.modelBatch.end();
        }
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputMultiplexer);
    }
}
