/*
 * Runs the 3D battle view on top of the game API. startCombat builds the scene from
 * game.getCombat(): terrain, optional torches, creature and obstacle models, party panels and
 * buttons. refreshCombatState then fetches the latest CombatResult, reorders its actions and
 * replays them through playNextAction. render draws models, particles, overlays and the stage each
 * frame, advances queued effects and messages, and asks for the next action once both are drained;
 * when the list is exhausted, beginTurn hands input to the active creature. The player picks a
 * phase in selectPhase, a target in selectCreature or onTileTouched, and a move in handleMove,
 * which calls game.performMove and restarts the cycle.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.environment.DirectionalLight;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffect;
import com.badlogic.gdx.graphics.g3d.particles.ParticleEffectLoader;
import com.badlogic.gdx.graphics.g3d.particles.ParticleSystem;
import com.badlogic.gdx.graphics.g3d.particles.batches.BillboardParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.ModelInstanceParticleBatch;
import com.badlogic.gdx.graphics.g3d.particles.batches.PointSpriteParticleBatch;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.results.CombatResult;
import mm.adventuro.api.combat.Combat;
import mm.adventuro.api.combat.InfoCreaturaCombat;
import mm.adventuro.api.combat.InfoCuraFatta;
import mm.adventuro.api.combat.InfoDannoCausato;
import mm.adventuro.api.combat.InfoRecuperoCausato;
import mm.adventuro.api.combat.Ostacolo;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.LuceCombatType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.enums.StatoCreaturaType;
import mm.adventuro.enums.UsoMossaEsitoType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.ui.camera.CreatureGroup;
import mm.adventuro.ui.camera.CreaturaActor;
import mm.adventuro.ui.camera.ModelLabel;
import mm.adventuro.ui.camera.ModelTextInfo;
import mm.adventuro.ui.camera.MoveBar;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.ui.audio.AudioManager;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.CombatMoveType;
import mm.adventuro.ui.enums.ScreenType;
import mm.adventuro.ui.enums.TerrainType;
import mm.adventuro.ui.views.GameContext;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.ui.views.UiComponent;
import mm.adventuro.utils.AdventuroUtils;

public class Combat3dScreen
extends BaseScreen
implements Screen, GameContext {

	/**
	 * Creature chosen in selectCreature. handleMove sends it as the target of attacks and of
	 * spells that pass isMoveAvailable, and refuses those moves while it is null. clearTarget
	 * resets it together with its markers.
	 */
	private Creatura targetCreature;
	/**
	 * Panel for targetCreature at the left of the screen. clearTarget takes it off the stage, and
	 * selectCreature disposes it and builds a new one on each call.
	 */
	private CreaturaActor targetPanel;
	/**
	 * Cone at the tapped movement destination. It is green when game.canMoveTo accepts the point
	 * and red otherwise, and clearTargetCone drops it from the scene.
	 */
	private ModelInstance targetCone;
	/**
	 * Target list parked by saveCurrentTargets once its arrows are gone. isTargeted falls back to
	 * it while currentTargets is null, and handleMove resets it.
	 */
	private List<Creatura> savedTargets;
	private Animation effectAnimation;
	/**
	 * Targets returned by game.findTargets in selectTargets. Each one keeps a red arrow until
	 * saveCurrentTargets moves the list to savedTargets.
	 */
	private List<Creatura> currentTargets;
	private Button retreatButton;
	private Combat combat;
	/**
	 * World-space side of the square terrain. Combat coordinates run from 0 to combat().getLato(),
	 * and toMapUnits, toMapCoordinates, toMapPosition and fromMapUnits convert between the two
	 * with this value.
	 */
	private int mapSize;
	/**
	 * Everything modelBatch draws. Creature instances carry their Creatura in userData, which is
	 * how findInstance, drawCreatureOverlays and the effects find them. Markers, footprints,
	 * weapons and projectiles are added here and removed by identity.
	 */
	private Array<ModelInstance> sceneInstances = new Array<ModelInstance>();
	private Vector3 tempVector = new Vector3();
	private Quaternion tempQuaternion = new Quaternion();
	/**
	 * Keyed by creature id. It holds half the name width when names are shown, or the full width
	 * of "12" when they are not. The value sizes the health bar (twice this wide) and centres the
	 * name, and it is cleared when the name setting changes or a combat starts.
	 */
	private Map<String, Float> nameWidths = new HashMap<String, Float>();
	/**
	 * One range ring per creature. createRangeMarker removes the existing ring before adding, so a
	 * creature never has two. render spins the rings and labels the coloured ones.
	 */
	private Map<Creatura, ModelInstance> rangeMarkers = new HashMap<Creatura, ModelInstance>();
	/**
	 * Grey danger spheres shown around the other creatures during the movement phase, one per
	 * creature.
	 */
	private Map<Creatura, ModelInstance> dangerMarkers = new HashMap<Creatura, ModelInstance>();
	/**
	 * Bobbing arrows above creatures. They are green for the active creature, red for targets,
	 * purple for spell targets and yellow for creatures named in a log message.
	 */
	private Map<Creatura, ModelInstance> arrowMarkers = new HashMap<Creatura, ModelInstance>();
	private Set<Creatura> visibleCreatures = new HashSet<Creatura>();
	/**
	 * World point last tapped. handleMove needs it in the movement phase, and clearTarget resets
	 * it.
	 */
	private Vector3 moveTarget = null;
	/**
	 * One MoveBar per group of moves for the current phase. Only the bar at movePageIndex is on
	 * the stage.
	 */
	List<MoveBar> movePages = new ArrayList<MoveBar>();
	/**
	 * Moves per phase for the creature whose turn it is, already filtered by cooldown and sorted
	 * by level. beginTurn clears the cache when the active creature changes.
	 */
	Map<CombatMoveType, List<Mossa>> mossaCache = new HashMap<CombatMoveType, List<Mossa>>();
	/**
	 * Models built in code and shared by many instances: footprints, walls and puddles. Instances
	 * using them are removed without disposing the model, and disposeCachedModels frees the models
	 * at the next startCombat and in dispose.
	 */
	private Map<String, Model> cachedModels = new HashMap<String, Model>();
	/**
	 * The camera sits 100 units above and 100 units behind, on negative z, the point it looks at;
	 * see moveCamera.
	 */
	private final Vector3 cameraOffset = new Vector3(0, 100, -100);
	private List<CreaturaActor> creaturePanels = new ArrayList<CreaturaActor>();
	private List<Button> potionButtons = new ArrayList<Button>();
	/**
	 * Running visual effects. render advances each one by a frame and keeps those not finished,
	 * and the next action is replayed only when this list is empty.
	 */
	private List<UiComponent> effects = new ArrayList<UiComponent>();
	/**
	 * Damage, healing and recovery numbers rising above creatures; render draws them and ages
	 * them.
	 */
	private List<ModelTextInfo> floatingTexts = new ArrayList<ModelTextInfo>();
	/**
	 * Queued log lines. render shows only the first line and drops it when its 1.5 second time
	 * runs out, clearing the arrows of the creatures it names.
	 */
	List<CreatureGroup> messages = new ArrayList<CreatureGroup>();
	Vector3 cameraTarget = new Vector3(0, 0, 0);
	private boolean combatFinished = false;
	private final float walkSpeed = 20f;
	private final float projectileSpeed = 50f;
	private final float textDuration = 2f;
	/**
	 * Most recent floating text per creature. It is used to delay a new text so it does not
	 * overlap one that has barely started to rise.
	 */
	private Map<Creatura, ModelTextInfo> lastFloatingText = new HashMap<Creatura, ModelTextInfo>();
	/**
	 * Vertical offset of the bobbing arrows, kept between bobMin and bobLimit. bobDirection flips
	 * at each bound.
	 */
	private float bobOffset = 0f;
	private short bobDirection = 1;
	private final float bobMin = 0f;
	private float bobLimit = 0f;
	private float bobSpeed = 0f;
	private final String rockModelPath = "models/roccia/Rock.g3db";
	/**
	 * Creatures whose model has already been tipped over, so refreshCombatState rotates a dead
	 * creature only once.
	 */
	Set<Creatura> deadCreatures = new HashSet<Creatura>();
	private List<UiComponent> remainingEffects = new ArrayList<UiComponent>();
	private List<Button> swapButtons = new ArrayList<Button>();
	/**
	 * Cached Pf/PfMax per creature. The overlays read this cache, and updateHealth refreshes it
	 * when a hit lands, so a health bar drops when the effect reaches its target rather than when
	 * the result arrives.
	 */
	private Map<Creatura, Float> healthRatios = new HashMap<Creatura, Float>();
	/**
	 * Mirrors the auto round button. render drops an expired message only while this is true, and
	 * playNextAction waits for an empty message queue, so with it false the replay stays on the
	 * current message.
	 */
	boolean autoRound = true;
	private int movePageIndex = 0;
	/**
	 * Model bounds per creature, taken in startCombat. Their heights place labels, the sword and
	 * the shield, and a creature missing here falls back to the unit scale.
	 */
	private Map<Creatura, BoundingBox> boundingBoxes = new HashMap<Creatura, BoundingBox>();
	/**
	 * Counts down while a Placement effect runs. A step sound plays whenever it drops below zero,
	 * and the timer is then reset to stepInterval.
	 */
	private float stepTimer = 0f;
	private final float stepInterval = 0.5f;
	/**
	 * Seeded from the clock. It picks the battle track and the quarter turns of the obstacles.
	 */
	private Random random = new Random(System.currentTimeMillis());
	private final String[] battleMusic = new String[] {
			"audio/music/battle1.mp3",
			"audio/music/battle2.mp3",
			"audio/music/battle3.mp3",
			"audio/music/battle4.mp3"
	};
	private boolean showNames = true;
	private Map<Creatura, List<ModelInstance>> footprintInstances = new HashMap<Creatura, List<ModelInstance>>();
	/**
	 * Set by beginTurn when the combat ends, together with endTitle and endMessage. render shows
	 * the dialog once no replay or turn is in progress.
	 */
	private boolean pendingEndMessage = false;
	private String endTitle = null;
	private String endMessage = null;
	private List<ParticleEffect> activeParticles = new ArrayList<ParticleEffect>();
	private Color clearColor = Color.BLACK;
	/**
	 * Reused to place flat text on the map plane. render multiplies the camera's combined matrix
	 * by it into tmpMatrix for distanceBatch.
	 */
	private Matrix4 mapTransform = new Matrix4();
	private Matrix4 tmpMatrix = new Matrix4();
	/**
	 * Arrow from the active creature to a point, with its distance text; only one exists at a
	 * time.
	 */
	private ModelLabel distanceLabel = null;
	private AssetManager assets;
	private PerspectiveCamera camera;
	mm.adventuro.ui.camera.CameraController cameraController;
	private Texture terrainTexture;

	// Textures
	private Texture moveIcon;
	private Texture defenseIcon;
	private Texture waitIcon;
	private Texture unbalancedIcon;
	private Texture eyeIcon;
	private Texture attackIcon;
	private Texture recoverIcon;
	private Texture timeIcon;
	private Texture arrowNextIcon;
	private Texture nextButtonTexture;
	private Texture nextButtonPushedTexture;
	private Texture nextButtonSelectedTexture;
	private Texture partyTexture;
	private Texture partyPushedTexture;
	private Texture waitButtonTexture;
	private Texture waitButtonPushedTexture;
	private Texture waitButtonSelectedTexture;
	private Texture[][] moveButtonTextures;
	private Texture[][] defenseButtonTextures;
	private Texture[][] attackButtonTextures;
	private Texture[][] spellButtonTextures;
	private Texture[][] waitButtonTextures;

	// Effect animations
	private TextureRegion[] explosionFrames;
	private TextureRegion[] lightningFrames;
	private TextureRegion[] earthFrames;
	private TextureRegion[] poisonFrames;
	private TextureRegion[] bloodFrames;

	// Main buttons
	private Button attackButton;
	private Button spellButton;
	private Button defenseButton;
	private Button moveButton;
	private Button waitButton;
	private Button partyButton;
	Button nextRoundButton;
	Button autoRoundButton;
	private Button prevPageButton;
	private Button nextPageButton;

	// HUD
	private mm.adventuro.ui.camera.StatBar hpBar;
	private mm.adventuro.ui.camera.StatBar concentrationBar;

	// UI
	Stage stage;
	private SpriteBatch batch;
	private SpriteBatch distanceBatch;
	private ShapeRenderer shapeRenderer;

	// 3D engine
	private ModelBatch modelBatch;
	private ModelBuilder modelBuilder;
	private Environment environment;

	/**
	 * Both batches are registered with the particle system in the constructor; the point sprite
	 * and billboard batches follow the camera.
	 */
	private PointSpriteParticleBatch pointBatch;
	private ParticleSystem particleSystem;

	private InputMultiplexer inputMultiplexer;

	/**
	 * World point of the running sprite sheet animation; null means no animation is playing.
	 */
	private Vector3 animationPosition = null;
	/**
	 * Model of the creature waiting for a command. It is null while a round result is being
	 * replayed, and render uses that to decide when to play the next action or ask for a new
	 * status.
	 */
	ModelInstance currentInstance;
	/**
	 * Command chosen with selectPhase, or null when none is chosen; handleMove branches on it.
	 */
	CombatMoveType currentPhase = null;
	private BitmapFont font;
	private final float unitScaleFactor = 1.5f;
	/**
	 * Result being replayed. null means there is none, which render takes as the signal to fetch a
	 * new status.
	 */
	private CombatResult roundInfo = null;
	/**
	 * Stops a bad status from opening a new dialog on every frame while render keeps polling.
	 */
	private boolean statusErrorShown = false;
	/**
	 * Index of the action played last. refreshCombatState sets it to -1 so that the first
	 * increment plays action 0.
	 */
	private int actionIndex = 0;
	/**
	 * Pixels per frame by which floating text rises and its alpha grows.
	 */
	private float textRiseSpeed = 1.2f;
	private float animationTime = 0f;

	/**
	 * Constructs the 3D combat screen.
	 *
	 * <p>Sets up the camera, lighting, particle system, sprite batches,
	 * textures and command buttons.</p>
	 *
	 * @param screenController the parent screen controller
	 * @param fonts            the array of bitmap fonts for various UI text sizes
	 * @param font             the font passed to the creature panels
	 * @param game             the game API instance
	 */
	public Combat3dScreen(ScreenController screenController, BitmapFont[] fonts, BitmapFont font, GameApi game) {
		super(screenController, fonts, game);

		this.font = font;
		// Owns the models and particle effects. Loads are queued here and in startCombat, and
		// startCombat's finishLoading completes them.
		assets = new AssetManager();

		stage = new Stage();
		batch = new SpriteBatch();
		distanceBatch = new SpriteBatch();
		// These speeds scale with screen height. At 1000 pixels, text rises 2 per frame, and
		// arrows bob at 10 per second up to a height of 2.5.
		textRiseSpeed = Gdx.graphics.getHeight() * 0.002f;
		bobSpeed = Gdx.graphics.getHeight() * 0.01f;
		bobLimit = Gdx.graphics.getHeight() * 0.0025f;

		shapeRenderer = new ShapeRenderer();
		// Auto shape type lets drawCreatureOverlays call begin() without a shape type and switch
		// to filled shapes afterwards.
		shapeRenderer.setAutoShapeType(true);

		modelBatch = new ModelBatch();

		modelBuilder = new ModelBuilder();

		environment = new Environment();
		environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
		// Default lighting; startCombat replaces the environment to match the combat's light
		// setting.
		environment.add(new DirectionalLight().set(Color.WHITE, -1f, -0.8f, -0.2f));

		// Camera
		camera = new PerspectiveCamera(67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// The perspective camera has a 67° field of view and draws from 1 to 1000 units away.
		camera.near = 1f;
		camera.far = 1000f;
		camera.update();

		// Batches
		ModelInstanceParticleBatch mipb = new ModelInstanceParticleBatch();
		BillboardParticleBatch bpb = new BillboardParticleBatch();
		bpb.setCamera(camera);
		pointBatch = new PointSpriteParticleBatch();
		pointBatch.setCamera(camera);

		// ParticleSystem.get() returns a shared system, so its batches are cleared and replaced
		// with these three. The load parameter hands the same batches to every effect loaded
		// below.
		particleSystem = ParticleSystem.get();
		particleSystem.getBatches().clear();
		particleSystem.add(pointBatch);
		particleSystem.add(mipb);
		particleSystem.add(bpb);
		final ParticleEffectLoader.ParticleEffectLoadParameter loadParam = new ParticleEffectLoader.ParticleEffectLoadParameter(
		particleSystem.getBatches());
		final ParticleEffectLoader loader = new ParticleEffectLoader(new InternalFileHandleResolver());
		assets.setLoader(ParticleEffect.class, loader);
		// Effects are queued under particles/<name>. playParticleEffect fetches them by that path
		// after startCombat's finishLoading has run.
		for (final String a : new String[] {
			"meteor",
			"esplosione",
			"ice",
			"earth",
			"air",
			"air explosion",
			"earth explosion",
			"water explosion",
			"sangue",
			"sangue verde",
			"blood",
			"blood explosion",
			"fiamma"
		}) {
			assets.load("particles/" + a, ParticleEffect.class, loadParam);
		}
		// Input reaches the stage first, then the gesture detector feeding the camera controller,
		// then the screen controller. A processor that handles an event keeps it from the later
		// ones.
		inputMultiplexer = new InputMultiplexer();
		cameraController = new mm.adventuro.ui.camera.CameraController(camera, game, this);
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor(new GestureDetector(cameraController));
		inputMultiplexer.addProcessor((InputProcessor) screenController);
		// Tutorial topics are requested through uiState throughout this class.
		uiState = new TutorialManager(screenController, stage, this);

		attackIcon = loadTexture("img/stato_attacco.png");
		recoverIcon = loadTexture("img/stato_recupero.png");
		defenseIcon = loadTexture("img/stato_difesa.png");
		moveIcon = loadTexture("img/stato_movimento.png");
		waitIcon = loadTexture("img/stato_attesa.png");
		unbalancedIcon = loadTexture("img/stato_sbilanciato.png");
		eyeIcon = loadTexture("img/occhio.png");
		timeIcon = loadTexture("img/tempo_icon.png");
		arrowNextIcon = loadTexture("img/arrow next.png");
		nextButtonTexture = loadTexture("img/cmd next.png");
		nextButtonPushedTexture = loadTexture("img/cmd next pushed.png");
		nextButtonSelectedTexture = loadTexture("img/cmd next selected.png");
		partyTexture = loadTexture("img/cmd_party.png");
		partyPushedTexture = loadTexture("img/cmd_party_pushed.png");
		waitButtonTexture = loadTexture("img/cmd attendi.png");
		waitButtonPushedTexture = loadTexture("img/cmd attendi pushed.png");
		waitButtonSelectedTexture = loadTexture("img/cmd attendi selected.png");

		// Mossa textures
		moveButtonTextures = new Texture[3][2];
		// Indexed as [row][0 normal, 1 pushed], and MoveBar receives the whole table. The wait
		// table repeats one image pair in all three rows.
		moveButtonTextures[0][0] = loadTexture("img/move_slow_128x84.png");
		moveButtonTextures[0][1] = loadTexture("img/move_slow_pushed_128x84.png");
		moveButtonTextures[1][0] = loadTexture("img/move_normal_128x84.png");
		moveButtonTextures[1][1] = loadTexture("img/move_normal_pushed_128x84.png");
		moveButtonTextures[2][0] = loadTexture("img/move_fast_128x84.png");
		moveButtonTextures[2][1] = loadTexture("img/move_fast_pushed_128x84.png");
		defenseButtonTextures = new Texture[3][2];
		defenseButtonTextures[0][0] = loadTexture("img/mossa_difesa1_128x84.png");
		defenseButtonTextures[0][1] = loadTexture("img/mossa_difesa1_pushed_128x84.png");
		defenseButtonTextures[1][0] = loadTexture("img/mossa_difesa2_128x84.png");
		defenseButtonTextures[1][1] = loadTexture("img/mossa_difesa2_pushed_128x84.png");
		defenseButtonTextures[2][0] = loadTexture("img/mossa_difesa3_128x84.png");
		defenseButtonTextures[2][1] = loadTexture("img/mossa_difesa3_pushed_128x84.png");
		attackButtonTextures = new Texture[3][2];
		attackButtonTextures[0][0] = loadTexture("img/mossa_attacco1_128x84.png");
		attackButtonTextures[0][1] = loadTexture("img/mossa_attacco1_pushed_128x84.png");
		attackButtonTextures[1][0] = loadTexture("img/mossa_attacco2_128x84.png");
		attackButtonTextures[1][1] = loadTexture("img/mossa_attacco2_pushed_128x84.png");
		attackButtonTextures[2][0] = loadTexture("img/mossa_attacco3_128x84.png");
		attackButtonTextures[2][1] = loadTexture("img/mossa_attacco3_pushed_128x84.png");
		spellButtonTextures = new Texture[3][2];
		spellButtonTextures[0][0] = loadTexture("img/mossa_spell1_128x84.png");
		spellButtonTextures[0][1] = loadTexture("img/mossa_spell1_pushed_128x84.png");
		spellButtonTextures[1][0] = loadTexture("img/mossa_spell2_128x84.png");
		spellButtonTextures[1][1] = loadTexture("img/mossa_spell2_pushed_128x84.png");
		spellButtonTextures[2][0] = loadTexture("img/mossa_spell3_128x84.png");
		spellButtonTextures[2][1] = loadTexture("img/mossa_spell3_pushed_128x84.png");
		waitButtonTextures = new Texture[3][2];
		waitButtonTextures[0][0] = loadTexture("img/mossa_attesa_128x84.png");
		waitButtonTextures[0][1] = loadTexture("img/mossa_attesa_pushed_128x84.png");
		waitButtonTextures[1][0] = loadTexture("img/mossa_attesa_128x84.png");
		waitButtonTextures[1][1] = loadTexture("img/mossa_attesa_pushed_128x84.png");
		waitButtonTextures[2][0] = loadTexture("img/mossa_attesa_128x84.png");
		waitButtonTextures[2][1] = loadTexture("img/mossa_attesa_pushed_128x84.png");
		// Sheets are cut row by row into square frames. Here the sheet has 8 columns and 5 rows of
		// 64 pixels, so frame 10 is column 2 of row 1, at (128, 64).
		explosionFrames = new TextureRegion[5 * 8];
		Texture sheet = loadTexture("img/anims/esplosione.png");
		int index = 0;
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 8; x++) {
				explosionFrames[index++] = new TextureRegion(sheet, x * 64, y * 64, 64, 64);
			}
		}
		lightningFrames = new TextureRegion[5 * 5];
		sheet = loadTexture("img/anims/fulmini sprites.png");
		index = 0;
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				lightningFrames[index++] = new TextureRegion(sheet, x * 102, y * 102, 102, 102);
			}
		}
		// The earth sheet has 3 rows of 5 frames, 15 in all. startEffectAnimation gives these
		// frames 0.1 s each.
		earthFrames = new TextureRegion[5 * 3];
		sheet = loadTexture("img/anims/fire hand.png");
		index = 0;
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 5; x++) {
				earthFrames[index++] = new TextureRegion(sheet, x * 102, y * 102, 102, 102);
			}
		}
		poisonFrames = new TextureRegion[5 * 6];
		sheet = loadTexture("img/anims/poison sprites.png");
		index = 0;
		for (int y = 0; y < 6; y++) {
			for (int x = 0; x < 5; x++) {
				poisonFrames[index++] = new TextureRegion(sheet, x * 85, y * 85, 85, 85);
			}
		}
		bloodFrames = new TextureRegion[5 * 5];
		sheet = loadTexture("img/anims/blood fire.png");
		index = 0;
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				bloodFrames[index++] = new TextureRegion(sheet, x * 102, y * 102, 102, 102);
			}
		}
		animationPosition = null;

		// Main buttons
		attackButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_attack.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_attack_pushed.png"))));
		attackButton.addListener(new AttackModeClickListener(this));
		spellButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_spell.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_spell_pushed.png"))));
		spellButton.addListener(new IncantoClickListener(this));
		defenseButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_defense.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_defense_pushed.png"))));
		defenseButton.addListener(new DifesaClickListener(this));
		moveButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_move.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_move_pushed.png"))));
		moveButton.addListener(new MovimentoClickListener(this));
		waitButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_ripresa.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/cmd_ripresa_pushed.png"))));
		waitButton.addListener(new AttesaClickListener(this));
		// Sizes for the round buttons: w is 15% of the width and h is 5% of the height. The
		// buttons are right-aligned in slots 1.2w apart, so at 1000 pixels wide w is 150 and the
		// party, next and auto buttons start at x 460, 640 and 820.
		final float w = Gdx.graphics.getWidth() * .15f;
		final float h = Gdx.graphics.getHeight() * .05f;

		// Party button
		partyButton = new Button(new TextureRegionDrawable(new TextureRegion(partyTexture)),
				new TextureRegionDrawable(new TextureRegion(partyPushedTexture)));
		partyButton.addListener(new CreatureFocusListener(this));
		partyButton.setBounds(Gdx.graphics.getWidth() - w * 1.2f * 3, h, w, w);

		// Next round button
		nextRoundButton = new Button(
			new TextureRegionDrawable(new TextureRegion(nextButtonTexture)),
			new TextureRegionDrawable(new TextureRegion(nextButtonPushedTexture)),
			new TextureRegionDrawable(new TextureRegion(nextButtonSelectedTexture)));
		nextRoundButton.addListener(new NextRoundListener(this));
		nextRoundButton.setBounds(Gdx.graphics.getWidth() - w * 1.2f * 2, h, w, w);
		// The next and auto buttons start in opposite checked states, taken from the manual round
		// setting; startCombat syncs them again.
		nextRoundButton.setChecked(context.getConfig().isCombatRoundPassManual());

		// Auto round button
		autoRoundButton = new Button(
			new TextureRegionDrawable(new TextureRegion(waitButtonTexture)),
			new TextureRegionDrawable(new TextureRegion(waitButtonPushedTexture)),
			new TextureRegionDrawable(new TextureRegion(waitButtonSelectedTexture)));
		autoRoundButton.addListener(new RoundPassManualListener(this));
		autoRoundButton.setChecked(!context.getConfig().isCombatRoundPassManual());
		autoRound = !context.getConfig().isCombatRoundPassManual();
		autoRoundButton.setBounds(Gdx.graphics.getWidth() - w * 1.2f * 1, h, w, w);

		// Page buttons
		float pageButtonSize = Gdx.graphics.getWidth() * .1f;
		prevPageButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/arrow left.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/arrow left pushed.png"))));
		prevPageButton.addListener(new CloseClickListener(this));
		prevPageButton.setBounds(0, Gdx.graphics.getHeight() * .2f, pageButtonSize, pageButtonSize);

		// Next button
		nextPageButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/arrow right.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/arrow right pushed.png"))));
		nextPageButton.addListener(new PanelToggleClickListener(this));
		nextPageButton.setBounds(Gdx.graphics.getWidth() - pageButtonSize, Gdx.graphics.getHeight() * .2f, pageButtonSize,
				pageButtonSize);

		// Stamina bar
		hpBar = new mm.adventuro.ui.camera.StatBar(fonts[0], AdventuroGame.highlightColor,
				new TextureRegion(loadTexture("img/barra.png"), 128, 27), glyphLayout);
		// The stamina bar is on the left and the concentration bar on the right, both 12% up the
		// screen; showCreatureStats fills and shows them.
		hpBar.setBounds(0, Gdx.graphics.getHeight() * .12f, Gdx.graphics.getWidth() * .2f,
				Gdx.graphics.getHeight() * .1f);

		// Concentration bar
		concentrationBar = new mm.adventuro.ui.camera.StatBar(fonts[0], AdventuroGame.accentColor,
				new TextureRegion(loadTexture("img/barra.png"), 128, 27), glyphLayout);
		concentrationBar.setBounds(Gdx.graphics.getWidth() * .8f, Gdx.graphics.getHeight() * .12f,
				Gdx.graphics.getWidth() * .2f, Gdx.graphics.getHeight() * .1f);

		// Attack and defense models
		assets.load("models/sword/sword.g3db", Model.class);
		assets.load("models/scudo/scudo.g3db", Model.class);
	}

	/**
	 * Copies the keys first, because removeDangerMarker removes entries from the map being
	 * iterated.
	 */
	private void clearDangerMarkers() {
		Set<Creatura> keys = new HashSet<Creatura>(dangerMarkers.keySet());
		for (final Creatura c : keys) {
			removeDangerMarker(c);
		}
	}

	final void clearTargetCone() {
		if (targetCone != null) {
			sceneInstances.removeValue(targetCone, true);
			targetCone = null;
		}
	}

	/**
	 * Takes the target arrows off and moves the list into savedTargets, so isTargeted keeps
	 * answering after the arrows are gone. Does nothing when no targets are held.
	 */
	private void saveCurrentTargets() {
		if (currentTargets == null) {
			return;
		}
		for (final Creatura c : currentTargets) {
			removeArrowMarker(c);
		}
		savedTargets = currentTargets;
		currentTargets = null;
	}

	/**
	 * Removes the target's arrow, range and danger markers and takes its panel off the stage. It
	 * also forgets the tapped point and the distance label.
	 */
	final void clearTarget() {
		if (targetCreature != null) {
			removeArrowMarker(targetCreature);
			removeRangeMarker(targetCreature);
			removeDangerMarker(targetCreature);
		}
		targetCreature = null;
		if (targetPanel != null) {
			targetPanel.remove();
		}
		moveTarget = null;
		clearDistanceLabel();
	}

	/**
	 * Drops the label's arrow model from the scene and forgets the label.
	 */
	private void clearDistanceLabel() {
		if (distanceLabel != null) {
			sceneInstances.removeValue(distanceLabel.getModel(), true);
			distanceLabel = null;
		}
	}

	/**
	 * Resets the per-turn visuals, tips over creatures that died, then fetches game.getStatus(). A
	 * valid status becomes roundInfo and is replayed from its first action. render calls this
	 * again whenever no result is left and no creature is waiting for a command.
	 */
	private void refreshCombatState() {
		clearVisibleCreatures();
		removeHudBars();
		// Tip over dead creatures
		for (final Creatura c : combat().getCreature()) {
			// The rotations use the absolute facing: a creature facing (0, 0, 1) turns 90° about X
			// and 0° about Z. It is then lifted 1 unit and greyed, and its footprints are removed.
			if (c.isDead() && !deadCreatures.contains(c)) {
				final ModelInstance model = findInstance(c);
				final Vector3 dir = AdventuroUtils.getDirection(model);
				model.transform.rotate(Vector3.X, Math.abs(dir.z) * 90);
				model.transform.rotate(Vector3.Z, Math.abs(dir.x) * 90);
				model.transform.translate(0, 1, 0);
				for (final Material mat : model.materials) {
					mat.set(ColorAttribute.createDiffuse(Color.GRAY));
				}
				model.calculateTransforms();
				deadCreatures.add(c);
				removeFootprints(c);
			}
		}
		// Markers from the previous turn are cleared only if a creature was waiting; the null
		// below marks the replay as running.
		if (currentInstance != null) {
			removeArrowMarkers();
			removeRangeMarkers();
		}
		currentInstance = null;
		updateCreaturePanels();
		// Any result other than OK or INPUT_RICHIESTO shows an error dialog, once until a valid
		// status arrives, and leaves roundInfo untouched, so nothing from this status is played.
		final CombatResult info = game.getStatus();
		if (info.getResultType() != APIErrorResultType.OK
		&& info.getResultType() != APIErrorResultType.INPUT_RICHIESTO) {
			if (!statusErrorShown) {
				statusErrorShown = true;
				showDialog(Messages.getMessage("Combat3dScreen.200"), AdventuroGame.apiErrorNames.get(info.getResultType()));
			}
			return;
		}
		statusErrorShown = false;
		roundInfo = info;
		// Starts at -1 so that the pre-increment in playNextAction plays action 0 once the list
		// has been reordered.
		actionIndex = -1;
		sortCombatActions();
		playNextAction();
	}

	/**
	 * Reorders the round's actions in place into groups: movements, defenses, attacks together
	 * with spells, waits, then actions with no move or of no listed kind. Order inside a group is
	 * kept, so [attack A, move B, defense C, wait D] becomes [move B, defense C, attack A, wait
	 * D].
	 */
	private void sortCombatActions() {
		if (roundInfo == null) {
			return;
		}
		final List<InfoCreaturaCombat> moves = new ArrayList<InfoCreaturaCombat>();
		final List<InfoCreaturaCombat> defense = new ArrayList<InfoCreaturaCombat>();
		final List<InfoCreaturaCombat> attacks = new ArrayList<InfoCreaturaCombat>();
		final List<InfoCreaturaCombat> wait = new ArrayList<InfoCreaturaCombat>();
		final List<InfoCreaturaCombat> others = new ArrayList<InfoCreaturaCombat>();
		for (final InfoCreaturaCombat action : roundInfo.getCombatInfo()) {
			if (action.getMossa() == null) {
				others.add(action);
			} else if (action.getMossa().isAttacco()) {
				attacks.add(action);
			} else if (action.getMossa().isIncanto()) {
				attacks.add(action);
			} else if (action.getMossa().isDifesa()) {
				defense.add(action);
			} else if (action.getMossa().isMovimento()) {
				moves.add(action);
			} else if (action.getMossa().isAttesa()) {
				wait.add(action);
			} else {
				others.add(action);
			}
		}
		roundInfo.getCombatInfo().clear();
		for (final InfoCreaturaCombat action : moves) {
			roundInfo.getCombatInfo().add(action);
		}
		for (final InfoCreaturaCombat action : defense) {
			roundInfo.getCombatInfo().add(action);
		}
		for (final InfoCreaturaCombat action : attacks) {
			roundInfo.getCombatInfo().add(action);
		}
		for (final InfoCreaturaCombat action : wait) {
			roundInfo.getCombatInfo().add(action);
		}
		for (final InfoCreaturaCombat action : others) {
			roundInfo.getCombatInfo().add(action);
		}
	}

	/**
	 * Advances to the next action and shows it. Past the end it calls beginTurn, which reads
	 * roundInfo, so roundInfo is cleared only after that call. An announced action only orients
	 * models and logs; a resolved one starts the effects that render then plays.
	 */
	private void playNextAction() {
		if (roundInfo == null) {
			return;
		}
		if (++actionIndex >= roundInfo.getCombatInfo().size()) {
			beginTurn();
			roundInfo = null;
			return;
		}
		final InfoCreaturaCombat info = roundInfo.getCombatInfo().get(actionIndex);
		// A true flag takes the announcement branch; otherwise the outcome of the action is shown.
		if (info.isStartingMossaAndReset()) {
			if (info.getMossa().isAttacco()) {
				// For creatures where isCaptured is false, the attacker is turned to face its
				// target. The log line is shown for those creatures, and for every creature when
				// the detailed log is on.
				final boolean captured = game.isCaptured(info.getCreatura());
				if (!captured) {
					findInstance((Creatura) info.getParams()).transform.getTranslation(tempVector);
					AdventuroUtils.orientModel(findInstance(info.getCreatura()), tempVector, getUnitScale(), null, -1.0f);
				}
				if (!captured || context.getConfig().isDetailedCombatLog()) {
					addMessage(info.getCreatura().getNome()
					+ Messages.getMessage("Combat3dScreen.201")
					+ ((Creatura) info.getParams()).getNome(),
					new Creatura[] { info.getCreatura(), (Creatura) info.getParams() });
				}
			} else if (info.getMossa().isIncanto()) {
				// The spell's log line names the target only when params holds one.
				final Creatura[] crs = info.getParams() != null ? new Creatura[] { info.getCreatura(),
				(Creatura) info.getParams() } : new Creatura[] { info.getCreatura() };
				final boolean captured = game.isCaptured(info.getCreatura());
				if (!captured && info.getParams() instanceof Creatura) {
					findInstance((Creatura) info.getParams()).transform.getTranslation(tempVector);
					AdventuroUtils.orientModel(findInstance(info.getCreatura()), tempVector, getUnitScale(), null, -1.0f);
				}
				if (!captured || context.getConfig().isDetailedCombatLog()) {
					addMessage(info.getCreatura().getNome()
					+ Messages.getMessage("Combat3dScreen.202")
					+ info.getMossa().getNome()
					+ (info.getParams() == null ? "" : Messages.getMessage("Combat3dScreen.204")
					+ ((Creatura) info.getParams()).getNome()), crs);
				}
			} else if (info.getMossa().isDifesa()) {
				if (!game.isCaptured(info.getCreatura()) || context.getConfig().isDetailedCombatLog()) {
					addMessage(info.getCreatura().getNome() + Messages.getMessage("Combat3dScreen.205"),
					new Creatura[] { info.getCreatura() });
				}
			} else if (info.getMossa().isMovimento()) {
				// params holds the destination in combat coordinates, and the footprints preview
				// the path to it.
				showMovementPath(info.getCreatura(), (float[]) info.getParams());
				if (!game.isCaptured(info.getCreatura()) || context.getConfig().isDetailedCombatLog()) {
					addMessage(info.getCreatura().getNome() + Messages.getMessage("Combat3dScreen.206"),
					new Creatura[] { info.getCreatura() });
				}
			} else if (info.getMossa().isAttesa()) {
				if (!game.isCaptured(info.getCreatura()) || context.getConfig().isDetailedCombatLog()) {
					addMessage(info.getCreatura().getNome()
					+ Messages.getMessage("Combat3dScreen.207")
					+ info.getMossa().getNome(),
					new Creatura[] { info.getCreatura() });
				}
			}
		} else {
			// A successful action starts its visual effect; any other outcome goes to the failure
			// branch below.
			if (info.getUsoMossaEsito() == UsoMossaEsitoType.OK) {
				if (info.getMossa() != null && info.getMossa().isMovimento()) {
					// The world distance walked runs from the recorded start (MovimentoDa) to the
					// creature's current combat position. With a side of 100 and mapSize 200, a
					// 10-unit move gives 20. Placement then walks the model from where it stands
					// to the new position over that distance.
					final float[] fromPos = getCreaturePosition(info.getCreatura());
					if (fromPos != null) {
						final float speed = toMapUnits((float) AdventuroUtils.distance(
						info.getMovimentoDaX(), info.getMovimentoDaY(),
						fromPos[0], fromPos[1]));
						final float[] toPos = getScreenPosition(info.getCreatura());
						findInstance(info.getCreatura()).transform.getTranslation(tempVector);
						effects.add(new mm.adventuro.ui.combat.Placement(tempVector.x, tempVector.z, toPos[0], toPos[1],
						speed, findInstance(info.getCreatura())));
						removeFootprints(info.getCreatura());
					}
				} else if (info.getMossa() != null && info.getMossa().isAttacco()) {
					final ModelInstance model = findInstance((Creatura) info.getParams());
					model.transform.getTranslation(tempVector);
					AdventuroUtils.orientModel(findInstance(info.getCreatura()), tempVector, getUnitScale(), null, -1.0f);
					// Unarmed and melee attackers get a sword placed over the target with the
					// attacker's rotation. It is raised to 1.4 times the target's height, or 1.2
					// unit scales when there are no bounds, and the DuelGauge lowers it in render.
					if (info.getCreatura().getArma() == null
					|| info.getCreatura().getArma().getPortata() == PortataType.MISCHIA) {
						final ModelInstance sword = new ModelInstance(assets.get("models/sword/sword.g3db", Model.class));
						findInstance(info.getCreatura()).transform.getRotation(tempQuaternion);
						findInstance((Creatura) info.getParams()).transform.getTranslation(tempVector);
						final float scale = weaponScale();
						sword.transform.set(tempVector, tempQuaternion);
						sword.transform.scale(scale, scale, scale);
						final BoundingBox box = boundingBoxes.get((Creatura) model.userData);
						final float z = box != null ? box.getHeight() * 1.4f : getUnitScale() * 1.2f;
						sword.transform.translate(0, z, 0);
						final mm.adventuro.ui.combat.DuelGauge effect = new mm.adventuro.ui.combat.DuelGauge(info.getCreatura(),
						(Creatura) info.getParams(), sword);
						effect.setSpeed(scale);
						effect.setStep(90);
						effects.add(effect);
						sceneInstances.add(sword);
						context.getUiRenderer().playSound("audio/sword.mp3");
					} else {
						// A ranged attack fires a projectile only at another creature. Its
						// progress is the world distance to the target, which render uses up at
						// toMapUnits(50) per second until impact.
						if (info.getParams() instanceof Creatura
						&& !((Creatura) info.getParams()).getId().equals(info.getCreatura().getId())) {
							final mm.adventuro.ui.combat.AttackEffect effect = createProjectile(info.getCreatura(),
							(Creatura) info.getParams(), info.getMossa());
							effect.setTransform(findInstance(info.getCreatura()).transform.cpy());
							final float[] fromScreenPos = getScreenPosition(info.getCreatura());
							final float[] toScreenPos = getScreenPosition((Creatura) info.getParams());
							effect.setProgress((float) AdventuroUtils.distance(fromScreenPos[0], fromScreenPos[1],
							toScreenPos[0], toScreenPos[1]));
							if (game.isMoveLocked(info.getMossa())) {
								context.getUiRenderer().playSound("audio/spit.mp3");
							} else
							{
								context.getUiRenderer().playSound("audio/arrow.mp3");
							}
						}
					}
					// Damage text appears now, but health bars change only on impact, in render.
					showDamage(info);
				} else if (info.getMossa() != null && info.getMossa().isIncanto()) {
					// A spell with a target turns the caster, plays the cast sound and sends an
					// effect; a spell without one only shows its damage text.
					if (info.getParams() != null) {
						findInstance((Creatura) info.getParams()).transform.getTranslation(tempVector);
						AdventuroUtils.orientModel(findInstance(info.getCreatura()), tempVector, getUnitScale(), null, -1.0f);
					}
					showDamage(info);
					if (info.getParams() != null) {
						context.getUiRenderer().playSound("audio/cast.mp3");
						final mm.adventuro.ui.combat.AttackEffect effect = createAttackEffect(
						info.getCreatura(),
						info.getParams() instanceof Creatura ? (Creatura) info.getParams() : null,
						findInstance(info.getCreatura()).transform, info.getMossa());
						// For moves that pass isMoveAvailable or isExplosive, every damaged
						// creature is added to the effect, so render updates their health at
						// impact too.
						if (game.isMoveAvailable(info.getMossa())
						|| game.isExplosive(info.getMossa())) {
							for (final InfoDannoCausato dmg : info.getListaDannoCausato()) {
								effect.getCreatures().add(dmg.getBersaglio());
							}
						}
						final float[] fromScreenPos = getScreenPosition(info.getCreatura());
						final float[] toScreenPos = getScreenPosition((Creatura) info.getParams());
						// A model effect is turned along the caster-to-target direction; particle
						// effects keep the caster's transform.
						if (effect.getModel() != null) {
							AdventuroUtils.orientModel(effect.getModel(), null, 1.0f, AdventuroUtils.directionBetween(new Vector3(
							fromScreenPos[0], 0, fromScreenPos[1]), new Vector3(
							toScreenPos[0], 0, toScreenPos[1])), null);
						}
						effect.setProgress((float) AdventuroUtils.distance(fromScreenPos[0], fromScreenPos[1],
						toScreenPos[0], toScreenPos[1]));
					}
				} else if (info.getMossa() != null && info.getMossa().isDifesa()) {
					// The shield copies the defender's transform and is raised to its model
					// height, or half a unit scale without bounds. It is scaled by weaponScale,
					// and the Gauge lifts it in render.
					final ModelInstance scudo = new ModelInstance(assets.get("models/scudo/scudo.g3db", Model.class));
					final ModelInstance creature = findInstance(info.getCreatura());
					scudo.transform = creature.transform.cpy();
					final float scale = weaponScale();
					final BoundingBox box = boundingBoxes.get((Creatura) creature.userData);
					final float z = box != null ? box.getHeight() : (getUnitScale() / 2f);
					scudo.transform.translate(0, z, 0);
					scudo.transform.scale(scale, scale, scale);
					effects.add(new mm.adventuro.ui.combat.Gauge(info.getCreatura(), scudo));
					sceneInstances.add(scudo);
					context.getUiRenderer().playSound("audio/defense.mp3");
				} else if (info.getMossa() != null && info.getMossa().isAttesa()) {
					// NOP
				}
				// Log colour: purple for a creature that died, light grey for movement and waits,
				// red when isCaptured is false, and green otherwise.
				if (info.getCreatura().isDead()) {
					addColoredMessage(info.getCreatura().getNome() + Messages.getMessage("Combat3dScreen.220"),
					new Creatura[] { info.getCreatura() }, Color.PURPLE);
				} else
				if (info.getMossa() != null) {
					Creatura[] targets;
					if (info.getParams() instanceof Creatura) {
						targets = new Creatura[] { info.getCreatura(), (Creatura) info.getParams() };
					} else {
						targets = new Creatura[] { info.getCreatura() };
					}
					addColoredMessage(info.getCreatura().getNome()
					+ Messages.getMessage("Combat3dScreen.221")
					+ info.getMossa().getNome(), targets, info.getMossa().isMovimento()
					|| info.getMossa().isAttesa() ? Color.LIGHT_GRAY : (
					!game.isCaptured(info.getCreatura()) ? Color.RED : Color.GREEN
					));
				}
			} else
			if (info.getMossa() != null) {
				// A failed use plays the fizzle sound and logs one of three lines: one for a
				// target out of sight or too far, one for IN_RECUPERO, and one for any other
				// failure.
				context.getUiRenderer().playSound("audio/frizzle.mp3");
				if (info.getUsoMossaEsito() != UsoMossaEsitoType.BERSAGLIO_NON_VISIBILE
				&& info.getUsoMossaEsito() != UsoMossaEsitoType.TROPPO_DISTANTE) {
					if (info.getUsoMossaEsito() == UsoMossaEsitoType.IN_RECUPERO) {
						addMessage(info.getCreatura().getNome()
						+ Messages.getMessage("Combat3dScreen.225")
						+ info.getMossa().getNome(),
						new Creatura[] { info.getCreatura() });
					} else
					{
						addMessage(info.getCreatura().getNome()
						+ Messages.getMessage("Combat3dScreen.226")
						+ info.getMossa().getNome(), new Creatura[] { info.getCreatura() });
					}
				} else {
					addMessage(info.getCreatura().getNome()
					+ Messages.getMessage("Combat3dScreen.224"),
					new Creatura[] { info.getCreatura() });
				}
			}
			// Recovery amounts float up in cyan for getRecuperoConc, white for getRecuperoEquil
			// and yellow for getRecuperoStam.
			if (info.getRecuperoConc() != 0) {
				showFloatingText(info.getCreatura(), "" + info.getRecuperoConc(), Color.CYAN);
			}
			if (info.getRecuperoEquil() != 0) {
				showFloatingText(info.getCreatura(), "" + info.getRecuperoEquil(), Color.WHITE);
			}
			if (info.getRecuperoStam() != 0) {
				showFloatingText(info.getCreatura(), "" + info.getRecuperoStam(), Color.YELLOW);
			}
			if (info.getListaRecuperoCausato() != null && context.getConfig().isDetailedCombatLog()) {
				for (final InfoRecuperoCausato dmg : info.getListaRecuperoCausato()) {
					addMessage(dmg.getBersaglio().getNome()
					+ Messages.getMessage("Combat3dScreen.222"),
					new Creatura[] { dmg.getBersaglio() });
				}
			}
			// Healing updates the health bar at once, unlike damage, which waits for its effect to
			// land.
			if (info.getListaCuraFatta() != null) {
				for (final InfoCuraFatta cura : info.getListaCuraFatta()) {
					if (cura.getCura() != 0) {
						showFloatingText(cura.getBersaglio(),
						"" + cura.getCura(), Color.GREEN);
						updateHealth(cura.getBersaglio());
					}
				}
			}
		}
	}

	/**
	 * Sword and shield size: 1.5 unit scales.
	 */
	private float weaponScale() {
		return getUnitScale() * 1.5f;
	}

	/**
	 * Tints the active creature's panel with its class colour and resets the other panels to
	 * white; panels are matched by reference.
	 */
	private void updateCreaturePanels() {
		for (final CreaturaActor a : creaturePanels) {
			if (currentInstance != null && a.getCreatura() == (Creatura) currentInstance.userData) {
				a.setTint(AdventuroUtils.colorForClass(((Creatura) currentInstance.userData).getClasse()));
			} else {
				a.setTint(Color.WHITE);
			}
		}
	}

	/**
	 * Keeps only the active creature's swap button on the stage. It needs currentInstance to be
	 * set.
	 */
	private void updateSwapButtons() {
		for (final Button b : swapButtons) {
			b.remove();
			if (b.getUserObject() == currentInstance.userData) {
				stage.addActor(b);
			}
		}
	}

	/**
	 * Snaps each living creature to its combat position, keeping its facing and unit scale. Dead
	 * creatures are skipped so their tipped pose survives.
	 */
	private void placeCreatures() {
		if (combat() == null) {
			return;
		}
		final float scale = getUnitScale();
		for (final Creatura c : combat().getCreature()) {
			final ModelInstance instance = findInstance(c);
			if (instance == null || c.isDead()) {
				continue;
			}
			final float[] position = getScreenPosition(c);
			final Vector3 dir = AdventuroUtils.getDirection(instance);
			instance.transform.setToTranslation(position[0], 0, position[1]);
			instance.transform.scale(scale, scale, scale);
			AdventuroUtils.orientModel(instance, null, scale, dir, null);
		}
	}

	/**
	 * Runs when a replay ends. If the result names a creature whose model differs from the current
	 * one, it sets up that creature's turn: gong, panels, stats, a fresh move cache, buttons,
	 * visibility and camera. It then checks whether the combat has ended or the game is over.
	 */
	private void beginTurn() {
		final CombatResult info = roundInfo;
		if (info.getCreatura() != null) {
			placeCreatures();
			final ModelInstance instance = findInstance(info.getCreatura());
			if (instance != currentInstance) {
				context.getUiRenderer().playSound("audio/gong.mp3");
				currentInstance = instance;
				removeFootprints(info.getCreatura());
				updateCreaturePanels();
				updateSwapButtons();
				showArrowMarker((Creatura) currentInstance.userData, Color.GREEN);
				showCreatureStats((Creatura) currentInstance.userData);
				mossaCache.clear();
				updateActionButtons();
				showTargetHighlights();
				// Creatures the active one can attack go into visibleCreatures. Any other creature
				// gets the eye icon in the overlays and triggers the visibility tutorial.
				for (final Creatura c : combat().getCreature()) {
					if (c.isDead() || ((Creatura) currentInstance.userData).getId().equals(c.getId())) {
						continue;
					}
					if (game.canAttack((Creatura) currentInstance.userData, c)) {
						visibleCreatures.add(c);
					} else {
						uiState.showTopic(ScreenType.COMBAT_VISIBILITA);
					}
				}
				// With camera follow on, the camera shifts only on x and z, by the gap to the
				// creature, and only when the creature is outside the view.
				if (context.getConfig().isCameraFollow()) {
					currentInstance.transform.getTranslation(tempVector);
					if (!camera.frustum.pointInFrustum(tempVector)) {
						camera.translate(new Vector3(tempVector.x - cameraTarget.x, 0, tempVector.z - cameraTarget.z));
						camera.update();
						cameraTarget = tempVector.cpy();
					}
				}
			}
		}
		// The ending picks one of four title and message pairs from the game over and escape
		// flags; render shows them once the screen is idle.
		if (info.getEnded()) {
			combatFinished = true;
			if (!game.isGameOver()) {
				if (info.getEscaped()) {
					endTitle = AdventuroUtils.describeSummary(info);
					endMessage = Messages.getMessage("Combat3dScreen.242");
				} else {
					endTitle = Messages.getMessage("Combat3dScreen.243");
					endMessage = Messages.getMessage("Combat3dScreen.244");
				}
				pendingEndMessage = true;
			} else {
				if (info.getEscaped()) {
					endTitle = Messages.getMessage("Combat3dScreen.247");
					endMessage = Messages.getMessage("Combat3dScreen.242");
				} else {
					endTitle = Messages.getMessage("Combat3dScreen.245");
					endMessage = Messages.getMessage("Combat3dScreen.246");
				}
				pendingEndMessage = true;
			}
		} else {
			// A game over without an ended result hands the screen to context.showScreen.
			if (game.isGameOver()) {
				combatFinished = true;
				context.showScreen(this);
			}
		}
	}

	/**
	 * Draws the 2D overlays for each creature inside batch: state icon and max HP above the head,
	 * an eye for creatures that cannot be attacked, then a health bar and the name at the feet. It
	 * ends and restarts batch around the shape drawing, so it must be called between batch.begin
	 * and batch.end.
	 */
	private void drawCreatureOverlays() {
		if (showNames != context.getConfig().isNomiCombat()) {
			showNames = context.getConfig().isNomiCombat();
			nameWidths.clear();
		}
		final Color oldColor = new Color(fonts[3].getColor());
		for (final ModelInstance model : sceneInstances) {
			if (model.userData == null || !(model.userData instanceof Creatura)) {
				continue;
			}
			model.transform.getTranslation(tempVector);
			// projectLabelPosition reads tempVector, so it must run before the next line, which
			// projects tempVector in place; projectedPosition is the point at the feet.
			final Vector3 projectedModelPosition = projectLabelPosition(model);
			final Vector3 projectedPosition = camera.project(tempVector);
			// Widths are cached per id. The name width is halved so the name centres on x, while
			// the hidden-name case keeps the full width of "12".
			Float nameWidth = nameWidths.get(((Creatura) model.userData).getId());
			if (nameWidth == null) {
				if (showNames) {
					nameWidth = AdventuroUtils.measureTextWidth(((Creatura) model.userData).getNome(),
					glyphLayout, fonts[3]) / 2f;
				} else {
					nameWidth = AdventuroUtils.measureTextWidth("12", glyphLayout, fonts[3]);
				}
				nameWidths.put(((Creatura) model.userData).getId(), nameWidth);
			}
			final StatoCreaturaType state = game.getCreatureState((Creatura) model.userData);
			final float scale = Gdx.graphics.getWidth() * .05f;
			if (state != null) {
				Texture image = null;
				switch (state) {
					case ATTESA:
						image = waitIcon;
						break;
					case DIFESA:
						image = defenseIcon;
						break;
					case ATTACCO:
						image = attackIcon;
						break;
					case MOVIMENTO:
						image = moveIcon;
						break;
					case RECUPERO:
						image = recoverIcon;
						break;
					case SBILANCIATO:
						image = unbalancedIcon;
						uiState.showTopic(ScreenType.SBILANCIAMENTO);
						break;
					default:
						break;
				}
				if (image != null) {
					batch.draw(image, projectedModelPosition.x - Gdx.graphics.getWidth() * 0.025f, projectedModelPosition.y + scale,
					scale, scale);
				}
				fonts[3].draw(batch, "" + game.getMaxHp((Creatura) model.userData),
				projectedModelPosition.x + Gdx.graphics.getWidth() * 0.025f,
				projectedModelPosition.y + Gdx.graphics.getWidth() * 0.057f + fonts[3].getCapHeight());
			}
			if (currentInstance != null
			&& !((Creatura) model.userData).getId().equals(((Creatura) currentInstance.userData).getId())
			&& !((Creatura) model.userData).isDead()
			&& !visibleCreatures.contains((Creatura) model.userData)) {
				batch.draw(eyeIcon, projectedModelPosition.x - Gdx.graphics.getWidth() * 0.025f,
				projectedModelPosition.y + (2 * scale), scale, scale);
			}
			// A positive ratio draws a bar: a grey background 2·nameWidth wide and a fill that is
			// ratio times as wide. The fill is coloured (2(1−r), 2r, 0) with components clamped to
			// 1, so r 0.5 gives yellow and r 0.25 gives (1, 0.5, 0). Dead creatures get a grey
			// name and no bar.
			final float ratio = getHealthRatio((Creatura) model.userData);
			if (ratio > 0) {
				if (context.getConfig().isSaluteCombat()) {
					batch.end();
					shapeRenderer.begin();
					shapeRenderer.set(ShapeType.Filled);
					shapeRenderer.setColor(Color.LIGHT_GRAY);
					// The bar is one cap height tall, or half that when names are hidden.
					final float healthBarHeight = fonts[3].getCapHeight() / (showNames ? 1 : 2);
					shapeRenderer.rect(projectedPosition.x - nameWidth,
					projectedPosition.y - (1f * fonts[3].getCapHeight()), nameWidth * 2, healthBarHeight);
					shapeRenderer.setColor(
					new Color(2 * (1f - ratio), 2 * ratio, 0f, 1));
					shapeRenderer.rect(projectedPosition.x - nameWidth,
					projectedPosition.y - (1f * fonts[3].getCapHeight()),
					(int) (ratio * nameWidth * 2.0), healthBarHeight);
					shapeRenderer.end();
					batch.begin();
					// Names turn black over the bar and white when bars are switched off.
					fonts[3].setColor(Color.BLACK);
				} else {
					fonts[3].setColor(Color.WHITE);
				}
			} else {
				fonts[3].setColor(Color.LIGHT_GRAY);
			}
			if (showNames) {
				fonts[3].draw(batch, ((Creatura) model.userData).getNome(), projectedPosition.x - nameWidth,
				projectedPosition.y);
			}
			fonts[3].setColor(oldColor);
		}
	}

	/**
	 * Frees every model built in code and shared by footprints, walls and puddles.
	 */
	private void disposeCachedModels() {
		for (final String key : cachedModels.keySet()) {
			cachedModels.get(key).dispose();
		}
		cachedModels.clear();
	}

	/**
	 * Converts a combat distance to a world distance: with a side of 100 and mapSize 200, 5
	 * becomes 10.
	 */
	private float toMapUnits(float value) {
		return value / combat().getLato() * mapSize;
	}

	/**
	 * Builds a flat quad in the XZ plane, centred on the origin with its normal up and texture
	 * coordinates from (u, v) to (u2, v2). A range beyond 1 repeats a texture that is set to wrap.
	 */
	private ModelInstance createRectModel(float u, float v, float u2, float v2, float width, float length,
	Material material) {
		modelBuilder.begin();
		final MeshPartBuilder builder = modelBuilder.part("rect", GL20.GL_TRIANGLES, Usage.Position | Usage.Normal
		| Usage.TextureCoordinates, material);
		builder.setUVRange(u, v, u2, v2);
		builder.rect(-(width * .5f), 0, -(length * .5f), width * .5f, 0, -(length * .5f), width * .5f, 0, length * .5f,
		-(width * .5f), 0, length * .5f, 0, 1, 0);
		return new ModelInstance(modelBuilder.end());
	}

	/**
	 * The area type picks the ground texture. The quad is a side × side square with UVs from 0 to
	 * 4, so the texture repeats four times each way, and userData marks it as terrain rather than
	 * a creature.
	 */
	private ModelInstance createTerrain(int side) {
		final Material mat = new Material();
		switch (game.getCurrentArea().getTipo()) {
		case CITTA:
			terrainTexture = loadTexture("models/textures/terrain_road.jpg");
			break;
		case FORESTA:
			terrainTexture = loadTexture("models/textures/terrain_grass.jpg");
			break;
		case STRADA:
			terrainTexture = loadTexture("models/textures/terrain_road.jpg");
			break;
		case COLLINA:
			terrainTexture = loadTexture("models/textures/terrain_grass.jpg");
			break;
		case PIANURA:
			terrainTexture = loadTexture("models/textures/terrain_arid.jpg");
			break;
		case DESERTO:
			terrainTexture = loadTexture("models/textures/terrain_arid.jpg");
			break;
		case GIUNGLA:
			terrainTexture = loadTexture("models/textures/terrain_swamp.jpg");
			break;
		case STEPPA:
			terrainTexture = loadTexture("models/textures/terrain_arid.jpg");
			break;
		case COSTA:
			terrainTexture = loadTexture("models/textures/terrain_swamp.jpg");
			break;
		case GHIACCIAIO:
			terrainTexture = loadTexture("models/textures/terrain_glacier.jpg");
			break;
		case VULCANO:
			terrainTexture = loadTexture("models/textures/terrain_volcano.jpg");
			break;
		case ROVINE:
			terrainTexture = loadTexture("models/textures/terrain_road.jpg");
			break;
		case DUNGEON:
			terrainTexture = loadTexture("models/textures/terrain_road.jpg");
			break;
		case FORTEZZA:
			terrainTexture = loadTexture("models/textures/terrain_road.jpg");
			break;
		case PALUDE:
			terrainTexture = loadTexture("models/textures/terrain_swamp.jpg");
			break;
		case SOTTERRANEO:
			terrainTexture = loadTexture("models/textures/terrain_volcano.jpg");
			break;
		case TAVERNA:
			terrainTexture = loadTexture("models/textures/terrain_road.jpg");
			break;
		default:
			terrainTexture = loadTexture("models/textures/terrain_grass.jpg");
			break;
		}
		terrainTexture.setWrap(TextureWrap.Repeat, TextureWrap.Repeat);
		mat.set(new TextureAttribute(TextureAttribute.Diffuse, terrainTexture));
		final ModelInstance instance = createRectModel(0, 0, 4, 4, side, side, mat);
		instance.transform.rotate(Vector3.X, 180);
		instance.userData = TerrainType.TERRENO;
		instance.calculateTransforms();
		return instance;
	}

	/**
	 * Replaces the creature's ring. With a colour, the ring is a flat sphere at 30% opacity whose
	 * width and depth equal radius, so callers pass twice a range, and the M_color id lets render
	 * label it. Without a colour it is a thin box textured with a red circle. The ring sits at the
	 * creature's position.
	 */
	private ModelInstance createRangeMarker(Creatura c, float radius, Color color) {
		removeRangeMarker(c);
		Model model = null;
		if (color != null) {
			final Material material = new Material(ColorAttribute.createDiffuse(color));
			material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 0.3f));
			model = modelBuilder.createSphere(radius, 0.1f, radius, 24, 24, material, Usage.Position | Usage.Normal);
			material.id = "M_color";
		} else {
			final Material material = new Material(TextureAttribute.createDiffuse(loadTexture("img/circle red.png")));
			material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 1.0f));
			model = modelBuilder.createBox(radius, 0.005f, radius, material, Usage.Position | Usage.Normal
			| Usage.TextureCoordinates);
		}
		final ModelInstance instance = new ModelInstance(model);
		rangeMarkers.put(c, instance);
		findInstance(c).transform.getTranslation(tempVector);
		instance.transform.setToTranslation(tempVector);
		sceneInstances.add(instance);
		return instance;
	}

	/**
	 * Plays a copy of a loaded effect so several can run at once. The copy is tracked in
	 * activeParticles so that startCombat can remove leftovers.
	 */
	private ParticleEffect playParticleEffect(Matrix4 transform, String name) {
		final ParticleEffect particle = assets.get("particles/" + name);
		final ParticleEffect inst = particle.copy();
		inst.setTransform(transform.cpy());
		inst.init();
		inst.start();
		particleSystem.add(inst);
		activeParticles.add(inst);
		return inst;
	}

	@Override
	public Texture loadTexture(String file) {
		return super.loadTexture(file);
	}

	@Override
	public GameApi getApi() {
		return game;
	}

	/**
	 * Screen point above a creature's head: its bounding height times the Y scale, added to
	 * tempVector, which the caller must already have set to the model's translation.
	 */
	private Vector3 projectLabelPosition(ModelInstance model) {
		final BoundingBox box = boundingBoxes.get((Creatura) model.userData);
		final float h = box != null ? box.getHeight() : getUnitScale();
		return camera.project(new Vector3(tempVector.x, h * model.transform.getScaleY() + tempVector.y, tempVector.z));
	}

	/**
	 * Returns the moves ordered by level, searching levels upward from 0 and keeping the input
	 * order within a level; the input list ends up empty. Levels [2, 0, 2, 1] come out as [0, 1,
	 * 2, 2].
	 */
	private List<Mossa> sortMossaByLevel(List<Mossa> input) {
		final List<Mossa> result = new ArrayList<Mossa>();
		int currentLevel = 0;
		// Repeatedly takes the first move of the current level, moving to the next level when none is left
		while (input.size() > 0) {
			boolean found = false;
			for (final Mossa m : input) {
				if (m.getLivello() == currentLevel) {
					found = true;
					result.add(m);
					input.remove(m);
					break;
				}
			}
			if (!found) {
				currentLevel++;
			}
		}
		return result;
	}

	private List<Mossa> filterMossaByStile(MossaStileType stile, List<Mossa> input) {
		final List<Mossa> result = new ArrayList<Mossa>();
		for (final Mossa m : input) {
			if (m.getStile() == stile) {
				result.add(m);
			}
		}
		return result;
	}

	/**
	 * Fire, water, earth, air and blood spells ride a particle effect started at the caster; any
	 * other style uses a cyan unit sphere added to the scene. Progress starts at 0 for the caller
	 * to set, and the effect joins effects.
	 */
	private mm.adventuro.ui.combat.AttackEffect createAttackEffect(Creatura attacker, Creatura target, Matrix4 transform, Mossa mossa) {
		mm.adventuro.ui.combat.AttackEffect attack;
		if (mossa.getStile() == MossaStileType.FUOCO) {
			final ParticleEffect particle = playParticleEffect(transform.cpy(), "meteor");
			attack = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, particle, transform.cpy(), attacker, target);
		} else if (mossa.getStile() == MossaStileType.ACQUA) {
			final ParticleEffect particle = playParticleEffect(transform.cpy(), "ice");
			attack = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, particle, transform.cpy(), attacker, target);
		} else if (mossa.getStile() == MossaStileType.TERRA) {
			final ParticleEffect particle = playParticleEffect(transform.cpy(), "earth");
			attack = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, particle, transform.cpy(), attacker, target);
		} else if (mossa.getStile() == MossaStileType.ARIA) {
			final ParticleEffect particle = playParticleEffect(transform.cpy(), "air");
			attack = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, particle, transform.cpy(), attacker, target);
		} else if (mossa.getStile() == MossaStileType.SANGUE) {
			final ParticleEffect particle = playParticleEffect(transform.cpy(), "blood");
			attack = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, particle, transform.cpy(), attacker, target);
		} else {
			final Material material = new Material(ColorAttribute.createDiffuse(Color.CYAN));
			final Model model = modelBuilder.createSphere(1f, 1f, 1f, 12, 12, material, Usage.Position | Usage.Normal);
			final ModelInstance instance = new ModelInstance(model);
			attack = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, instance, attacker, target);
			instance.transform = transform.cpy();
			sceneInstances.add(instance);
		}
		effects.add(attack);
		return attack;
	}

	/**
	 * Ranged projectile: an olive sphere for moves that isMoveLocked accepts, otherwise a white
	 * arrow 1.5 units long along z.
	 */
	private mm.adventuro.ui.combat.AttackEffect createProjectile(Creatura attacker, Creatura target, Mossa mossa) {
		ModelInstance instance;
		if (game.isMoveLocked(mossa)) {
			final Material material = new Material(ColorAttribute.createDiffuse(Color.OLIVE));
			final Model model = modelBuilder.createSphere(1f, 1f, 1f, 12, 12, material, Usage.Position | Usage.Normal);
			instance = new ModelInstance(model);
		} else
		{
			final Material material = new Material(ColorAttribute.createDiffuse(Color.WHITE));
			final Model model = modelBuilder.createArrow(new Vector3(0, 0, 1.5f), new Vector3(0, 0, 0), material, Usage.Position
			| Usage.Normal);
			instance = new ModelInstance(model);
		}
		final mm.adventuro.ui.combat.AttackEffect effect = new mm.adventuro.ui.combat.AttackEffect(mossa, 0f, instance, attacker, target);
		effects.add(effect);
		sceneInstances.add(instance);
		return effect;
	}

	/**
	 * Stops tracking a particle effect, both in the system and in the list that startCombat
	 * clears.
	 */
	private void removeParticleEffect(ParticleEffect effect) {
		particleSystem.remove(effect);
		activeParticles.remove(effect);
	}

	/**
	 * Replaces the cone with a new one that is size wide and deep and size/2 tall, placed at
	 * position.
	 */
	private void createTargetCone(Vector3 position, float size, Color color) {
		clearTargetCone();
		final Material material = new Material(ColorAttribute.createDiffuse(color));
		targetCone = new ModelInstance(modelBuilder.createCone(size, size / 2, size, 24, material, Usage.Position | Usage.Normal));
		targetCone.transform.setToTranslation(position);
		sceneInstances.add(targetCone);
	}

	/**
	 * Frame time is min(0.1, 3/frames), which caps the run at 3 seconds. The 40 explosion frames
	 * last 0.075 s each, and the 15 earth frames last 0.1 s each, 1.5 s in all.
	 */
	private void startEffectAnimation(Vector3 position, TextureRegion[] textures) {
		animationTime = 0;
		effectAnimation = new Animation(Math.min(.1f, 3f / textures.length), textures);
		animationPosition = position;
	}

	/**
	 * null shows the current page. true or false steps forward or back with wraparound, so with 3
	 * pages, next from index 2 goes to 0. With a target chosen, a purple blast ring appears when
	 * any move on the new page passes isMoveAvailable.
	 */
	void changeMovePage(Boolean next) {
		if (targetCreature != null) {
			removeRangeMarker(targetCreature);
		}
		if (next == null) {
			stage.addActor(movePages.get(movePageIndex));
		} else {
			movePages.get(movePageIndex).remove();
			if (next) {
				movePageIndex++;
			} else
			{
				movePageIndex--;
			}
			if (movePageIndex >= movePages.size()) {
				movePageIndex = 0;
			} else if (movePageIndex < 0) {
				movePageIndex = movePages.size() - 1;
			}
			final MoveBar page = movePages.get(movePageIndex);
			stage.addActor(page);
			if (targetCreature != null) {
				boolean showAoe = false;
				for (final Mossa mossa : page.getMoves()) {
					if (game.isMoveAvailable(mossa)) {
						showAoe = true;
						break;
					}
				}
				if (showAoe) {
					createRangeMarker(targetCreature, toMapUnits((float) game.getBlastRadius() * 2f), Color.PURPLE);
					uiState.showTopic(ScreenType.AOE);
				}
			}
		}
	}

	private void addMessage(String msg, Creatura[] cs) {
		addColoredMessage(msg, cs, null);
	}

	/**
	 * Messages last 1.5 seconds and default to white. Each named creature gets a yellow arrow,
	 * which render removes together with the message.
	 */
	private void addColoredMessage(String msg, Creatura[] cs, Color color) {
		messages.add(new CreatureGroup(msg, 1.5f, color == null ? Color.WHITE : color, cs));
		if (cs != null) {
			for (final Creatura c : cs) {
				showArrowMarker(c, Color.YELLOW);
			}
		}
	}

	/**
	 * Queues model paths, adding the models/ prefix when it is absent; nothing loads until
	 * startCombat calls finishLoading.
	 */
	private void loadModels(Set<String> paths) {
		for (String path : paths) {
			if (!path.toLowerCase().startsWith("models/")) {
				path = "models/" + path;
			}
			if (!assets.isLoaded(path)) {
				assets.load(path, Model.class);
			}
		}
	}

	/**
	 * Shows floating text for each hit at once: the amount plus "+" for a critical effect, purple
	 * for critical hits and red otherwise. The wounded and critical sounds play at most once per
	 * call. Critical effects add a log line by damage type, and a dialog for some hits on
	 * creatures where isCaptured is true.
	 */
	private void showDamage(InfoCreaturaCombat info) {
		if (info.getListaDannoCausato().size() > 0) {
			context.getUiRenderer().playSound("audio/wounded.mp3");
		}
		boolean criticalPlayed = false;
		for (final InfoDannoCausato dmg : info.getListaDannoCausato()) {
			showFloatingText(dmg.getBersaglio(),
			dmg.getDanno()
			+ (dmg.isEffettoCritico() ? "+" :
			Messages.getMessage("Combat3dScreen.233")),
			(dmg.isCritico() ? Color.PURPLE : Color.RED));
			if (dmg.isEffettoCritico()) {
				if (!criticalPlayed) {
					context.getUiRenderer().playSound("audio/critical.mp3");
					criticalPlayed = true;
				}
				if (dmg.getDannoTipo() == null && context.getConfig().isDetailedCombatLog()) {
					addMessage(Messages.getMessage("Combat3dScreen.235")
					+ dmg.getBersaglio().getNome(), new Creatura[] { dmg.getBersaglio() });
				} else
				if (dmg.getDannoTipo() != null) {
					switch (dmg.getDannoTipo()) {
					case IMPATTO: {
						String msg = Messages.getMessage("Combat3dScreen.236") + dmg.getBersaglio().getNome()
						+ Messages.getMessage("Combat3dScreen.237");
						addMessage(msg, new Creatura[] { dmg.getBersaglio() });
						if (game.isCaptured(dmg.getBersaglio())) {
							showDialog(Messages.getMessage("Combat3dScreen.CRT"), msg);
						}
						break;
					}
					case PERFORAZIONE:
					addMessage(Messages.getMessage("Combat3dScreen.238")
					+ dmg.getBersaglio().getNome()
					+ Messages.getMessage("Combat3dScreen.239"), new Creatura[] { dmg.getBersaglio() });
					break;
					case TAGLIO:
					addMessage(dmg.getBersaglio().getNome()
					+ Messages.getMessage("Combat3dScreen.240"), new Creatura[] { dmg.getBersaglio() });
					break;
					default:
					break;
					}
				}
			}
			if (dmg.isShamanAvoidedDeath() && game.isCaptured(dmg.getBersaglio())) {
				showDialog(Messages.getMessage("Combat3dScreen.SHT"),
				dmg.getBersaglio().getNome() + " " + Messages.getMessage("Combat3dScreen.SHM"));
			}
		}
	}

	private void showRangeMarker(Creatura target, float radius) {
		createRangeMarker(target, radius, Color.GREEN);
	}

	/**
	 * Builds a fresh arrow from one unit scale above the head down to the head, shifted by the
	 * current bobOffset so it moves in step with the others. A failed bounds calculation falls
	 * back to the unit scale. The arrow's model is disposed when it is removed.
	 */
	void showArrowMarker(Creatura target, Color color) {
		removeArrowMarker(target);

		final Material material = new Material(ColorAttribute.createDiffuse(color));
		final float scale = getUnitScale();
		final ModelInstance instance = findInstance(target);
		instance.transform.getTranslation(tempVector);

		float height = 0;
		final BoundingBox box = new BoundingBox();
		try {
			instance.calculateBoundingBox(box);
			height = box.getHeight();
		} catch (final Exception ex) {
			height = getUnitScale();
		}

		final Model model = modelBuilder.createArrow(tempVector.x, scale
		+ (tempVector.y + instance.transform.getScaleY() * height) + bobOffset, tempVector.z, tempVector.x,
		height * instance.transform.getScaleY() + tempVector.y + bobOffset, tempVector.z, 0.3f, 0.2f, 5, 4, material, Usage.Position
		| Usage.Normal);
		final ModelInstance arrow = new ModelInstance(model);
		arrowMarkers.put(target, arrow);
		sceneInstances.add(arrow);
	}

	/**
	 * When distances are enabled, draws an arrow from the creature to position with a label in
	 * combat units, truncated, so 12.8 shows as 12'. The new label replaces any earlier one in the
	 * scene.
	 */
	private void showDistance(Creatura current, Vector3 position, Color color) {
		if (context.getConfig().isDistancesInCombat()) {
			final Material material = new Material(ColorAttribute.createDiffuse(color));
			findInstance(current).transform.getTranslation(tempVector);

			final Model lineModel = modelBuilder.createArrow(tempVector, position, material, Usage.Position | Usage.Normal);
			if (distanceLabel != null) {
				sceneInstances.removeValue(distanceLabel.getModel(), true);
			}
			final Vector3 labelCenter = new Vector3((tempVector.x + position.x) / 2,
			(tempVector.y + position.y) / 2, (tempVector.z + position.z) / 2);
			final float[] pos1 = game.getPosition(current);
			final float[] pos2 = toMapPosition(position.x, position.z);
			final double dist = AdventuroUtils.distance(pos1[0], pos1[1], pos2[0], pos2[1]);
			String label = ((int) dist) + "'";
			distanceLabel = new ModelLabel(new ModelInstance(lineModel), label, labelCenter, color);
			sceneInstances.add(distanceLabel.getModel());
		}
	}

	private void showFloatingText(Creatura target, String text, Color color) {
		showFloatingTextWithFont(target, text, color, null);
	}

	/**
	 * A negative alpha works as a delay: render raises it by textRiseSpeed per frame and starts
	 * drawing at zero. If this creature's last text has not yet risen one cap height, the new text
	 * starts that far behind it, so a cap of 20 and an old alpha of 5 give -15.
	 */
	private void showFloatingTextWithFont(Creatura target, String text, Color color, BitmapFont font) {
		final ModelTextInfo old = lastFloatingText.get(target);
		final ModelTextInfo info = new ModelTextInfo(findInstance(target), text, color, 0, 2f);
		if (old != null && old.getAlpha() < fonts[0].getCapHeight()) {
			info.setAlpha(old.getAlpha() - fonts[0].getCapHeight());
		}
		info.setFont(font);
		lastFloatingText.put(target, info);
		floatingTexts.add(info);
	}

	/**
	 * Lays footprints every unit scale from the creature's position toward the destination in
	 * params, given in combat coordinates, up to game.getDifficulty() converted to world units. A
	 * 10-unit path with unit scale 3 gets prints at 3, 6 and 9. All prints share the cached model,
	 * so removing them disposes nothing.
	 */
	private void showMovementPath(Creatura creatura, float[] params) {
		removeFootprints(creatura);
		final float tileSize = toMapUnits(1);
		Model model = cachedModels.get("passi");
		if (model == null) {
			final Material mat = new Material(TextureAttribute.createDiffuse(loadTexture("img/steps.png")));
			mat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 0.5f));
			model = modelBuilder.createBox(tileSize, .005f, tileSize, mat, Usage.Position | Usage.Normal
			| Usage.TextureCoordinates);
			cachedModels.put("passi", model);
		}
		final float[] fromPos = game.getPosition(creatura);
		final float[] mapPos = toMapCoordinates(fromPos[0], fromPos[1]);
		final float[] toPos = toMapCoordinates(params[0], params[1]);
		double remaining = Math.min(AdventuroUtils.distance(mapPos[0], mapPos[1], toPos[0],
		toPos[1]), toMapUnits((float) game.getDifficulty()));
		final Vector3 direction = AdventuroUtils.directionBetween(new Vector3(mapPos[0], 0, mapPos[1]), new Vector3(
		toPos[0], 0, toPos[1])).scl(-1);
		final double angle = AdventuroUtils.angle(mapPos[0], mapPos[1], toPos[0], toPos[1]);
		// The box is one combat unit wide, so this scale makes each print one unit scale across.
		final float scale = getUnitScale() / tileSize;
		final float scl = getUnitScale();
		while (remaining > scl) {
			mapPos[0] += Math.cos(angle) * scl;
			mapPos[1] += Math.sin(angle) * scl;
			final ModelInstance foot = new ModelInstance(model);
			sceneInstances.add(foot);
			List<ModelInstance> list = footprintInstances.get(creatura);
			if (list == null) {
				list = new ArrayList<ModelInstance>();
				footprintInstances.put(creatura, list);
			}
			list.add(foot);
			foot.transform.set(new Vector3(mapPos[0], .06f, mapPos[1]), new Quaternion(), new Vector3(scale, scale, scale));
			AdventuroUtils.orientModel(foot, null, scale, direction, null);
			remaining -= scl;
		}
	}

	/**
	 * Clears the previous phase's markers, pages and arrows. Picking the active phase again
	 * toggles it off; otherwise the phase sets the camera mode and shows its menu, markers and
	 * tutorial. The attack and spell phases fall back with a dialog when no target qualifies.
	 */
	void selectPhase(CombatMoveType phase) {
		if (currentInstance == null) {
			return;
		}
		removeRangeMarker((Creatura) currentInstance.userData);
		clearTargetCone();
		saveCurrentTargets();
		removeFootprints((Creatura) currentInstance.userData);
		for (final Creatura c : combat().getCreature()) {
			removeDangerMarker(c);
		}
		for (final MoveBar bar : movePages) {
			bar.remove();
		}
		movePages.clear();
		prevPageButton.remove();
		nextPageButton.remove();
		if (currentPhase == phase) {
			currentPhase = null;
			clearTarget();
			showArrowMarker((Creatura) currentInstance.userData, Color.GREEN);
			cameraController.setMode(null);
			showTargetHighlights();
			return;
		}
		showTargetHighlights();
		currentPhase = phase;
		cameraController.setMode(phase);
		switch (phase) {
		case ATTACCO:
			// Reach comes from the weapon's range type, or melee when unarmed. The yellow ring is
			// drawn only for armed creatures, and unarmed ones search with a limit of 0.
			final double range = game.getRangeBonus(((Creatura) currentInstance.userData).getArma() != null
			? ((Creatura) currentInstance.userData).getArma().getPortata() : PortataType.MISCHIA);
			if (((Creatura) currentInstance.userData).getArma() != null) {
				createRangeMarker((Creatura) currentInstance.userData, toMapUnits((float) range * 2f), Color.YELLOW);
			}
			if (!selectTargets((Creatura) currentInstance.userData, true, false, true,
			((Creatura) currentInstance.userData).getArma() == null ? 0d : range)) {
				currentPhase = null;
				cameraController.setMode(null);
				removeRangeMarker((Creatura) currentInstance.userData);
				saveCurrentTargets();
				clearTargetCone();
				clearTarget();
				showDialog(Messages.getMessage("Combat3dScreen.155"), Messages.getMessage("Combat3dScreen.156"));
			} else {
				showPhaseMenu(CombatMoveType.ATTACCO, attackButtonTextures);
			}
			uiState.showTopic(ScreenType.MOSSA_ATTACCO);
			break;
		case DIFESA:
			showPhaseMenu(CombatMoveType.DIFESA, defenseButtonTextures);
			uiState.showTopic(ScreenType.MOSSA_DIFESA);
			break;
		case INCANTO:
			// Spells look for hostile targets only, with no distance limit.
			if (!selectTargets((Creatura) currentInstance.userData, false, false, true, null)) {
				currentPhase = null;
				cameraController.setMode(null);
				saveCurrentTargets();
				clearTargetCone();
				clearTarget();
				showDialog(Messages.getMessage("Combat3dScreen.157"), Messages.getMessage("Combat3dScreen.158"));
			} else {
				showPhaseMenu(CombatMoveType.INCANTO, spellButtonTextures);
			}
			uiState.showTopic(ScreenType.MOSSA_INCANTO);
			break;
		case MOVIMENTO:
			// The movement ring's diameter is one unit scale plus twice the difficulty in world
			// units, and every other living creature gets a danger sphere.
			showRangeMarker((Creatura) currentInstance.userData,
			getUnitScale() + toMapUnits((float) game.getDifficulty() * 2f));
			showPhaseMenu(CombatMoveType.MOVIMENTO, moveButtonTextures);
			for (final Creatura c : combat().getCreature()) {
				if (c.isDead() || c == (Creatura) currentInstance.userData) {
					continue;
				}
				showDangerMarker(c);
			}
			uiState.showTopic(ScreenType.MOSSA_MOVIMENTO);
			break;
		case ATTESA:
			showPhaseMenu(CombatMoveType.ATTESA, waitButtonTextures);
			uiState.showTopic(ScreenType.MOSSA_ATTESA);
			break;
		default:
			break;
		}
		uiState.showTopic(ScreenType.MOSSA);
	}

	/**
	 * Builds the move pages for a phase. Spells get one page per style, in the order blood, fire,
	 * air, earth, water; defenses get one page per shield style; other phases get a single page.
	 * Empty groups are skipped, moves of unlisted styles get no page, and page arrows appear only
	 * when there is more than one page.
	 */
	private void showPhaseMenu(CombatMoveType phase, Texture[][] textures) {
		final float w = Gdx.graphics.getWidth() * .15f;
		movePageIndex = 0;
		final List<Mossa> list = getAvailableMosse(phase);
		final List<List<Mossa>> lists = new ArrayList<List<Mossa>>();
		if (phase == CombatMoveType.INCANTO) {
			for (final MossaStileType stile : new MossaStileType[] {
					MossaStileType.SANGUE,
					MossaStileType.FUOCO,
					MossaStileType.ARIA,
					MossaStileType.TERRA,
					MossaStileType.ACQUA
			}) {
				final List<Mossa> l = filterMossaByStile(stile, list);
				if (l.size() > 0) {
					lists.add(l);
				}
			}
		} else if (phase == CombatMoveType.DIFESA) {
			for (final MossaStileType stile : new MossaStileType[] {
					MossaStileType.SCUDO,
					MossaStileType.PARATA,
					MossaStileType.NO_SCUDO
			}) {
				final List<Mossa> l = filterMossaByStile(stile, list);
				if (l.size() > 0) {
					lists.add(l);
				}
			}
		} else {
			lists.add(list);
		}
		for (final List<Mossa> l : lists) {

			movePages.add(new MoveBar(this, fonts[3], glyphLayout,
					(Creatura) currentInstance.userData, l,
					textures, Gdx.graphics.getWidth() * .2f, Gdx.graphics.getHeight() * .18f, Gdx.graphics.getWidth() * .2f,
					w, 128, 84));
		}
		changeMovePage(null);
		if (lists.size() > 1) {
			stage.addActor(prevPageButton);
			stage.addActor(nextPageButton);
		} else {
			prevPageButton.remove();
			nextPageButton.remove();
		}
	}

	/**
	 * Identity check against the cached models, which startCombat scales differently from loaded
	 * ones.
	 */
	private boolean isCachedModel(Model model) {
		for (final String key : cachedModels.keySet()) {
			if (model == cachedModels.get(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the targets and marks them in red, returning false when none qualify. A null max
	 * passes no distance limit.
	 */
	private boolean selectTargets(Creatura creatura, boolean includeNeutral, boolean includeFriendly, boolean includeHostile, Double max) {
		currentTargets = game.findTargets(creatura, includeNeutral, includeFriendly, includeHostile, max == null ? null
		: (float) (double) max);
		for (final Creatura c : currentTargets) {
			showArrowMarker(c, Color.RED);
		}
		return currentTargets.size() > 0;
	}

	/**
	 * Converts combat coordinates to world xz centred on the origin: with a side of 100 and
	 * mapSize 200, x 25 becomes -50. mapSize / 2 is integer division.
	 */
	private float[] toMapCoordinates(float x, float y) {
		return new float[] {
				x / combat().getLato() * mapSize - mapSize / 2,
				y / combat().getLato() * mapSize - mapSize / 2
		};
	}

	/**
	 * Inverse of toMapUnits: 10 world units become 5 with a side of 100 and mapSize 200.
	 */
	private float fromMapUnits(float value) {
		return value / mapSize * combat().getLato();
	}

	/**
	 * Per-phase move list for the active creature. It is fetched from the game, filtered to moves
	 * not on cooldown and sorted by level, then cached until beginTurn clears the cache.
	 */
	private List<Mossa> getAvailableMosse(CombatMoveType phase) {
		List<Mossa> list = mossaCache.get(phase);
		if (list != null) {
			return list;
		}
		switch (phase) {
		case ATTESA:
			list = game.getMovesOf((Creatura) currentInstance.userData);
			break;
		case MOVIMENTO:
			list = game.isDead((Creatura) currentInstance.userData) ? game
			.getLearnedMoves((Creatura) currentInstance.userData) : new ArrayList<Mossa>();
			break;
		case ATTACCO:
			list = game.getMovesFor((Creatura) currentInstance.userData, true);
			break;
		case DIFESA:
			list = game.getAvailableMoves((Creatura) currentInstance.userData, true);
			break;
		case INCANTO:
			list = game.getCombatMoves((Creatura) currentInstance.userData);
			break;
		default:
			break;
		}
		final List<Mossa> internals = new ArrayList<Mossa>();
		for (final Mossa m : list) {
			if (!game.isOnCooldown((Creatura) currentInstance.userData, m)) {
				internals.add(m);
			}
		}
		list = internals;
		list = sortMossaByLevel(list);

		mossaCache.put(phase, list);
		return list;
	}

	@Override
	public void resize(int width, int height) {
	}

	/**
	 * Music starts when visible was already set. The call then marks the screen visible, installs
	 * the input chain and requests the introductory tutorials.
	 */
	@Override
	public void show() {
		if (visible) {
			context.getUiRenderer().playMusic(battleMusic[random.nextInt(battleMusic.length)]);
		}
		visible = true;
		Gdx.input.setInputProcessor(inputMultiplexer);
		uiState.showTopic(ScreenType.STILI);
		uiState.showTopic(ScreenType.COMBAT_MAP);
		uiState.showTopic(ScreenType.AZIONI_MAPPA);
		uiState.showTopic(ScreenType.MINIATURE);
	}

	/**
	 * Moves the camera to the target plus cameraOffset and points it at the target, so target (10,
	 * 0, 5) puts the camera at (10, 100, -95). The zoom is then reset.
	 */
	void moveCamera(Vector3 targetPosition) {
		camera.up.set(0, 1, 0);
		cameraTarget = targetPosition;
		camera.position.set(cameraOffset.cpy().add(new Vector3(cameraTarget.x, 0, cameraTarget.z)));
		camera.lookAt(cameraTarget);
		camera.update();
		cameraController.resetZoom();
	}

	/**
	 * Converts world xz back to combat coordinates, the inverse of toMapCoordinates: with a side
	 * of 100 and mapSize 200, -50 becomes 25.
	 */
	private float[] toMapPosition(float x, float y) {
		final float s = combat().getLato();
		return new float[] {
				(mapSize / 2 + x) * s / mapSize,
				s * (mapSize / 2 + y) / mapSize
		};
	}

	/**
	 * Draws the current sprite frame centred on the projected point, 40% of the screen width plus
	 * five times the zoom delta. Time advances only while the frame is drawn, and the position is
	 * cleared once the animation has finished.
	 */
	private void drawEffectAnimation(float delta) {
		if (animationPosition == null) {
			return;
		}
		if (effectAnimation.isAnimationFinished(animationTime)) {
			animationPosition = null;
		} else {
			final Vector3 projectedPosition = camera.project(new Vector3(animationPosition));
			final TextureRegion tex = (TextureRegion) effectAnimation.getKeyFrame(animationTime, false);
			final float size = Gdx.graphics.getWidth() * .4f + cameraController.getZoomDelta() * 5;
			batch.draw(tex, projectedPosition.x - size / 2, projectedPosition.y - size / 2, size, size);
			animationTime += delta;
		}
	}

	/**
	 * The creature's own model file wins, with models/ prefixed when absent. Otherwise, creatures
	 * where isCaptured is true use modelPathFor and the rest use the goblin. The model must
	 * already be loaded, since AssetManager.get throws for an unloaded path.
	 */
	private Model loadCreatureModel(Creatura creatura) {
		Model model;
		if (creatura.getModelFileName() != null) {
			model = assets.get((creatura.getModelFileName().toLowerCase().startsWith("models/") ? "" : "models/")
			+ creatura.getModelFileName(), Model.class);
		} else {
			if (game.isCaptured(creatura)) {
				final String path = AdventuroUtils.modelPathFor(creatura);
				model = assets.get(path);
			} else
			{
				model = assets.get("models/goblin/goblin.g3db", Model.class);
			}
		}
		return model;
	}

	/**
	 * Index 0 is read as the maximum and index 1 as the current value. The concentration bar shows
	 * only for creatures with a positive maximum.
	 */
	final void showCreatureStats(Creatura creatura) {
		removeHudBars();
		hpBar.setCurrent((int) creatura.getStats().getStamina()[1]);
		hpBar.setMax((int) creatura.getStats().getStamina()[0]);
		stage.addActor(hpBar);
		if (creatura.getStats().getConcentrazione()[0] > 0) {
			concentrationBar.setCurrent((int) creatura.getStats().getConcentrazione()[1]);
			concentrationBar.setMax((int) creatura.getStats().getConcentrazione()[0]);
			stage.addActor(concentrationBar);
		}
	}

	/**
	 * Each arrow owns its model, so removing the arrow disposes the model as well.
	 */
	final void removeArrowMarker(Creatura target) {
		final ModelInstance instance = arrowMarkers.get(target);
		if (instance != null) {
			sceneInstances.removeValue(instance, true);
			instance.model.dispose();
			arrowMarkers.remove(target);
		}
	}

	/**
	 * Each ring owns its model, so removing the ring disposes the model as well.
	 */
	private void removeRangeMarker(Creatura target) {
		final ModelInstance instance = rangeMarkers.get(target);
		if (instance != null) {
			sceneInstances.removeValue(instance, true);
			instance.model.dispose();
			rangeMarkers.remove(target);
		}
	}

	/**
	 * Grey sphere at 80% opacity whose width is twice the danger radius in world units.
	 */
	private void showDangerMarker(Creatura c) {
		removeDangerMarker(c);
		final float radius = toMapUnits(game.getDangerRadius()) * 2f;
		final Material material = new Material(ColorAttribute.createDiffuse(Color.GRAY));
		material.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, 0.8f));
		final Model model = modelBuilder.createSphere(radius, 0.1f, radius, 24, 24, material, Usage.Position | Usage.Normal);
		final ModelInstance instance = new ModelInstance(model);
		dangerMarkers.put(c, instance);
		findInstance(c).transform.getTranslation(tempVector);
		instance.transform.setToTranslation(tempVector);
		sceneInstances.add(instance);
	}

	private void removeDangerMarker(Creatura c) {
		final ModelInstance instance = dangerMarkers.get(c);
		if (instance != null) {
			sceneInstances.removeValue(instance, true);
			instance.model.dispose();
			dangerMarkers.remove(c);
		}
	}

	/**
	 * Drops the footprints from the scene; their model is shared, so it is kept.
	 */
	final void removeFootprints(Creatura c) {
		final List<ModelInstance> list = footprintInstances.get(c);
		if (list != null) {
			for (final ModelInstance i : list) {
				sceneInstances.removeValue(i, true);
			}
			footprintInstances.remove(c);
		}
	}

	/**
	 * The creature's position in world xz.
	 */
	final float[] getScreenPosition(Creatura creatura) {
		final float[] position = getCreaturePosition(creatura);
		return toMapCoordinates(position[0], position[1]);
	}

	/**
	 * Uses img/tmp_mob_portrait.png when the creature has no portrait file.
	 */
	private Texture getPortrait(Creatura c) {
		return c.getPortraitFileName() == null ? loadTexture("img/tmp_mob_portrait.png") : loadTexture(
		c.getPortraitFileName());
	}

	/**
	 * Linear scan of the scene by id; returns null when no instance holds that creature.
	 */
	final ModelInstance findInstance(Creatura creatura) {
		for (final ModelInstance model : sceneInstances) {
			if (model.userData != null && model.userData instanceof Creatura
			&& ((Creatura) model.userData).getId().equals(creatura.getId())) {
				return model;
			}
		}
		return null;
	}

	/**
	 * Cached Pf over PfMax, computed on first use; updateHealth overwrites it when damage lands.
	 */
	private float getHealthRatio(Creatura c) {
		Float ratio = healthRatios.get(c);
		if (ratio == null) {
			ratio = (float) c.getPf() / c.getPfMax();
			healthRatios.put(c, ratio);
		}
		return ratio;
	}

	@Override
	public void pause() {
	}

	/**
	 * Fetched lazily; startCombat refreshes it.
	 */
	private Combat combat() {
		if (combat == null) {
			this.combat = game.getCombat();
		}
		return combat;
	}

	/**
	 * Queues the mobs' models, using the goblin for a mob that names none.
	 */
	private void loadCreatureModels() {
		final Set<String> list = new HashSet<String>();
		for (final Creatura c : combat().getMobs()) {
			list.add(c.getModelFileName() != null ? c.getModelFileName() : "models/goblin/goblin.g3db");
		}
		loadModels(list);
	}

	/**
	 * Recomputes the ratio, capped at 1 when Pf exceeds PfMax, and pushes it to the matching party
	 * panel and the target panel. The death sound plays when a panel's ratio goes from above 0 to
	 * 0 or below.
	 */
	final void updateHealth(Creatura target) {
		if (target != null) {
			final float ratio = target.getPf() > target.getPfMax() ? 1f : (float) target.getPf() / target.getPfMax();
			healthRatios.put(target, ratio);
			for (final CreaturaActor panel : creaturePanels) {
				if (panel.getCreatura().getId().equals(target.getId())) {
					final boolean alive = panel.getHealthRatio() > 0;
					panel.setHealthRatio(ratio);
					final boolean dead = !(panel.getHealthRatio() > 0);
					if (alive && dead) {
						context.getUiRenderer().playSound("audio/death.mp3");
					}
					break;
				}
			}
			if (targetPanel != null && targetPanel.getCreatura().getId().equals(target.getId())) {
				targetPanel.setHealthRatio(ratio);
			}
		}
	}

	/**
	 * Queues the modelPathFor path of each creature where isCaptured is true.
	 */
	private void loadTargetModels() {
		final Set<String> list = new HashSet<String>();
		for (final Creatura c : combat().getCreature()) {
			if (game.isCaptured(c)) {
				list.add(AdventuroUtils.modelPathFor(c));
			}
		}
		loadModels(list);
	}

	/**
	 * Walls and puddles are built in code and need no file; trees, rocks and houses are queued,
	 * with the rock as the fallback.
	 */
	private void loadObstacleModels() {
		final Set<String> list = new HashSet<String>();
		for (final Ostacolo ost : combat().getOstacoli()) {
			switch (ost.getTipo()) {
				case MURO:
				case POZZA:
				break;
				case ALBERO:
					list.add("models/albero/albero.g3db");
					break;
				case ROCCIA:
					list.add(rockModelPath);
					break;
				case CASA:
					list.add("models/casa1/casa.g3db");
					break;
				default:
					list.add(rockModelPath);
					break;
			}
		}
		loadModels(list);
	}

	/**
	 * Danger radius in world units, used as the size of one creature: a radius of 5 with a side of
	 * 100 and mapSize 200 gives 10. It is zero before a combat exists.
	 */
	public float getUnitScale() {
		return combat() == null ? 0 : game.getDangerRadius() / combat().getLato() * mapSize;
	}

	/**
	 * Same reach rule as the attack phase, but nothing is marked.
	 */
	private boolean hasTargetsInRange() {
		final float range = (float) game.getRangeBonus(((Creatura) currentInstance.userData).getArma() != null ? ((Creatura) currentInstance.userData)
		.getArma().getPortata() : PortataType.MISCHIA);
		return game.findTargets((Creatura) currentInstance.userData, true, false, true,
		((Creatura) currentInstance.userData).getArma() == null ? 0f : range).size() > 0;
	}

	/**
	 * Lays out the command buttons left to right, skipping those with no moves so the gaps close
	 * up; at 1000 pixels wide, the first three visible buttons start at x 50, 225 and 400. Attack
	 * also needs a target within reach. The retreat button appears when game.isOutmatched() holds.
	 */
	final void updateActionButtons() {
		partyButton.remove();
		nextRoundButton.remove();
		autoRoundButton.remove();
		final float w = Gdx.graphics.getWidth() * .15f;
		final float x = Gdx.graphics.getWidth() * 0.05f;
		final float y = Gdx.graphics.getHeight() * .05f;
		final float margin = Gdx.graphics.getWidth() * .025f;
		int i = 0;
		if (getAvailableMosse(CombatMoveType.ATTACCO).size() > 0 && hasTargetsInRange()) {
			attackButton.setBounds(x + (i++) * (w + margin), y, w, w);
			stage.addActor(attackButton);
		} else
		{
			attackButton.remove();
		}
		if (getAvailableMosse(CombatMoveType.INCANTO).size() > 0) {
			spellButton.setBounds(x + (i++) * (w + margin), y, w, w);
			stage.addActor(spellButton);
		} else
		{
			spellButton.remove();
		}
		if (getAvailableMosse(CombatMoveType.DIFESA).size() > 0) {
			defenseButton.setBounds(x + (i++) * (w + margin), y, w, w);
			stage.addActor(defenseButton);
		} else
		{
			defenseButton.remove();
		}
		if (getAvailableMosse(CombatMoveType.MOVIMENTO).size() > 0) {
			moveButton.setBounds(x + (i++) * (w + margin), y, w, w);
			stage.addActor(moveButton);
		} else
		{
			moveButton.remove();
		}
		if (getAvailableMosse(CombatMoveType.ATTESA).size() > 0) {
			waitButton.setBounds(x + (i++) * (w + margin), y, w, w);
			stage.addActor(waitButton);
		} else
		{
			waitButton.remove();
		}
		if (game.isOutmatched()) {
			stage.addActor(retreatButton);
			uiState.showTopic(ScreenType.RITIRATA);
		} else
		{
			retreatButton.remove();
		}
	}

	/**
	 * Swaps the command buttons for the party, next round and auto round buttons.
	 */
	private void showPartyButtons() {
		attackButton.remove();
		spellButton.remove();
		defenseButton.remove();
		moveButton.remove();
		waitButton.remove();
		retreatButton.remove();
		stage.addActor(partyButton);
		stage.addActor(nextRoundButton);
		stage.addActor(autoRoundButton);
	}

	/**
	 * Textured red circle markers, three unit scales wide, under the creatures near the active
	 * one.
	 */
	private void showTargetHighlights() {
		for (final Creatura target : game.getNearby((Creatura) currentInstance.userData)) {
			createRangeMarker(target, getUnitScale() * 3, null);
		}
	}

	private void removeHudBars() {
		hpBar.remove();
		concentrationBar.remove();
	}

	/**
	 * Disposes every arrow model and empties the map.
	 */
	final void removeArrowMarkers() {
		for (final Creatura c : arrowMarkers.keySet()) {
			sceneInstances.removeValue(arrowMarkers.get(c), true);
			arrowMarkers.get(c).model.dispose();
		}
		arrowMarkers.clear();
	}

	private void clearVisibleCreatures() {
		visibleCreatures.clear();
	}

	/**
	 * Copies the keys for the same reason as clearDangerMarkers.
	 */
	final void removeRangeMarkers() {
		final Set<Creatura> keys = new HashSet<Creatura>(rangeMarkers.keySet());
		for (final Creatura c : keys) {
			removeRangeMarker(c);
		}
	}

	/**
	 * Builds everything for a new combat: lighting from the combat's light setting, a reset of
	 * per-combat state, terrain, and model loading that blocks until every queued asset is in.
	 * Then come torches, creatures, obstacles, party panels and buttons, pending footprints, and
	 * the first status replay. mapSize is the terrain side in world units.
	 */
	public void startCombat(int mapSize, Color clearColor, boolean lanterns) {
		this.clearColor = clearColor;
		this.combat = game.getCombat();
		pendingEndMessage = false;
		statusErrorShown = false;
		environment = new Environment();
		// Daylight applies when the lighting type is GIORNO, or NATURALE while game.isDay().
		// Night applies for NOTTE, or NATURALE otherwise. Any other type gets warm light.
		if ((game.isDay() && combat().getLuce() == LuceCombatType.NATURALE) || combat().getLuce() == LuceCombatType.GIORNO) {
			environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.8f, 0.8f, 0.8f, 1f));
			environment.add(new DirectionalLight().set(Color.WHITE, -10f, -10f, -15f));
		} else if ((!game.isDay() && combat().getLuce() == LuceCombatType.NATURALE)
		|| combat().getLuce() == LuceCombatType.NOTTE) {
			environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.3f, 0.3f, 0.5f, 1f));
			environment.add(new DirectionalLight().set(Color.GRAY, 10f, -10f, 15f));
		} else {
			environment.set(new ColorAttribute(ColorAttribute.AmbientLight, 0.7f, 0.6f, 0.6f, 1f));
			environment.add(new DirectionalLight().set(Color.YELLOW, 10f, -10f, 15f));
		}
		// The round buttons and autoRound are synced again with the manual round setting.
		nextRoundButton.setChecked(context.getConfig().isCombatRoundPassManual());
		autoRoundButton.setChecked(!context.getConfig().isCombatRoundPassManual());
		autoRound = !context.getConfig().isCombatRoundPassManual();
		if (!autoRound) {
			uiState.showTopic(ScreenType.PROSSIMO_ROUND);
		}
		clearDistanceLabel();
		disposeCachedModels();
		if (targetPanel != null) {
			targetPanel.remove();
		}
		deadCreatures.clear();
		clearVisibleCreatures();
		combatFinished = false;
		this.mapSize = mapSize;
		healthRatios.clear();
		boundingBoxes.clear();
		// The marker maps are emptied here; their instances leave the scene with
		// sceneInstances.clear below.
		rangeMarkers.clear();
		dangerMarkers.clear();
		// Places the side-length caption: shifted a tenth of the map in x and half the map back in
		// z, scaled to 0.08 and turned 180° about (0, 1, 0.9). render recomputes the same matrix
		// each frame.
		mapTransform.idt().translate(mapSize * 0.1f, 0, -mapSize * 0.5f).scl(0.08f)
		.rotate(0, 1, 0.9f, 180);
		for (final ParticleEffect pe : activeParticles) {
			particleSystem.remove(pe);
		}
		activeParticles.clear();
		for (final Button b : swapButtons) {
			b.remove();
		}
		swapButtons.clear();
		if (movePages != null) {
			for (final MoveBar bar : movePages) {
				bar.remove();
			}
			movePages.clear();
		}
		if (prevPageButton != null) {
			prevPageButton.remove();
		}
		if (nextPageButton != null) {
			nextPageButton.remove();
		}
		currentPhase = null;
		showNames = context.getConfig().isNomiCombat();
		cameraTarget = new Vector3(0, 0, 0);
		// The scene restarts with the terrain as its first instance.
		sceneInstances.clear();
		sceneInstances.add(createTerrain(mapSize));
		moveCamera(cameraTarget);
		loadTargetModels();
		loadCreatureModels();
		loadObstacleModels();
		if (lanterns) {
			assets.load("models/torcia/torch.g3db", Model.class);
		}
		// Blocks until every queued model and particle effect is loaded, including the sword and
		// shield queued in the constructor; the get calls below depend on this.
		assets.finishLoading();
		if (lanterns) {
			// Two torches sit at the left and right edges, scaled to 4 combat units, with the
			// second turned 180°. Each gets a flame at (-0.25, 0.9, 0) in the torch's local space,
			// scaled to 0.3.
			final Model torch = assets.get("models/torcia/torch.g3db", Model.class);
			final float torchScale = toMapUnits(4f);
			ModelInstance instance = new ModelInstance(torch);
			sceneInstances.add(instance);
			instance.transform.set(new Vector3(mapSize * 0.5f, 1f, 0), new Quaternion(), new Vector3(torchScale,
			torchScale, torchScale));
			instance.calculateTransforms();
			Matrix4 transform = instance.transform.cpy();
			transform.translate(-.25f, .9f, 0);
			playParticleEffect(transform, "fiamma").scale(new Vector3(.3f, .3f, .3f));
			instance = new ModelInstance(torch);
			sceneInstances.add(instance);
			instance.transform.set(new Vector3(-mapSize * 0.51f, 1f, 0), new Quaternion(), new Vector3(torchScale,
			torchScale, torchScale));
			instance.transform.rotate(Vector3.Y, 180);
			instance.calculateTransforms();
			transform = instance.transform.cpy();
			transform.translate(-.25f, .9f, 0);
			playParticleEffect(transform, "fiamma").scale(new Vector3(.3f, .3f, .3f));
		}
		// Creatures where isCaptured is true get their class colour written into the model's
		// materials before the instance is created, plus bounds when these can be computed. Each
		// is placed at its position and turned 180° about Y.
		final float scale = getUnitScale();
		for (final Creatura c : combat().getCreature()) {
			if (game.isCaptured(c)) {
				final Model model = loadCreatureModel(c);
				for (final Material mat : model.materials) {
					mat.set(ColorAttribute.createDiffuse(AdventuroUtils.colorForClass(c.getClasse())));
				}
				final BoundingBox box = new BoundingBox();
				try {
					model.calculateBoundingBox(box);
					boundingBoxes.put(c, box);
				} catch (final Exception ex) {
				}
				final ModelInstance instance = new ModelInstance(model);
				sceneInstances.add(instance);
				instance.userData = c;
				final float[] pos = getScreenPosition(c);
				instance.transform.setToTranslation(pos[0], 0, pos[1]);
				instance.transform.scale(scale, scale, scale);
				instance.transform.rotate(Vector3.Y, 180);
				instance.calculateTransforms();
			}
		}
		// Mobs get the colour for no class and are not turned.
		for (final Creatura c : combat().getMobs()) {
			final Model model = loadCreatureModel(c);
			for (final Material mat : model.materials) {
				mat.set(ColorAttribute.createDiffuse(AdventuroUtils.colorForClass((ClasseType) null)));
			}
			final BoundingBox box = new BoundingBox();
			model.calculateBoundingBox(box);
			boundingBoxes.put(c, box);
			final ModelInstance instance = new ModelInstance(model);
			sceneInstances.add(instance);
			instance.userData = c;
			final float[] pos = getScreenPosition(c);
			instance.transform.setToTranslation(pos[0], 0, pos[1]);
			instance.transform.scale(scale, scale, scale);
			instance.calculateTransforms();
		}
		// Loaded obstacle models are scaled uniformly so that their bounding width equals the
		// radius in world units: a radius of 4, which is 8 world units with a side of 100 and
		// mapSize 200, on a model 2 wide gives a scale of 4. Walls and puddles are scaled in x and
		// z by half the radius in world units and keep their height. Each obstacle gets a random
		// quarter turn.
		final float tileSize = toMapUnits(1);
		for (final Ostacolo ostacolo : combat().getOstacoli()) {
			float height = getUnitScale();
			float altezza = 0;
			Model model = null;
			String path = null;
			switch (ostacolo.getTipo()) {
			case ALBERO:
				path = "models/albero/albero.g3db";
				break;
			case CASA:
				path = "models/casa1/casa.g3db";
				break;
			case MURO:
				model = cachedModels.get("muro");
				if (model == null) {
					final Material mat = new Material(TextureAttribute.createDiffuse(loadTexture("models/textures/muro.jpg")));
					model = modelBuilder.createBox(tileSize, 3 * height, tileSize, mat, Usage.Position | Usage.Normal
					| Usage.TextureCoordinates);
					cachedModels.put("muro", model);
				}
				// The wall box is centred on its origin, so raising it by half its height of 3
				// unit scales puts its base on the ground.
				altezza = 1.5f * height;
				break;
			case POZZA:
				model = cachedModels.get("pozza");
				if (model == null) {
					final Material mat = new Material(TextureAttribute.createDiffuse(loadTexture("models/textures/mud.png")));
					mat.set(new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA));
					model = modelBuilder.createBox(tileSize, .005f, tileSize, mat, Usage.Position | Usage.Normal
					| Usage.TextureCoordinates);
					cachedModels.put("pozza", model);
				}
				// The puddle floats just above the ground.
				altezza = 0.05f;
				break;
			case ROCCIA:
				path = rockModelPath;
				break;
			default:
				path = rockModelPath;
				break;
			}
			float width;
			if (model == null) {
				model = assets.get(path, Model.class);
				width = height;
			} else {
				height = toMapUnits((float) ostacolo.getRaggio() * 0.5f);
				width = 1f;
			}
			final ModelInstance instance = new ModelInstance(model);
			sceneInstances.add(instance);
			final float[] mapPos = toMapCoordinates(ostacolo.getX(), ostacolo.getY());
			if (!isCachedModel(model)) {
				final BoundingBox box = new BoundingBox();
				try {
					model.calculateBoundingBox(box);
					width = toMapUnits((float) ostacolo.getRaggio()) / box.getWidth();
					height = width;
				} catch (final Throwable t) {
					width = getUnitScale() * toMapUnits((float) ostacolo.getRaggio());
					height = width;
				}
			}
			instance.transform.set(new Vector3(mapPos[0], altezza, mapPos[1]), new Quaternion(), new Vector3(height,
			width, height));
			instance.transform.rotate(Vector3.Y, random.nextInt(4) * 90);
			instance.calculateTransforms();
		}
		// The camera controller receives the unit scale, the map size and the scene.
		cameraController.init(getUnitScale(), mapSize, sceneInstances);
		nameWidths.clear();

		for (final CreaturaActor panel : creaturePanels) {
			panel.remove();
			panel.dispose();
		}
		for (final Button b : potionButtons) {
			b.remove();
		}
		creaturePanels.clear();
		potionButtons.clear();
		// Party panels run right to left from the right edge of the screen: the i-th starts at
		// width − i·1.1a, where a is 15% of the width. Potion and swap buttons half the panel's
		// size sit under each panel.
		final float a = Gdx.graphics.getWidth() * .15f;
		final float potionButtonSize = a / 2;
		swapButtons.clear();
		int i = 1;
		for (final Creatura c : combat().getCreature()) {
			if (game.isCaptured(c)) {
				CreaturaActor panel = new CreaturaActor(game, fonts[0], font, getPortrait(c), c,
				Gdx.graphics.getWidth() * 1f - i * a * 1.1f, Gdx.graphics.getHeight() - a, a, a, loadTexture("img/icona_1_arma.png"),
				loadTexture("img/icona_2_armi.png"), loadTexture("img/icona_ranged.png"), loadTexture("img/icona_scudo.png"),
				loadTexture("img/butt_white.png"), loadTexture("img/plus_icon.png"), loadTexture("img/aria.png"),
				loadTexture("img/acqua.png"), loadTexture("img/fuoco.png"), loadTexture("img/terra.png"),
				loadTexture("img/naturale.png"), loadTexture("img/blood icon.png"));
				panel.addListener(new FocusClickListener(this, panel));
				panel.setSelected(true);
				panel.refreshFlags();
				creaturePanels.add(panel);
				stage.addActor(panel);
				final Button pozzaButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/pozione icona.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/pozione icona pushed.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/pozione icona pushed.png"))));
				pozzaButton.setBounds(Gdx.graphics.getWidth() * 1f - i * a * 1.1f, Gdx.graphics.getHeight() - a - potionButtonSize - panel
				.getNameFont().getCapHeight() * 1.2f, potionButtonSize, potionButtonSize);
				pozzaButton.addListener(new DrinkClickListener(this, c, pozzaButton));
				// The potion button is tracked and shown only while the creature has potions; at
				// zero it is checked and cannot be touched.
				if (c.getPozioni() > 0) {
					potionButtons.add(pozzaButton);
				}
				pozzaButton.setChecked(c.getPozioni() == 0);
				pozzaButton.setTouchable(c.getPozioni() > 0 ? Touchable.enabled : Touchable.disabled);
				if (c.getPozioni() > 0) {
					stage.addActor(pozzaButton);
				}
				final Button swapButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/swap weapon.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/swap weapon pushed.png"))),
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/swap weapon pushed.png"))));
				swapButton.setBounds(Gdx.graphics.getWidth() * 1f - i * a * 1.1f + potionButtonSize, Gdx.graphics.getHeight() - a - potionButtonSize - panel
				.getNameFont().getCapHeight() * 1.2f, potionButtonSize, potionButtonSize);
				swapButton.addListener(new SelectCreatureClickListener(this, panel, c, swapButton));
				swapButton.setUserObject(c);
				// Swap buttons are kept only for creatures with a back weapon, off-hand or shield;
				// updateSwapButtons shows the active creature's button.
				if (c.getBackArma() != null || c.getBackOffHand() != null
				|| c.getBackScudo() != null) {
					swapButtons.add(swapButton);
				}
				i++;
			}
		}
		if (retreatButton != null) {
			retreatButton.remove();
		}
		// Rebuilt for each combat; updateActionButtons shows it.
		retreatButton = new Button(new TextureRegionDrawable(new TextureRegion(loadTexture("img/ritirata_icon.png"))),
		new TextureRegionDrawable(new TextureRegion(loadTexture("img/ritirata_icon_pressed.png"))));
		retreatButton.setBounds(a * 1.1f, Gdx.graphics.getHeight() - a * 2.2f, a, a);
		retreatButton.addListener(new FleeClickListener(this));
		// Creatures already in MOVIMENTO get their planned path shown.
		for (final Creatura c : combat().getCreature()) {
			final InfoCreaturaCombat info = combat().getMapInfo().get(c);
			if (info != null && info.getStato() != null && info.getStato() == StatoCreaturaType.MOVIMENTO) {
				showMovementPath(c, (float[]) info.getParams());
			}
		}
		if (game.canRetreat()) {
			uiState.showTopic(ScreenType.RITIRATA);
		}
		// The round buttons come first; then the first status is fetched and replayed.
		showPartyButtons();
		refreshCombatState();
	}

	/**
	 * Records the tapped world point. In the movement phase it places a cone, green or red from
	 * game.canMoveTo, opens the menu if it is closed, and previews the footprints and the distance
	 * to the point.
	 */
	public void onTileTouched(Vector3 position) {
		moveTarget = position.cpy();
		clearTargetCone();
		if (currentPhase == CombatMoveType.MOVIMENTO) {
			final float[] worldCombatPosition = toMapPosition(position.x, position.z);
			createTargetCone(moveTarget, getUnitScale(), game.canMoveTo((Creatura) currentInstance
			.userData, worldCombatPosition) ? Color.GREEN : Color.RED);
			if (movePages.size() == 0) {
				showPhaseMenu(CombatMoveType.MOVIMENTO, moveButtonTextures);
			}
			showMovementPath((Creatura) currentInstance.userData, worldCombatPosition);
			showDistance((Creatura) currentInstance.userData, position.cpy(), Color.LIGHT_GRAY);
		}
	}

	public void showDialog(String title, String message) {
		super.showMessage(title, message, stage);
	}

	public void showDialogWithListener(String title, String message, ObjectSink callback) {
		super.showMessageWithHandler(title, message, stage, callback);
	}

	public void showCreatureInfo(Creatura c) {
		context.showCreaturaOfClass(this, c, null);
	}

	/**
	 * Sends the chosen move. Because && binds tighter than ||, the guard refuses a movement
	 * without a tapped point, an attack without a target, and a spell without a target only when
	 * the move passes isMoveAvailable. Otherwise the phase UI is torn down, a target is built,
	 * game.performMove is called and the result is replayed.
	 */
	@Override
	public void handleMove(Mossa mossa) {
		if (currentPhase == CombatMoveType.MOVIMENTO && moveTarget == null
		|| currentPhase == CombatMoveType.ATTACCO && targetCreature == null
		|| currentPhase == CombatMoveType.INCANTO && targetCreature == null
		&& game.isMoveAvailable(mossa)) {
			final String message = currentPhase == CombatMoveType.MOVIMENTO ? Messages.getMessage("Combat3dScreen.SID2")
			: Messages.getMessage("Combat3dScreen.SID1");
			showDialog(Messages.getMessage("Combat3dScreen.SIT"), message);
			return;
		}
		savedTargets = null;
		removeHudBars();
		for (final MoveBar bar : movePages) {
			bar.remove();
		}
		prevPageButton.remove();
		nextPageButton.remove();
		movePages.clear();
		removeRangeMarkers();
		clearDangerMarkers();
		clearTargetCone();
		saveCurrentTargets();
		clearDistanceLabel();
		Object target = null;
		// The movement target comes from computeVector, starting at the combat position along the
		// world-space angle to the tap. The distance is passed only when it is below
		// game.getDifficulty(): with a difficulty of 10, a 6-unit tap passes 6 and a 14-unit tap
		// passes null.
		if (currentPhase == CombatMoveType.MOVIMENTO) {
			final float[] fromPosition = getCreaturePosition((Creatura) currentInstance.userData);
			final float[] fromScreenPosition = getScreenPosition((Creatura) currentInstance.userData);
			final float[] toPosition = toMapPosition(moveTarget.x, moveTarget.z);
			final Double dist = AdventuroUtils.distance(fromPosition[0], fromPosition[1], toPosition[0], toPosition[1]);
			target = game.computeVector(fromPosition[0], fromPosition[1],
			AdventuroUtils.angle(fromScreenPosition[0], fromScreenPosition[1], moveTarget.x, moveTarget.z), dist < game
			.getDifficulty() ? dist : null);
		} else if (currentPhase == CombatMoveType.ATTACCO) {
			target = targetCreature;
			findInstance(targetCreature).transform.getTranslation(tempVector);
			AdventuroUtils.orientModel(currentInstance, tempVector, getUnitScale(), null, -1.0f);
			clearTarget();
			if (((Creatura) currentInstance.userData).getArma() == null
			|| ((Creatura) currentInstance.userData).getArma().getPortata() == PortataType.MISCHIA) {
				uiState.showTopic(ScreenType.MELEE_ATTACK);
			}
		} else if (currentPhase == CombatMoveType.INCANTO) {
			// A spell gets a creature target only when the move passes isMoveAvailable; otherwise
			// it goes out with a null target.
			if (game.isMoveAvailable(mossa)) {
				target = targetCreature;
				findInstance(targetCreature).transform.getTranslation(tempVector);
				AdventuroUtils.orientModel(currentInstance, tempVector, getUnitScale(), null, -1.0f);
			}
			clearTarget();
		}
		game.performMove((Creatura) currentInstance.userData, mossa, target);
		cameraController.setMode(null);
		currentPhase = null;
		showPartyButtons();
		refreshCombatState();
		uiState.showTopic(ScreenType.USO_MOSSA);
	}

	@Override
	public AudioManager getUiRenderer() {
		return context.getUiRenderer();
	}

	/**
	 * Checks currentTargets, or savedTargets when that is null, comparing by id.
	 */
	public boolean isTargeted(Creatura creatura) {
		if (currentTargets == null && savedTargets == null) {
			return false;
		}
		for (final Creatura t : currentTargets != null ? currentTargets : savedTargets) {
			if (creatura.getId().equals(t.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Position in combat coordinates, taken from the combat's map.
	 */
	public float[] getCreaturePosition(Creatura creatura) {
		return combat().getMapPosition().get(creatura);
	}

	/**
	 * Makes a creature the target. It draws the distance arrow unless the creature is the active
	 * one, informs the pages, and adds a purple blast ring when the current page has a move
	 * passing isMoveAvailable. It then clears the target arrows, builds a new panel at the left,
	 * sets a red or purple arrow by phase, and opens the phase menu when none is open.
	 * currentInstance must be set.
	 */
	public void selectCreature(Creatura creaturaRef) {
		clearTarget();
		targetCreature = creaturaRef;
		findInstance(creaturaRef).transform.getTranslation(tempVector);
		if (!creaturaRef.getId().equals(((Creatura) currentInstance.userData).getId())) {
			showDistance((Creatura) currentInstance.userData, tempVector.cpy(), Color.LIGHT_GRAY);
		}
		for (final MoveBar bar : movePages) {
			bar.setSelectedCreatura(creaturaRef);
		}
		if (movePages.size() > 0) {
			for (final Mossa mossa : movePages.get(movePageIndex).getMoves()) {
				if (game.isMoveAvailable(mossa)) {
					createRangeMarker(targetCreature, toMapUnits((float) game.getBlastRadius() * 2f), Color.PURPLE);
					uiState.showTopic(ScreenType.AOE);
					break;
				}
			}
		}
		saveCurrentTargets();
		removeArrowMarkers();
		final float w = Gdx.graphics.getWidth() * .15f;
		if (targetPanel != null) {
			targetPanel.dispose();
		}
		targetPanel = new CreaturaActor(game, fonts[0], font, getPortrait(creaturaRef), creaturaRef, 0,
		Gdx.graphics.getHeight() - w * 2.2f, w, w, loadTexture("img/icona_1_arma.png"), loadTexture("img/icona_2_armi.png"),
		loadTexture("img/icona_ranged.png"), loadTexture("img/icona_scudo.png"), loadTexture("img/butt_white.png"),
		loadTexture("img/plus_icon.png"), loadTexture("img/aria.png"), loadTexture("img/acqua.png"),
		loadTexture("img/fuoco.png"), loadTexture("img/terra.png"), loadTexture("img/naturale.png"),
		loadTexture("img/blood icon.png"));
		targetPanel.setSelected(true);
		targetPanel.refreshFlags();
		stage.addActor(targetPanel);
		if (currentPhase == CombatMoveType.ATTACCO) {
			showArrowMarker(creaturaRef, Color.RED);
			if (movePages.size() == 0) {
				showPhaseMenu(CombatMoveType.ATTACCO, attackButtonTextures);
			}
		} else if (currentPhase == CombatMoveType.INCANTO) {
			showArrowMarker(creaturaRef, Color.PURPLE);
			if (movePages.size() == 0) {
				showPhaseMenu(CombatMoveType.INCANTO, spellButtonTextures);
			}
		}
	}

	/**
	 * Frees the GPU objects owned here, and the asset manager with everything it loaded.
	 */
	@Override
	public void dispose() {
		super.dispose();
		disposeCachedModels();
		modelBatch.dispose();
		batch.dispose();
		distanceBatch.dispose();
		shapeRenderer.dispose();
		stage.dispose();
		assets.dispose();
		assets = null;
	}

	public AssetManager getAssets() {
		return assets;
	}

	public Vector3 getCameraTarget() {
		return cameraTarget;
	}

	/**
	 * Stops the music only when the screen has been shown.
	 */
	@Override
	public void hide() {
		if (visible) {
			context.getUiRenderer().stopMusic();
		}
	}

	/**
	 * Frame order: clear the screen, spin the range rings 1° per frame, draw models and then
	 * particles in one ModelBatch pass, and draw the optional map text. Then it bobs the arrows,
	 * draws the 2D overlays and messages in batch, draws the stage, updates the effects, and
	 * finally runs the replay control from the effect and message state.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		for (final Creatura target : rangeMarkers.keySet()) {
			rangeMarkers.get(target).transform.rotate(Vector3.Y, 1f);
		}
		modelBatch.begin(camera);
		modelBatch.render(sceneInstances, environment);
		particleSystem.update();
		particleSystem.begin();
		particleSystem.draw();
		particleSystem.end();
		modelBatch.render(particleSystem);
		modelBatch.end();
		// Map text shows the side length, each coloured ring's radius in combat units in the
		// ring's colour, and the distance label. A ring 20 world units wide, with a side of 100
		// and mapSize 200, reads 5'.
		if (context.getConfig().isDistancesInCombat()) {
			mapTransform.idt().translate(mapSize * 0.1f, 0, -mapSize * 0.5f).scl(0.08f)
			.rotate(0, 1, 0.9f, 180);
			distanceBatch.setProjectionMatrix(tmpMatrix.set(camera.combined).mul(mapTransform));
			distanceBatch.begin();
			final Color oldDistancesColor = new Color(fonts[0].getColor());
			fonts[0].setColor(Color.LIGHT_GRAY);
			fonts[0].draw(distanceBatch, "<-- " + (int) combat().getLato() + "' -->", 0, 0);
			for (final Creatura c : rangeMarkers.keySet()) {
				final ModelInstance marker = rangeMarkers.get(c);
				if (marker.getMaterial("M_color") != null) {
					marker.transform.getTranslation(tempVector);
					final BoundingBox box = new BoundingBox();
					marker.calculateBoundingBox(box);
					mapTransform.idt().translate(tempVector.x - box.getWidth() / 6, tempVector.y, tempVector.z).scl(0.04f)
					.rotate(0, 1, 1, 180);
					distanceBatch.setProjectionMatrix(tmpMatrix.set(camera.combined).mul(mapTransform));
					for (int i = 0; i < marker.getMaterial("M_color").size(); i++) {
						final Attribute attr = marker.getMaterial("M_color").get(i);
						if (attr instanceof ColorAttribute) {
							fonts[0].setColor(((ColorAttribute) attr).color);
							break;
						}
					}
					fonts[0].draw(distanceBatch, (int) (fromMapUnits(box.getWidth()) / 2f) + "'", 0, 0);
				}
			}
			if (distanceLabel != null) {
				mapTransform.idt().translate(distanceLabel.getPosition().x, distanceLabel.getPosition().y,
				distanceLabel.getPosition().z).scl(0.04f).rotate(0, 1, 1, 180);
				distanceBatch.setProjectionMatrix(tmpMatrix.set(camera.combined).mul(mapTransform));
				fonts[0].setColor(distanceLabel.getTint());
				fonts[0].draw(distanceBatch, distanceLabel.getLabel(), 0, 0);
			}
			fonts[0].setColor(oldDistancesColor);
			distanceBatch.end();
		}
		// The bob step is speed × direction × delta, so at 10 per second and 60 frames each frame
		// moves about 0.17. The direction flips at 0 and at bobLimit, and the arrows are moved by
		// the step rather than rebuilt.
		final Iterator<Creatura> iter = arrowMarkers.keySet().iterator();
		final float step = bobSpeed * bobDirection * delta;
		bobOffset += step;
		if (bobOffset < 0f || bobOffset > bobLimit) {
			bobDirection *= -1;
			if (bobOffset < 0f) {
				bobOffset = 0f;
			} else
			{
				bobOffset = bobLimit;
			}
		}
		while (iter.hasNext()) {
			final Creatura target = iter.next();
			arrowMarkers.get(target).transform.translate(0, step, 0);
		}
		final Color oldColor = new Color(fonts[0].getColor());
		final Color nameOldColor = new Color(fonts[3].getColor());
		batch.begin();

		// Animations
		drawEffectAnimation(delta);

		// Creature info
		drawCreatureOverlays();

		// Round
		float scale = Gdx.graphics.getWidth() * .1f;
		// Round counter with its icon at the top left; the next arrow shows in manual mode.
		batch.draw(timeIcon, Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * .9f, scale, scale);
		if (!autoRound) {
			batch.draw(arrowNextIcon, Gdx.graphics.getWidth() * 0.065f + scale, Gdx.graphics.getHeight() - scale, scale, scale);
		}
		fonts[1].draw(batch, game.getCombatRound() + "", Gdx.graphics.getWidth() * 0.065f + scale,
		Gdx.graphics.getHeight() * .94f);

		// Floating texts
		final List<ModelTextInfo> newList = new ArrayList<ModelTextInfo>();
		// Floating texts that are still delayed only gain alpha. Drawn ones rise by textRiseSpeed
		// per frame through originX and lose delta from originY, their 2-second lifetime, and are
		// dropped when it reaches zero.
		final Color oldTextColor = new Color(fonts[1].getColor());
		for (int i = 0; i < floatingTexts.size(); i++) {
			final ModelTextInfo text = floatingTexts.get(i);
			if (text.getAlpha() < 0) {
				text.setAlpha(text.getAlpha() + textRiseSpeed);
				newList.add(text);
			} else {
				final BitmapFont theFont = text.getFont() == null ? fonts[0] : text.getFont();
				theFont.setColor(text.getTint());
				text.getModel().transform.getTranslation(tempVector);
				final Vector3 labelPosition = camera.project(tempVector);
				theFont.draw(batch, text.getLabel(), labelPosition.x, labelPosition.y + text.getOriginX());
				text.setOriginX(text.getOriginX() + textRiseSpeed);
				text.setAlpha(text.getAlpha() + textRiseSpeed);
				text.setOriginY(text.getOriginY() - delta);
				if (text.getOriginY() > 0) {
					newList.add(text);
				}
			}
		}
		floatingTexts = newList;
		fonts[0].setColor(oldColor);
		fonts[1].setColor(oldTextColor);
		fonts[3].setColor(nameOldColor);

		// Messages
		if (messages.size() > 0) {
			// Only the oldest message shows, in the smaller font when it would overflow the screen
			// width.
			final CreatureGroup msg = messages.get(0);
			BitmapFont font = fonts[1];
			if (AdventuroUtils.measureTextWidth(msg.getName(), glyphLayout, font) > Gdx.graphics.getWidth()) {
				font = fonts[0];
			}
			final Color strColor = new Color(font.getColor());
			font.setColor(msg.getColor());
			font.draw(batch, msg.getName(), 0, font.getCapHeight());
			font.setColor(strColor);
			if (msg.addElapsed(-delta) <= 0 && autoRound) {
				if (msg.getCreatures() != null) {
					for (final Creatura c : msg.getCreatures()) {
						removeArrowMarker(c);
					}
				}
				messages.remove(0);
			}
		}

		batch.end();

		// HUD
		stage.act(delta);
		stage.draw();

		// Effects
		remainingEffects.clear();
		// Effects update once per frame. Unfinished ones are kept in remainingEffects and copied
		// back after the loop.
		for (final UiComponent effect : effects) {
			// Walking moves the model toMapUnits(20) per second toward the destination, and the
			// Placement's scale field is reduced by the distance covered. When it runs out, the
			// creature snaps to its exact position and unit scale. A step sound plays every half
			// second.
			if (effect instanceof mm.adventuro.ui.combat.Placement) {
				if (stepTimer < 0) {
					stepTimer = stepInterval;
					context.getUiRenderer().playSound("audio/step.mp3");
				}
				stepTimer -= delta;
				final mm.adventuro.ui.combat.Placement p = (mm.adventuro.ui.combat.Placement) effect;
				p.getModel().transform.getTranslation(tempVector);
				final float speed = toMapUnits(20) * delta;
				final Vector3 direction = AdventuroUtils.directionBetween(new Vector3(p.getX(), 0, p.getY()), new Vector3(
				p.getZ(), 0, p.getAngle()));
				AdventuroUtils.moveModel(p.getModel(), speed, 1f, direction);
				p.getModel().transform.getTranslation(tempVector);
				p.setScale(p.getScale() - speed);
				if (p.getScale() > 0) {
					remainingEffects.add(effect);
				} else
				{
					final float unitScale = getUnitScale();
					final float[] position = getScreenPosition((Creatura) p.getModel().userData);
					final ModelInstance instance = findInstance((Creatura) p.getModel().userData);
					instance.transform.setToTranslation(position[0], 0, position[1]);
					instance.transform.scale(unitScale, unitScale, unitScale);
				}
				AdventuroUtils.orientModel(p.getModel(), null, getUnitScale(), direction.scl(-1), null);
			} else
			if (effect instanceof mm.adventuro.ui.combat.AttackEffect) {
				// Projectiles move speed units along their own axis each frame and subtract that
				// from their progress. At impact they leave the scene, and the target's and
				// affected creatures' health updates. Red or green blood plays by move type, and
				// moves passing isMoveAvailable add the style's explosion, sprite animation and
				// sound.
				final mm.adventuro.ui.combat.AttackEffect e = (mm.adventuro.ui.combat.AttackEffect) effect;
				final float speed = toMapUnits(50) * delta;
				if (e.getModel() != null) {
					AdventuroUtils.moveMatrix(e.getTransform(), -speed, 1f, null);
					e.getModel().transform = e.getTransform();
				} else {
					AdventuroUtils.moveMatrix(e.getTransform(), -speed, 1f, null);
					e.getParticles().setTransform(e.getTransform());
				}
				e.setProgress(e.getProgress() - speed);
				if (e.getProgress() > 0) {
					remainingEffects.add(effect);
				} else
				{
					if (e.getModel() != null) {
						sceneInstances.removeValue(e.getModel(), true);
					} else {
						removeParticleEffect(e.getParticles());
					}
					updateHealth(e.getTarget());
					final boolean bloodStyle = game.isMoveReady(e.getMossa()) && !game.isMoveLocked(e.getMossa());
					final boolean greenBloodStyle = game.isMoveLocked(e.getMossa());
					if (bloodStyle) {
						playParticleEffect(findInstance(e.getTarget()).transform, "sangue");
					} else if (greenBloodStyle) {
						playParticleEffect(findInstance(e.getTarget()).transform, "sangue verde");
					}
					for (final Creatura c : e.getCreatures()) {
						if (!c.getId().equals(e.getTarget().getId())) {
							updateHealth(c);
							final ModelInstance instance = findInstance(c);
							if (instance != null) {
								if (bloodStyle) {
									playParticleEffect(instance.transform, "sangue");
								} else if (greenBloodStyle) {
									playParticleEffect(instance.transform, "sangue verde");
								}
							}
						}
					}
					if (game.isMoveAvailable(e.getMossa())) {
						String effectName = null;
						String sound = null;
						switch (e.getMossa().getStile()) {
							case FUOCO: {
								effectName = "esplosione";
								sound = "audio/explosion large.mp3";
								final Vector3 position = new Vector3();
								findInstance(e.getTarget()).transform.getTranslation(position);
								startEffectAnimation(position, explosionFrames);
								break;
							}
							case ACQUA:
								effectName = "water explosion";
								sound = "audio/water.mp3";
								if (game.isPoison(e.getMossa())) {
									final Vector3 position = new Vector3();
									findInstance(e.getTarget()).transform.getTranslation(position);
									startEffectAnimation(position, poisonFrames);
								}
								break;
							case TERRA: {
								effectName = "earth explosion";
								sound = "audio/terremoto.mp3";
								final Vector3 position = new Vector3();
								findInstance(e.getTarget()).transform.getTranslation(position);
								startEffectAnimation(position, earthFrames);
								break;
							}
							case ARIA: {
								effectName = "air explosion";
								sound = "audio/tuono.mp3";
								final Vector3 position = new Vector3();
								findInstance(e.getTarget()).transform.getTranslation(position);
								startEffectAnimation(position, lightningFrames);
								break;
							}
							case SANGUE: {
								effectName = "blood explosion";
								sound = "audio/water.mp3";
								final Vector3 position = new Vector3();
								findInstance(e.getTarget()).transform.getTranslation(position);
								startEffectAnimation(position, bloodFrames);
								break;
							}
							default:
								break;
						}
						if (effectName != null) {
							playParticleEffect(findInstance(e.getTarget()).transform, effectName);
						}
						if (sound != null) {
							getUiRenderer().playSound(sound);
						}
					}
				}
			} else
			if (effect instanceof mm.adventuro.ui.combat.DuelGauge) {
				// The melee sword advances one step per frame regardless of delta and drops while
				// in its zone. When it completes, it updates health, spills blood and leaves the
				// scene.
				final mm.adventuro.ui.combat.DuelGauge e = (mm.adventuro.ui.combat.DuelGauge) effect;
				e.advance(1);
				if (e.isInZone()) {
					e.getModel().transform.translate(0, -0.05f, 0);
				}
				if (e.isFull()) {
					updateHealth(e.getTarget());
					playParticleEffect(findInstance(e.getTarget()).transform, "sangue");
					sceneInstances.removeValue(e.getModel(), true);
				} else
				{
					remainingEffects.add(effect);
				}
			} else
			if (effect instanceof mm.adventuro.ui.combat.Gauge) {
				// The shield rises 0.0125 per frame while in its zone and leaves the scene when
				// full.
				final mm.adventuro.ui.combat.Gauge e = (mm.adventuro.ui.combat.Gauge) effect;
				e.advance(1);
				if (e.isInZone()) {
					e.getModel().transform.translate(0, 0.0125f, 0);
				}
				if (e.isFull()) {
					sceneInstances.removeValue(e.getModel(), true);
				} else
				{
					remainingEffects.add(effect);
				}
			}
		}
		effects.clear();
		effects.addAll(remainingEffects);
		// The next action plays only once effects and messages are done and no creature is
		// waiting, so each action finishes its animation and log before the next one starts.
		if (effects.size() == 0 && currentInstance == null && !combatFinished && messages.size() == 0) {
			playNextAction();
		}
		// With no result and no waiting creature, the status is polled again; this repeats each
		// frame until a turn or the end arrives.
		if (roundInfo == null && currentInstance == null && !combatFinished) {
			refreshCombatState();
		}
		// The end dialog appears once the replay is over, and ResumeCallback handles its closing.
		if (pendingEndMessage && roundInfo == null && currentInstance == null) {
			pendingEndMessage = false;
			showDialogWithListener(endMessage, endTitle, new ResumeCallback(this));
		}
	}

	@Override
	public void resume() {
	}

}
