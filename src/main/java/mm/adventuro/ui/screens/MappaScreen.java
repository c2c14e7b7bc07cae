/*
 * Draws a hex world map and its HUD, and turns player input into moves, hunts and area queries
 * against the GameApi. Area tiles, markers and city labels live on a camera-driven world stage.
 * Buttons and portraits live on a fixed UI stage, and a SpriteBatch draws the status text between
 * and after the two stage passes. The constructor loads textures and wires input. show() rebuilds
 * the map when mapReady is false, then refreshes the party buttons and markers. Actions such as
 * travelTo, hunt and selectArea call the game, refresh the markers and may set turnPending.
 * render() acts on turnPending each frame, either showing the game-over dialog once or handing the
 * screen back through context.showScreen.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.results.AreaInfoResult;
import mm.adventuro.api.results.CacciaResult;
import mm.adventuro.api.results.StatusResult;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AreaType;
import mm.adventuro.enums.CacciaEsitoType;
import mm.adventuro.enums.InfoAreaType;
import mm.adventuro.quest.Missione;
import mm.adventuro.ui.camera.MapGestureListener;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.ScreenType;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Area;
import mm.adventuro.world.Orario;
import mm.adventuro.world.Regione;

/**
 * Relies on BaseScreen for game, context, fonts, dialog, uiState, glyphLayout, loadTexture and the
 * message helpers. Listener and handler objects are built with a reference to this screen, and
 * several members are package-private rather than private.
 */
public class MappaScreen extends BaseScreen implements Screen {

	long lastTime;

	/** randomizer for music */
	private final Random random = new Random(System.currentTimeMillis());

	/** color for disabled images */
	private final Color disabledColor = Color.GRAY;

	/** tile scale */
	private final float tileScale = .5f;

	/** colors for creature level */
	private final Color[] levelColors = {
		new Color(0.45f, 0.45f, 0.45f, .5f),
		new Color(.0f, 0.8f, 0.0f, .5f),
		new Color(1.0f, 1.0f, 0.0f, .5f),
		new Color(1.0f, 0.2f, 0.2f, .5f),
		new Color(.6f, .0f, .6f, .5f),
	};

	/** loaded textures */
	private Map<String, Texture> portraitTextures = new HashMap<String, Texture>();

	/** cache for tile images */
	private List<Image> tileImages = new ArrayList<Image>();

	/** cache for city labels */
	private List<Label> cityLabels = new ArrayList<Label>();

	private final int threshold = 250;

	/** current level marker images */
	private List<Image> monsterMarkers = new ArrayList<Image>();

	/** info marker images */
	private List<Image> infoMarkers = new ArrayList<Image>();

	/** quest markers for group */
	private List<Image> questMarkers = new ArrayList<Image>();

	/** construction has completed */
	private boolean mapReady = false;

	/** time has run out or flag is set, perform time handler */
	boolean turnPending = false;

	/** angle for compass or null */
	private Float compassAngle = null;

	/** party buttons, in current order */
	private List<Button> partyButtons = new ArrayList<Button>();

	/** current selected area */
	Area selectedArea = null;

	/** true if area info is pending */
	boolean areaInfoPending = false;

	/** current quest target */
	private Area questTarget = null;

	/** time pointer for turn */
	double timeAccumulator = 0;

	/** 0=normal, 1=by region, 2=by ratio, 3=by player influence, 4=by exploration */
	int mapMode = 0;

	/** to avoid showing the prompt multiple times */
	boolean questPromptShown = false;

	/** direction of movement */
	private boolean facingRight = true;
	/**
	 * Together with facingRight, picks one of the four walk animations in render; travelTo sets
	 * both flags on each non-teleport step that changes the area.
	 */
	private boolean facingUp = false;
	/**
	 * Seconds since the current step began: travelTo zeroes it and render adds dt each frame. The
	 * animation is read non-looping, so 10 frames at 0.15 s play once over 1.5 s and then hold the
	 * last frame.
	 */
	private float animTime = 0f;

	/** overlay images */
	private Map<Image,Image> overlayImages = new HashMap<Image,Image>();

	private final float dimAlpha = 0.5f;

	/** pre-defined palette for picking region colors */
	private final Color[] regionPalette = new Color[] {
		Color.CYAN.cpy().set(Color.CYAN.r, Color.CYAN.g, Color.CYAN.b, 0.5f),
		Color.RED.cpy().set(Color.RED.r, Color.RED.g, Color.RED.b, 0.5f),
		Color.GREEN.cpy().set(Color.GREEN.r, Color.GREEN.g, Color.GREEN.b, 0.5f),
		Color.MAGENTA.cpy().set(Color.MAGENTA.r, Color.MAGENTA.g, Color.MAGENTA.b, 0.5f),
		Color.OLIVE.cpy().set(Color.OLIVE.r, Color.OLIVE.g, Color.OLIVE.b, 0.5f),
		Color.ORANGE.cpy().set(Color.ORANGE.r, Color.ORANGE.g, Color.ORANGE.b, 0.5f),
		Color.TEAL.cpy().set(Color.TEAL.r, Color.TEAL.g, Color.TEAL.b, 0.5f),
		Color.PINK.cpy().set(Color.PINK.r, Color.PINK.g, Color.PINK.b, 0.5f),
		Color.MAROON.cpy().set(Color.MAROON.r, Color.MAROON.g, Color.MAROON.b, 0.5f),
	};

	/** music list */
	private final String[] musicTracks = new String[] { "april.mp3", "carriage.mp3", "walking.mp3", "nightengale.mp3" };

	/** In-game stage for map and actors */
	private Stage worldStage;

	/** UI overlay stage */
	Stage uiStage;

	/** Non-interactive images */
	private SpriteBatch batch;

	/** Stage input processor */
	private InputMultiplexer inputMux;

	//--------------------------------------
	// BITMAPS AND GRAPHICS
	//--------------------------------------
	private Texture hexWhite;
	/**
	 * Returned by tileTexture for any AreaType the switch does not list.
	 */
	private Texture hexDefault;
	private Texture hexDesert;
	private Texture hexGlacier;
	private Texture hexMountain;
	private Texture hexVolcano;
	private Texture hexPlains;
	private Texture hexCoast;
	/**
	 * Shared by both FIUME and MARE in tileTexture.
	 */
	private Texture hexWater;
	private Texture hexJungle;
	private Texture hexForest;
	private Texture hexSteppe;
	private Texture hexSwamp;
	private Texture hexRoad;
	private Texture hexCity;
	private Texture hexFortress;
	private Texture hexDungeon;
	private Texture hexHill;
	private Texture hexRuins;
	private Texture hexUnderground;
	private Texture hexInn;
	/**
	 * Only the initial drawable of heroImage; render replaces it every frame with the current
	 * walk-animation frame.
	 */
	private Texture heroBanner;
	/**
	 * Drawn under each portrait in render, next to that member's satiety percentage.
	 */
	private Texture foodIcon;
	/**
	 * render picks sunIcon or moonIcon from game.isDay(), drawing it in the top-left corner at
	 * button size.
	 */
	private Texture sunIcon;
	private Texture moonIcon;
	/**
	 * Kept as a region so batch.draw can rotate it about its centre by compassAngle.
	 */
	private TextureRegion compassRegion;

	/**
	 * Ten frames per direction, cut from one horizontal strip per direction in the constructor.
	 */
	private TextureRegion[] walkDownRightFrames;
	private TextureRegion[] walkDownLeftFrames;
	private TextureRegion[] walkUpRightFrames;
	private TextureRegion[] walkUpLeftFrames;
	/**
	 * Raw Animation type, so render casts getKeyFrame's result to TextureRegion.
	 */
	private Animation walkDownRightAnim;
	private Animation walkDownLeftAnim;
	private Animation walkUpRightAnim;
	private Animation walkUpLeftAnim;

	/**
	 * Drawn after uiStage so it sits on top of the portrait buttons of heroes with a pending
	 * upgrade.
	 */
	private Texture plusIcon;
	/**
	 * Invisible actor with the same position and size as the compass drawn in render (20% of the
	 * width, at 80% across and 75% up), so tapping the compass reaches its listener.
	 */
	private Actor hotspotActor;
	private Texture questIcon;
	/**
	 * Used instead of questIcon when the current quest step has a time limit on its success or
	 * failure branch.
	 */
	private Texture questTimeIcon;
	/**
	 * Each command button below is built from an up/pressed texture pair.
	 */
	private Texture waitIcon;
	private Texture waitPressedIcon;
	private Texture partyIcon;
	private Texture partyPressedIcon;
	private Texture campIcon;
	private Texture campPressedIcon;
	private Texture huntIcon;
	private Texture huntPressedIcon;

	/** background map image, if the world has a map file */
	private Image mapImage;

	/** hero marker image */
	private Image heroImage;

	/** scaled sizes for hex images */
	private final float tileSize = Math.min(Gdx.graphics.getWidth() * 0.15f, Gdx.graphics.getHeight() * 0.15f);
	/**
	 * Added to uiStage only while the party has a horse (see updateMountMarkers); wagonIcon
	 * follows the party's wagon flag the same way.
	 */
	private Image horseIcon;
	private Image wagonIcon;

	/** fixed distances, skipping 1/4th of tile to fit */
	private final float colSpacing = tileSize * 3f / 4f;
	/**
	 * Height of a hex whose width is tileSize. With colSpacing at 3/4 of that width, adjacent
	 * columns interlock. Example: a 1280x720 window gives tileSize = min(192, 108) = 108, so
	 * colSpacing = 81 and rowHeight ≈ 93.5.
	 */
	private final float rowHeight = (float)(Math.sqrt(3.0) / 2.0 * tileSize);

	/**
	 * Constructor
	 */
	public MappaScreen(ScreenController baseContext, BitmapFont[] fonts, GameApi game) {
		// Must run first; it provides the game, context and texture loader that every line below
		// uses.
		super(baseContext, fonts, game);

		//--------------------------------------
		// BATCH AND INPUT
		//--------------------------------------
		this.worldStage = new Stage();
		// The UI viewport is pinned to the whole window, matching the pixel coordinates the HUD
		// batch uses.
		this.uiStage = new Stage();
		this.uiStage.getViewport().setScreenBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// Separate batch for HUD text and icons, drawn between and after the two stage passes in
		// render.
		this.batch = new SpriteBatch();

		// Prepare the tutorial manager
		this.uiState = new TutorialManager(baseContext, uiStage, this);

		/** input */
		this.inputMux = new InputMultiplexer();
		// An InputMultiplexer stops at the first processor that handles an event. Putting uiStage
		// first lets buttons take a touch before the gesture detector can pan the map, and before
		// map tiles or the controller see it.
		inputMux.addProcessor(uiStage);
		inputMux.addProcessor(new GestureDetector(new MapGestureListener(this, worldStage)));
		inputMux.addProcessor(worldStage);
		// The controller must also implement InputProcessor, or this cast throws
		// ClassCastException.
		inputMux.addProcessor((InputProcessor) baseContext);

		//--------------------------------------
		// BITMAPS AND ACTORS
		//--------------------------------------
		this.hexWhite = super.loadTexture("img/hex bianco.png");
		this.hexDefault = super.loadTexture("img/hex.png");
		this.hexDesert = super.loadTexture("img/hex_deserto.png");
		this.hexGlacier = super.loadTexture("img/hex_ghiacciaio.png");
		this.hexMountain = super.loadTexture("img/hex_montagna.png");
		this.hexPlains = super.loadTexture("img/hex_pianura.png");
		this.hexCoast = super.loadTexture("img/hex_costa.png");
		this.hexVolcano = super.loadTexture("img/hex_vulcano.png");
		this.hexWater = super.loadTexture("img/hex_acqua.png");
		this.hexJungle = super.loadTexture("img/hex_giungla.png");
		this.hexForest = super.loadTexture("img/hex_foresta.png");
		this.hexSteppe = super.loadTexture("img/hex_steppa.png");
		this.hexSwamp = super.loadTexture("img/hex_palude.png");
		this.hexRoad = super.loadTexture("img/hex_strada.png");
		this.hexCity = super.loadTexture("img/hex_city.png");
		this.hexFortress = super.loadTexture("img/hex_fortezza.png");
		this.hexDungeon = super.loadTexture("img/hex_dungeon.png");
		this.hexHill = super.loadTexture("img/hex_collina.png");
		this.hexRuins = super.loadTexture("img/hex_rovine.png");
		this.hexUnderground = super.loadTexture("img/hex_sotterraneo.png");
		this.hexInn = super.loadTexture("img/hex inn.png");
		this.heroBanner = super.loadTexture("img/hero_banner.png");
		this.foodIcon = super.loadTexture("img/cibo_icona.png");
		this.sunIcon = super.loadTexture("img/sole.png");
		this.moonIcon = super.loadTexture("img/luna.png");
		this.compassRegion = new TextureRegion(super.loadTexture("img/compass.png"));

		// Each direction has exactly 10 frames; the loop below fills all four arrays in step.
		walkDownRightFrames = new TextureRegion[10];
		walkDownLeftFrames = new TextureRegion[10];
		walkUpRightFrames = new TextureRegion[10];
		walkUpLeftFrames = new TextureRegion[10];
		final Texture downRightAtlas = super.loadTexture("img/anims/walk_down_R.png");
		final Texture downLeftAtlas = super.loadTexture("img/anims/walk_down_L.png");
		final Texture upRightAtlas = super.loadTexture("img/anims/walk_up_R.png");
		final Texture upLeftAtlas = super.loadTexture("img/anims/walk_up_L.png");
		for(int i=0; i<10; i++) {
			// Frame i starts at x = 30 + 102*i and spans 72x92 pixels from the top edge. For
			// example, i = 3 covers x 336 to 408.
			walkDownRightFrames[i] = new TextureRegion(downRightAtlas, 30 + 102*i, 0, 72, 92);
			walkDownLeftFrames[i] = new TextureRegion(downLeftAtlas, 30 + 102*i, 0, 72, 92);
			walkUpRightFrames[i] = new TextureRegion(upRightAtlas, 30 + 102*i, 0, 72, 92);
			walkUpLeftFrames[i] = new TextureRegion(upLeftAtlas, 30 + 102*i, 0, 72, 92);
		}
		// Each frame lasts 0.15 s.
		walkDownRightAnim = new Animation(0.15f, walkDownRightFrames);
		walkDownLeftAnim = new Animation(0.15f, walkDownLeftFrames);
		walkUpRightAnim = new Animation(0.15f, walkUpRightFrames);
		walkUpLeftAnim = new Animation(0.15f, walkUpLeftFrames);

		this.plusIcon = super.loadTexture("img/plus_icon.png");

		//--------------------------------------
		// HOTSPOT ACTOR
		//--------------------------------------
		this.hotspotActor = new Actor();
		// Square side of 20% of the screen width, anchored at 80% across and 75% up, which puts it
		// in the top-right corner.
		float pw = Gdx.graphics.getWidth() * 0.2f;
		hotspotActor.setBounds(Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.75f, pw, pw);
		hotspotActor.addListener(new LanguageClickListener(this));
		uiStage.addActor(hotspotActor);

		this.questIcon = super.loadTexture("img/quest icon.png");
		this.questTimeIcon = super.loadTexture("img/quest time icon.png");
		this.waitIcon = super.loadTexture("img/cmd attendi.png");
		this.waitPressedIcon = super.loadTexture("img/cmd attendi pushed.png");
		this.partyIcon = super.loadTexture("img/cmd_party.png");
		this.partyPressedIcon = super.loadTexture("img/cmd_party_pushed.png");
		this.campIcon = super.loadTexture("img/cmd campo.png");
		this.campPressedIcon = super.loadTexture("img/cmd campo pushed.png");
		this.huntIcon = super.loadTexture("img/cmd caccia.png");
		this.huntPressedIcon = super.loadTexture("img/cmd caccia pushed.png");
		this.heroImage = new Image(heroBanner);
		// Touches pass through the hero marker to the area tile beneath it.
		heroImage.setTouchable(Touchable.disabled);

		//--------------------------------------
		// MOUNT ICONS
		//--------------------------------------
		this.horseIcon = new Image(super.loadTexture("img/cavallo icona.png"));
		// Half-tile icons placed near the top edge, with the wagon icon drawn below the horse
		// icon.
		this.horseIcon.setBounds(tileSize * 1.2f, Gdx.graphics.getHeight() - tileSize * 0.5f, tileSize/2f, tileSize/2f);
		this.wagonIcon = new Image(super.loadTexture("img/carro icona.png"));
		this.wagonIcon.setBounds(tileSize * 1.2f, Gdx.graphics.getHeight() - tileSize * 1.1f, tileSize/2f, tileSize/2f);

		//--------------------------------------
		// WAIT/CAMP/HUNT BUTTONS
		//--------------------------------------
		// Party button
		float bw = Gdx.graphics.getWidth() * 0.18f;
		// Command buttons are squares of 18% of the width, placed at multiples of 1.5*bw. In a
		// 1000 px window they sit at x = 0, 270, 540 and 810, and the last one ends at 990.
		Button partyBtn = new Button(new TextureRegionDrawable(new TextureRegion(this.partyIcon)), new TextureRegionDrawable(new TextureRegion(this.partyPressedIcon)));
		partyBtn.setBounds(0, 0, bw, bw);
		partyBtn.addListener(new RemoveScreenClickListener(this));
		uiStage.addActor(partyBtn);

		// Camp button
		Button campBtn = new Button(new TextureRegionDrawable(new TextureRegion(this.campIcon)), new TextureRegionDrawable(new TextureRegion(this.campPressedIcon)));
		campBtn.setBounds(bw * 1.5f, 0, bw, bw);
		campBtn.addListener(new PushScreenClickListener(this));
		uiStage.addActor(campBtn);

		// Hunt button
		Button huntBtn = new Button(new TextureRegionDrawable(new TextureRegion(this.huntIcon)), new TextureRegionDrawable(new TextureRegion(this.huntPressedIcon)));
		huntBtn.setBounds(bw * 3f, 0, bw, bw);
		huntBtn.addListener(new ActionMenuClickListener(this));
		uiStage.addActor(huntBtn);

		// Wait button
		Button waitBtn = new Button(new TextureRegionDrawable(new TextureRegion(this.waitIcon)), new TextureRegionDrawable(new TextureRegion(this.waitPressedIcon)));
		waitBtn.addListener(new WaitClickListener(this));
		waitBtn.setBounds(bw * 4.5f, 0, bw, bw);
		uiStage.addActor(waitBtn);

		// Cycle button
		Button cycleBtn = new Button(
			new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/region icon.png"))),
			new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/region icon pushed.png")))
		);
		cycleBtn.addListener(new CycleClickListener(this));
		// Smaller square (80% of bw) on the left edge at 70% of the height.
		cycleBtn.setBounds(0, Gdx.graphics.getHeight() * 0.7f, bw * .8f, bw * .8f);
		uiStage.addActor(cycleBtn);
	}

	/**
	 * Returns a danger color for a level ratio
	 */
	private Color dangerColor(float lr) {
		// Bands of level ratio: below 0.25 grey, below 0.5 green, below 1.5 yellow, below 3.0 red,
		// otherwise purple. For example, 2.0 falls in the red band (levelColors[3]).
		return lr < 0.25f ? levelColors[0] : lr < 0.5f ? levelColors[1] : lr < 1.5f ? levelColors[2] :lr < 3.0f ? levelColors[3] : levelColors[4];
	}

	/**
	 * Return the corresponding tile texture
	 */
	private Texture tileTexture(AreaType type) {
		// When the world has a background map file, every tile uses the black hex whatever its
		// type. A null type only reaches the switch when there is no map file, and the switch then
		// throws NullPointerException.
		if(game.getMap().getMapFile() != null)
			return super.loadTexture("img/hex black.png");
		switch(type) {
			case CITTA: return hexCity;
			case MONTAGNA: return hexMountain;
			case FORESTA: return hexForest;
			case STRADA: return hexRoad;
			case COLLINA: return hexHill;
			case PIANURA: return hexPlains;
			case DESERTO: return hexDesert;
			case GIUNGLA: return hexJungle;
			case STEPPA: return hexSteppe;
			case COSTA: return hexCoast;
			case FIUME: return hexWater;
			case MARE: return hexWater;
			case GHIACCIAIO: return hexGlacier;
			case VULCANO: return hexVolcano;
			case ROVINE: return hexRuins;
			case DUNGEON: return hexDungeon;
			case FORTEZZA: return hexFortress;
			case PALUDE: return hexSwamp;
			case SOTTERRANEO: return hexUnderground;
			case TAVERNA: return hexInn;
		}
		return hexDefault;
	}

	/**
	 * Set tile image
	 */
	private Image setTileImage(Image tile, String path) {
		// The Area comes from the user object that rebuildMap attaches to every tile.
		final Area a = (Area)tile.getUserObject();
		// Road areas with their own image keep it. A fresh overlay with the requested texture is
		// laid over them, replacing and removing any earlier overlay for that tile, and the
		// overlay is what gets returned and tinted.
		if(a.getImgFile() != null && a.getTipo() == AreaType.STRADA) {
			// Create overlay for roads
			final Image old = overlayImages.get(tile);
			if(old != null)
				old.remove();
			final Image overlay = new Image(new TextureRegionDrawable(new TextureRegion(super.loadTexture(path))));
			overlay.setBounds(tile.getX(), tile.getY(), tile.getWidth(), tile.getHeight());
			overlay.setTouchable(Touchable.disabled);
			overlayImages.put(tile, overlay);
			worldStage.addActor(overlay);
			tile = overlay;
		}
		else if(a.getImgFile() == null) {
			tile.setDrawable(new TextureRegionDrawable(new TextureRegion(super.loadTexture(path))));
		}
		return tile;
	}

	/**
	 * Find the tile image for an area
	 */
	private Image findTileImage(Area a) {
		// Linear search by area id. It returns null for areas with no tile, which happens in
		// map-file mode for unvisited areas that lack an image.
		for(Image i : tileImages)
			if(((Area)i.getUserObject()).getId().equals(a.getId()))
				return i;
		return null;
	}

	/**
	 * Travel to the selected area
	 * @param teleport TRUE to teleport
	 */
	void travelTo(Area area, boolean teleport) {
		// Get hungry players
		Set<String> hungry = new HashSet<String>();
		// Snapshot of who is already at zero satiety, so that only members who became hungry
		// during this move are reported below.
		for(Creatura c : game.getParty().get()) {
			if(c.getSazio() <= 0.0)
				hungry.add(c.getId());
		}

		// Move party
		Area old = game.getCurrentArea();
		// Both calls take the target's grid coordinates and return a StatusResult whose type
		// decides the branch below.
		StatusResult result = teleport ? game.teleport(area.getX(), area.getY()) : game.move(area.getX(), area.getY());
		if(result.getResultType() == APIErrorResultType.OK) {
			// An OK result to the same coordinates counts as no movement, so no sound, animation
			// or danger tutorial is triggered.
			boolean diff = !(old.getX() == area.getX() && old.getY() == area.getY());
			if(diff) {
				uiState.showTopic(ScreenType.PERICOLI_MAPPA);
			}
			if(!teleport && diff) {
				animTime = 0f;
				// Horizontal facing only changes when the column changes; a vertical step keeps
				// the previous left/right direction.
				if(old.getX() != area.getX()) {
					facingRight = old.getX() < area.getX();
				}
				// areaToScreen raises even columns by half a row and draws larger Y lower. So on
				// the same row the target is higher when its column is even, and otherwise it is
				// higher when its Y is smaller. Example: from (3,5) to (4,5), column 4 is even,
				// giving an up-right walk.
				if(old.getY() == area.getY()) {
					facingUp = area.getX() % 2 == 0;
				}
				else {
					facingUp = old.getY() > area.getY();
				}
				// Wagon takes precedence over horse; walking is the default.
				if(game.getParty().isCarro())
					context.getUiRenderer().playSound("audio/wagon.mp3");
				else if(game.getParty().isCavallo())
					context.getUiRenderer().playSound("audio/horse.mp3");
				else context.getUiRenderer().playSound("audio/walk.mp3");
			}

			// Results
			boolean pendingDialog = false;
			// Markers, party tint and map-mode colours are refreshed before any dialog, so the map
			// behind the dialogs already shows the new position.
			showMissionResults(result, uiStage);
			updateQuestMarkers();
			updateMonsterMarkers();
			updatePartyButtons();
			updateQuestMarkers();
			applyMapMode();

			// Check for updates
			if(result.getUpdated()) {
				context.getUiRenderer().playSound("audio/thunder.mp3");
				// Each part after the first starts on a new line, and the first part is prefixed
				// with a space. When no part applies, the text of key 163 is appended instead. The
				// assembled text goes as the second dialog argument, with key 162 as the first.
				String msg = "", title = Messages.getMessage("MappaScreen.147");
				if (result.getVisible())
					msg += (msg.length() > 0 ? "\n" : " ") + Messages.getMessage("MappaScreen.150");
				if (result.getAlive())
					msg += (msg.length() > 0 ? "\n" : " ") + Messages.getMessage("MappaScreen.153");
				if (result.getLevel() > 0) {
					// Exactly one level picks the singular message keys (157, 160); any larger
					// count picks the plural ones (158, 161).
					boolean singular = result.getLevel() == 1;
					msg += (msg.length() > 0 ? "\n" : " ") + Messages.getMessage("MappaScreen.156") + (singular ? Messages.getMessage("MappaScreen.157") : Messages.getMessage("MappaScreen.158")) + result.getLevel() + Messages.getMessage("MappaScreen.159")
						+ (singular ? Messages.getMessage("MappaScreen.160") : Messages.getMessage("MappaScreen.161"));
				}
				if (msg.length() > 0)
					title += msg;
				else
					title += Messages.getMessage("MappaScreen.163");

				// Any dialog opened here sets pendingDialog, which skips the end-of-turn step
				// below so the handler can continue the turn.
				showMessageWithHandler(Messages.getMessage("MappaScreen.162"), title, uiStage, new TimeAdvanceHandler(this));
				updateMountMarkers();
				pendingDialog = true;
			}

			// Show label
			if (result.getLabel() != null) {
				pendingDialog = true;
				String title = "";
				showMessageWithHandler(title, result.getLabel(), uiStage, new TimeAdvanceAltHandler(this));
			}

			// Check hungry again
			Creatura[] hero = game.getParty().get();
			int count = 0;
			String str = "";
			// Only members who were not already hungry before the move are listed,
			// comma-separated.
			for (Creatura c : hero) {
				if(c.getSazio() <= 0.0 && !hungry.contains(c.getId())) {
					str += (str.length() > 0 ? ", " : "") + c.getNome();
					count++;
				}
			}
			if(str.length() > 0) {
				// With several names, message 168 is placed before the list; a single name is
				// followed by message 169. Example: two newly hungry members give 168 + "Ana, Bo".
				str = count > 1 ? Messages.getMessage("MappaScreen.168") + str : str + Messages.getMessage("MappaScreen.169");
				showMessage(Messages.getMessage("MappaScreen.170"), str, uiStage);
				uiState.showTopic(ScreenType.FAME);
			}

			// End of turn
			if(!pendingDialog) {
				if(game.isInDialogue())
					turnPending = true;
				else showPartyAlert();
			}

			// Compass
			if(game.getActiveQuestId() != null) {
				updateCompass();
			}
			else {
				compassAngle = null;
			}
		}
		else {
			// Error message
			String msg;
			switch(result.getResultType()) {
				case AREA_NON_ADIACENTE:
					// If the target is not adjacent and the party holds at least one rune, a
					// teleport offer is shown instead. The method then returns early and skips the
					// dialogue/time check at the end.
					if(game.getParty().getRune() > 0) {
						showMessageWithOption(
							Messages.getMessage("MappaScreen.132"),
							Messages.getMessage("MappaScreen.133"),
							uiStage,
							new TeleportHandler(this, area),
							Messages.getMessage("MappaScreen.135")
						);
						return;
					}
					msg = Messages.getMessage("MappaScreen.136");
					break;
				case AREA_NON_OLTREPASSABILE:
					msg = Messages.getMessage("MappaScreen.137");
					break;
				case AREA_NON_VISITATA:
					msg = Messages.getMessage("MappaScreen.138");
					break;
				case NESSUNA_RUNA_DISPONIBILE:
					msg = Messages.getMessage("MappaScreen.139");
					break;
				default:
					// For unlisted error types, the enum name is appended to the generic message.
					msg = Messages.getMessage("MappaScreen.140") + result.getResultType();
					break;
			}
			showMessage(Messages.getMessage("MappaScreen.141"), msg, uiStage);
		}

		//--------------------------------------
		// Manage action sleep or contuine
		//--------------------------------------
		if(game.isInDialogue()) {
			turnPending = true;
		}
		else if(game.getTime().after(new Orario(7,0,0,0))) {
			uiState.showTopic(ScreenType.ESPLORAZIONE);
		}
	}

	// MAJOR ACTION

	/**
	 * Hunt in the current area
	 * @param drop hunt option passed to the game
	 * @param save TRUE to ask for confirmation first when needed
	 */
	void hunt(boolean drop, boolean save) {
		// Only when save is true and the game reports that getMaxHuntHours needs confirmation is a
		// prompt shown first, with FlagCallback receiving the drop value; nothing is hunted in
		// this call.
		if(save && game.needsConfirmation(game.getMaxHuntHours(), null)) {
			showMessageWithOption(
				Messages.getMessage("MappaScreen.69"),
				Messages.getMessage("MappaScreen.70"),
				uiStage,
				new FlagCallback(this, drop),
				Messages.getMessage("MappaScreen.71")
			);
		}
		else {
			// The hunt result is shown after the mission results and the quest marker refresh,
			// with one message per outcome.
			context.getUiRenderer().playSound("audio/corno.mp3");
			CacciaResult r = game.hunt(drop);
			showMissionResults(r, uiStage);
			updateQuestMarkers();
			if(r.getEsito() == CacciaEsitoType.OK)
				showMessage(Messages.getMessage("MappaScreen.73"), (Messages.getMessage("MappaScreen.74") + r.getCount()), uiStage);
			else if(r.getEsito() == CacciaEsitoType.TROPPO_PRESTO)
				showMessage(Messages.getMessage("MappaScreen.75"), Messages.getMessage("MappaScreen.76"), uiStage);
			else if(r.getEsito() == CacciaEsitoType.NULLA)
				showMessage(Messages.getMessage("MappaScreen.77"), Messages.getMessage("MappaScreen.78"), uiStage);
			else if(r.getEsito() == CacciaEsitoType.INCONTRO) {
				// An encounter message depends on drop and continues through ActionCallback.
				String str = !drop ? Messages.getMessage("MappaScreen.79") : Messages.getMessage("MappaScreen.80");
				showMessageWithHandler(Messages.getMessage("MappaScreen.81"), str, uiStage, new ActionCallback(this));
			}
			// Greys the portraits of members who reached zero satiety during the hunt.
			updatePartyButtons();

			//--------------------------------------
			// Manage action sleep or contuine
			//--------------------------------------
			if(game.isInDialogue()) {
				turnPending = true;
			}
			else if(game.getTime().after(new Orario(7,0,0,0))) {
				uiState.showTopic(ScreenType.ESPLORAZIONE);
			}
		}
	}

	/**
	 * Apply the current map mode
	 */
	final void applyMapMode() {
		// Mode 0 leaves tiles untouched; returning tiles to their normal look is done by
		// resetTileImages, not here.
		if(mapMode == 1)
			colorByRegion();
		else if(mapMode == 2)
			colorByRegionRatio();
		else if(mapMode == 3)
			colorByRegionInfluence();
		else if(mapMode == 4)
			colorByVisibility();
	}

	/**
	 * Get info about selected square
	 */
	final void selectArea() {
		// Two-step use. The first call with no selection marks the current and neighbouring areas
		// and sets areaInfoPending. A call made after selectedArea has been set clears the markers
		// and reports on that area.
		if(selectedArea == null) {
			// Show menu
			areaInfoPending = true;
			showInfoMarkers();
		}
		else /* selectedArea != null */ {
			areaInfoPending = false;
			clearInfoMarkers();
			Area sa = selectedArea;
			// selectedArea is cleared right after the query, so the next call starts a new
			// selection.
			AreaInfoResult aires = game.getAreaInfo(selectedArea.getId());
			selectedArea = null;

			// Message not ok
			if(aires.getInfoType() != InfoAreaType.OK) {
				// Any non-OK info type shows its localized name, and IncontroAreaCallback receives
				// the full result.
				showMessageWithHandler(Messages.getMessage("MappaScreen.82"), AdventuroGame.areaInfoNames.get(aires.getInfoType()), uiStage, new IncontroAreaCallback(this, aires));
			}
			// Message without costs
			else {
				// The header line holds the title, description and area type, followed by the
				// knowledge-ability percentages taken from the result's width and depth values.
				String msg = aires.getTitle() + " (" + aires.getDescription() + "), " + AdventuroGame.areaTypeNames.get(aires.getAreaType());

				msg += "\n";
				msg += Messages.getMessage("MappaScreen.ABP");
				msg += " " + AdventuroGame.abilityNames.get(AbilitaType.Conoscenze) + " ";
				msg += AdventuroUtils.percentString(aires.getWidth()) + " ";
				msg += Messages.getMessage("MappaScreen.PRB");
				msg += " " + AdventuroUtils.percentString(aires.getDepth()) + " ";
				msg += Messages.getMessage("MappaScreen.INF");

				// Unvisited areas get only the header plus message 120.
				if(!game.isVisited(sa.getId())) {
					// Unknown
					msg += Messages.getMessage("MappaScreen.120");
				}
				else {
					// FOOD
					//-------------------
					if(aires.getSlots() != null) {
						msg += (msg.length() > 0 ? "\n" : Messages.getMessage("MappaScreen.1")) + Messages.getMessage("MappaScreen.87");
						// slots[0] is the count, with a singular word when it equals 1. slots[1]
						// adds a second figure only when it is non-null.
						msg += aires.getSlots()[0] + Messages.getMessage("MappaScreen.88");
						msg += aires.getSlots()[0] == 1 ? Messages.getMessage("MappaScreen.89") : Messages.getMessage("MappaScreen.90");
						if(aires.getSlots()[1] != null) {
							msg += Messages.getMessage("MappaScreen.91") + aires.getSlots()[1] + Messages.getMessage("MappaScreen.92");
						}
					}
					else {
						msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.95");
					}

					// Enemies (by fixed tags)
					//-------------------
					msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.98");

					if(aires.getLowerBound() != null) {
						// Same four bands as for the upper bound and midpoint below: below 0.1, up
						// to 0.2, up to 0.35, and above. For example, 0.2 gives CA2 and 0.25 gives
						// CA3.
						if(aires.getLowerBound() < 0.100f)
							msg +=  Messages.getMessage("MappaScreen.CA1");
						else if(aires.getLowerBound() <= 0.200f)
							msg +=  Messages.getMessage("MappaScreen.CA2");
						else if(aires.getLowerBound() <= 0.350f)
							msg +=  Messages.getMessage("MappaScreen.CA3");
						else msg +=  Messages.getMessage("MappaScreen.CA4");
					}
					else msg += Messages.getMessage("MappaScreen.99");

					// Both values are needed; if either is null, only the fallback message 108 is
					// added.
					if(aires.getUpperBound() == null || aires.getMidpoint() == null) {
						msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.108");
					}
					else {
						msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.102");

						if(aires.getUpperBound() < 0.100f)
							msg += Messages.getMessage("MappaScreen.PE1");
						else if(aires.getUpperBound() <= 0.200f)
							msg += Messages.getMessage("MappaScreen.PE2");
						else if(aires.getUpperBound() <= 0.350f)
							msg += Messages.getMessage("MappaScreen.PE3");
						else msg += Messages.getMessage("MappaScreen.PE4");

						msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.105");

						if(aires.getMidpoint() < 0.100f)
							msg +=  Messages.getMessage("MappaScreen.IN1");
						else if(aires.getMidpoint() <= 0.200f)
							msg +=  Messages.getMessage("MappaScreen.IN2");
						else if(aires.getMidpoint() <= 0.350f)
							msg +=  Messages.getMessage("MappaScreen.IN3");
						else msg +=  Messages.getMessage("MappaScreen.IN4");
					}

					// Hunting (by spawn tags)
					//-------------------
					msg += "\n";
					msg += Messages.getMessage("MappaScreen.ABP");
					msg += " " + AdventuroGame.abilityNames.get(AbilitaType.Cacciare) + " ";
					// The hunting-ability percentages come from the result's height and weight
					// values.
					msg += AdventuroUtils.percentString(aires.getHeight()) + " ";
					msg += Messages.getMessage("MappaScreen.PRB");
					msg += " " + AdventuroUtils.percentString(aires.getWeight()) + " ";
					msg += Messages.getMessage("MappaScreen.TRA");

					// A null tag list gives message 119, an empty list gives 111, and otherwise
					// the tags are listed comma-separated after 114.
					if(aires.getTags() != null) {
						if(aires.getTags().size() == 0) {
							msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.111");
						}
						else {
							msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.114");
							int i = 0;
							for(String s : aires.getTags()) {
								msg += (i++ > 0 ? ", " : "") + s;
							}
						}
					}
					else {
						msg += (msg.length() > 0 ? "\n" : "") + Messages.getMessage("MappaScreen.119");
					}
				}
				// Shown once the text is complete, followed by the same end-of-action check as
				// travelTo.
				showMessage(Messages.getMessage("MappaScreen.121"), msg, uiStage);
				//--------------------------------------
				// Manage action sleep or contuine
				//--------------------------------------
				if(game.isInDialogue()) {
					turnPending = true;
				}
				else if(game.getTime().after(new Orario(7,0,0,0))) {
					uiState.showTopic(ScreenType.ESPLORAZIONE);
				}
			}
		}
	}

	/**
	 * Paint background by color
	 */
	private void colorByRegion() {
		// Regions get palette colours in the order their first tile appears in tileImages. After 9
		// regions the palette wraps, so the 10th region reuses cyan.
		Map<Regione, Color> colors = new HashMap<Regione, Color>();
		boolean mapfile = game.getMap().getMapFile() != null;
		int i = 0;
		for(Image tile : tileImages) {
			Area a = (Area) tile.getUserObject();
			Regione r = a.getRegione();
			Color c = colors.get(r);
			if(c == null) {
				c = regionPalette[i];
				colors.put(r, c);
				if(++i >= regionPalette.length)
					i = 0;
			}
			// Map-file tiles switch to a white hex so the tint shows. For road tiles with their
			// own image, the returned overlay is tinted instead of the tile.
			if(mapfile)
				tile = setTileImage(tile, "img/hex bianco.png");
			tile.setColor(c);
		}
	}

	/**
	 * Paint background by red/green ratio
	 */
	private void colorByRegionRatio() {
		Map<Regione, Color> colors = new HashMap<Regione, Color>();
		boolean mapfile = game.getMap().getMapFile() != null;
		for(Image tile : tileImages) {
			Area a = (Area) tile.getUserObject();
			Regione r = a.getRegione();
			Color c = colors.get(r);
			if(c == null) {
				float l = game.getRegionRatio(r.getId());
				// Maps the ratio to red-to-green; Color clamps each channel to [0,1]. Example: l =
				// 0 gives red, 0.5 gives (1,1,0) yellow, and 1 gives green.
				c = new Color(2 * (1 - l), 2 * l, 0, 0.5f);
				colors.put(r, c);
			}
			if(mapfile)
				tile = setTileImage(tile, "img/hex bianco.png");
			tile.setColor(c);
		}
	}

	/**
	 * Paint background by player influence
	 */
	private void colorByRegionInfluence() {
		boolean mapfile = game.getMap().getMapFile() != null;
		Map<Regione, Color> colors = new HashMap<Regione, Color>();
		for(Image tile : tileImages) {
			Area a = (Area) tile.getUserObject();
			Regione r = a.getRegione();
			Color c = colors.get(r);
			if(c == null) {
				// Player influence on region
				float ri = AdventuroUtils.ratio(game.getRegionInfluence(r.getId()), -1, 1);
				c = new Color(2 * (1 - ri), 2 * ri, 0, 0.5f);
				colors.put(r, c);
			}
			if(mapfile)
				tile = setTileImage(tile, "img/hex bianco.png");
			tile.setColor(c);
		}
	}

	/**
	 * Sets hex transparency
	 */
	private void colorByVisibility() {
		boolean mapfile = game.getMap().getMapFile() != null;
		Color full = Color.WHITE;
		// Visited areas stay untinted on a black hex; unvisited ones get grey at 0.75 alpha on a
		// white hex in map-file mode.
		Color empty = Color.GRAY.cpy().set(Color.GRAY.r, Color.GRAY.g, Color.GRAY.b, 0.75f);
		for(Image tile : tileImages) {
			Area a = (Area) tile.getUserObject();
			boolean visited = game.isVisited(a.getId());
			Color c = visited ? full : empty;
			if(mapfile && visited)
				tile = setTileImage(tile, "img/hex black.png");
			else if(mapfile && !visited)
				tile = setTileImage(tile, "img/hex bianco.png");
			tile.setColor(c);
		}
	}

	/**
	 * Reset to normal tiles
	 */
	final void resetTileImages() {
		// Only tiles without their own image go back to the black hex. Every tint returns to
		// white, and all road overlays are removed from the stage and forgotten.
		boolean mapfile = game.getMap().getMapFile() != null;
		for(Image tile : tileImages) {
			if(mapfile && ((Area)tile.getUserObject()).getImgFile() == null)
				tile.setDrawable(new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/hex black.png"))));
			tile.setColor(Color.WHITE);
		}
		for(Image ovr : overlayImages.keySet())
			overlayImages.get(ovr).remove();
		overlayImages.clear();
	}

	/**
	 * Shows an alert listing party members, or ends the turn
	 */
	final void showPartyAlert() {
		// Acts only during combat. With an alert, a dialog lists the alert names and offers two
		// handlers; without one, turnPending is set. Outside combat the call does nothing.
		if(game.isInCombat()) {
			if(game.hasPartyAlert()) {
				String[] h = game.getPartyAlertNames();
				String str = "";
				for (String s : h)
					str += (str.length() > 0 ? ", " : "") + s;
				showMessageWithButtons(
					Messages.getMessage("MappaScreen.174"),
					super.wrapText(Messages.getMessage("MappaScreen.175") + str + Messages.getMessage("MappaScreen.176")),
					uiStage,
					new ApiResultHandler(this),
					Messages.getMessage("MappaScreen.178"),
					new FlagSetHandler(this)
				);
			}
			else turnPending = true;
		}
	}

	/**
	 * Updates the compass
	 */
	private void updateCompass() {
		// If the mission has no current step or no target area id, compassAngle keeps its previous
		// value.
		final Missione q = game.getMission(game.getActiveQuestId());
		if(q.getPassoCorrente() != null && q.getPassoCorrente().getSuccesso().getAreaRaggiuntaID() != null) {
			final Area qa = game.getAreaById(q.getPassoCorrente().getSuccesso().getAreaRaggiuntaID());
			if(qa == null) {
				// Outside world map
				compassAngle = null;
			}
			else {
				// Inside world map, point to quest
				final Image h = findTileImage(game.getCurrentArea());
				final Image a = findTileImage(qa);
				if(h == null || a == null)
					compassAngle = null;
				else {
					// The angle between the two tile positions is shifted by -π/2 before
					// conversion to degrees, so a result of π/2 becomes 0°.
					final double rad = AdventuroUtils.angle(h.getX(),h.getY(),a.getX(),a.getY());
					compassAngle = (float) Math.toDegrees(rad - Math.PI / 2d);
				}
			}
		}
	}

	/**
	 * Find the position of a map area on the world stage
	 * This is relative to the WORLD STAGE which moves with the camera
	 */
	private float[] areaToScreen(Area a, float tileSize, float colWidth, float rowHeight) {
		// Column times column width gives x. Y is flipped so larger map Y is drawn lower, and even
		// columns are raised half a row. Example: map height 20, area (4,3), colWidth 81,
		// rowHeight 93.5 gives x = 324 and y = 17*93.5 + 46.75 = 1636.25. The tileSize argument is
		// not used.
		float[] scr = new float[2];
		scr[0] = a.getX() * colWidth;
		// Offset (bottom-left origin)
		scr[1] = (game.getMapSize()[1] - a.getY()) * rowHeight + (a.getX() % 2 == 0 ? rowHeight / 2f : 0);
		return scr;
	}

	/**
	 * Center camera on hero position
	 */
	final void centerCamera() {
		// Resetting the camera to the origin before translating places it exactly on the hero
		// tile's bottom-left corner, whatever it showed before.
		float[] pos = areaToScreen(game.getCurrentArea(), tileSize, colSpacing, rowHeight);
		((OrthographicCamera) worldStage.getCamera()).position.set(0, 0, 0);
		((OrthographicCamera) worldStage.getCamera()).translate(pos[0], pos[1]);
		worldStage.getCamera().update();
	}

	/**
	 * Update monster markers for adjacent squares
	 */
	final void updateMonsterMarkers() {
		// Clear old
		for (Image mm : monsterMarkers)
			mm.remove();
		monsterMarkers.clear();

		// Manage tiles size and spacing
		float tileSize = Math.min(Gdx.graphics.getWidth() * 0.15f, Gdx.graphics.getHeight() * 0.15f);
		float colWidth = 3f * tileSize / 4f;
		float rowH = (float)(Math.sqrt(3.0) / 2.0 * tileSize);

		// Update hero position
		float[] pos = areaToScreen(game.getCurrentArea(), tileSize, colWidth, rowH);
		heroImage.setBounds(pos[0], pos[1], tileSize, tileSize);

		// Mark monsters
		if(mapMode == 0 && context.getConfig().isHexColor()) {
			// The 3x3 box around the hero covers every candidate, and isNeighbour decides which
			// cells are true hex neighbours.
			for (int i = game.getCurrentArea().getX() - 1; i <= game.getCurrentArea().getX() + 1; i++)
				for (int j = game.getCurrentArea().getY() - 1; j <= game.getCurrentArea().getY() + 1; j++) {
					Area a = game.getAreaAt(i,j);
					// The current area, harmless areas and unvisited areas are skipped.
					if(a != null && a != game.getCurrentArea() && a.getPericolosita() != 0 && game.isVisited(a.getId())) {
						// Adjacent area
						if(AdventuroUtils.isNeighbour(a.getX(), a.getY(), game.getCurrentArea().getX(), game.getCurrentArea().getY())) {
							// Find max level
							String[] c = a.getZona().getMobsID();
							// Highest level among the zone's mobs. A zone whose mobs are all level
							// 0, or which has no mobs, gets no marker.
							int lmax = 0;
							for (String cid : c) {
								Creatura mon = game.getCreatureById(cid);
								if (mon.getLivello() > lmax)
									lmax = mon.getLivello();
							}
							if(lmax == 0)
								continue;

							// Add new marker
							float[] dim = areaToScreen(a, tileSize, colWidth, rowH);

							// Add a new monster marker
							Image m = new Image(hexWhite);
							m.setTouchable(Touchable.disabled);
							m.setBounds(dim[0], dim[1], tileSize, tileSize);
							worldStage.addActor(m); monsterMarkers.add(m);

							// Set danger color
							m.setColor(dangerColor(lmax / game.getParty().getLivelloMedio()));
						}
					}
				}
		}
	}

	/**
	 * Show info markers
	 */
	private void showInfoMarkers() {
		// Clear old
		for (Image mm : infoMarkers)
			mm.remove();
		infoMarkers.clear();

		// Manage tiles size and spacing
		float tileSize = Math.min(Gdx.graphics.getWidth() * 0.15f, Gdx.graphics.getHeight() * 0.15f);
		float colWidth = 3f * tileSize / 4f;
		float rowH = (float)(Math.sqrt(3.0) / 2.0 * tileSize);

		// Mark current and adjacent areas
		for (int i = game.getCurrentArea().getX() - 1; i <= game.getCurrentArea().getX() + 1; i++)
			for (int j = game.getCurrentArea().getY() - 1; j <= game.getCurrentArea().getY() + 1; j++) {
				// Unlike the monster scan, the current area is marked too, so it can be chosen for
				// info.
				Area a = game.getAreaAt(i,j);
				if(a != null) {
					// Adjacent area
					if(a == game.getCurrentArea() || AdventuroUtils.isNeighbour(a.getX(), a.getY(), game.getCurrentArea().getX(), game.getCurrentArea().getY())) {
						// Add new marker
						float[] dim = areaToScreen(a, tileSize, colWidth, rowH);

						// Add a new info marker
						Image m = new Image(super.loadTexture("img/info.png"));
						m.setTouchable(Touchable.disabled);
						m.setBounds(dim[0], dim[1], tileSize, tileSize);
						worldStage.addActor(m); infoMarkers.add(m);
					}
				}
			}
	}

	/**
	 * Clear info markers
	 */
	final void clearInfoMarkers() {
		// Clear old
		for (Image mm : infoMarkers)
			mm.remove();
		// Removes every info marker from the stage and empties the list.
		infoMarkers.clear();
	}

	/**
	 * Show quest markers
	 */
	final void updateQuestMarkers() {
		// Clear old
		for(Image i : questMarkers)
			i.remove();
		questMarkers.clear();

		// Manage tiles size and spacing
		float tileSize = Math.min(Gdx.graphics.getWidth() * 0.15f, Gdx.graphics.getHeight() * 0.15f);
		float colWidth = 3f * tileSize / 4f;
		float rowH = (float)(Math.sqrt(3.0) / 2.0 * tileSize);

		// Mark quest markers
		for(Missione m : game.getMissions()) {
			// Only incomplete missions whose current step names a target area are marked, and only
			// when that area exists on this map.
			if(!m.isCompleta() && m.getPassoCorrente().getSuccesso().getAreaRaggiuntaID() != null) {
				Area a = game.getAreaById(m.getPassoCorrente().getSuccesso().getAreaRaggiuntaID());
				if(a != null) {
					Texture t = questIcon;
					if(m.getPassoCorrente() != null) {
						Orario o = m.getPassoCorrente().getSuccesso().getTempoMax();
						if(o == null && m.getPassoCorrente().getFallimento() != null)
							o = m.getPassoCorrente().getFallimento().getTempoMax();
						if(o != null)
							t = questTimeIcon;
					}

					// Create quest tile
					Image qt = new Image(t);

					// Update position
					float[] scr = areaToScreen(a, tileSize, colWidth, rowH);
					qt.setTouchable(Touchable.disabled);
					// The icon is 75% of a tile, inset 12.5% on each side. With tileSize 108 it is
					// 81 px, offset 13.5 px.
					qt.setBounds(scr[0] + tileSize * 0.125f, scr[1] + tileSize * 0.125f, tileSize * 0.75f, tileSize * 0.75f);
					worldStage.addActor(qt);
					questMarkers.add(qt);
					// Requested once per marker placed.
					uiState.showTopic(ScreenType.QUEST_MAPPA);
				}
			}
		}

		// Update compass
		if(game.getActiveQuestId() != null) {
			// The compass is refreshed only when a quest is active; otherwise it is cleared so
			// render draws it unrotated.
			updateCompass();
			uiState.showTopic(ScreenType.COMPASS_QUEST);
		}
		else {
			compassAngle = null;
		}
	}

	/**
	 * Update party button images for hungry players
	 */
	final void updatePartyButtons() {
		for(Button btn : partyButtons) {
			Creatura hero = (Creatura) btn.getUserObject();
			// Only ever greys a button; full colour returns when rebuildPartyButtons recreates the
			// buttons, as show() does.
			if(hero.getSazio() <= 0.0)
				btn.setColor(disabledColor);
		}
	}

	/**
	 * Update the party buttons
	 */
	private void rebuildPartyButtons() {
		// Remove old
		for(Button btn : partyButtons)
			btn.remove();
		partyButtons.clear();

		// Add a button for each party member
		Creatura[] hero = game.getParty().get();
		float btnSize = Gdx.graphics.getWidth() * 0.15f;
		float btnSpacing = Gdx.graphics.getWidth() * 0.02f;
		// Right-aligned row sized by the whole party. Example: a 1000 px width and 3 members give
		// btnSize 150, spacing 20 and startX 490, with buttons at 490, 660 and 830.
		float startX = Gdx.graphics.getWidth() - hero.length * (btnSize + btnSpacing);

		// Add hero buttons
		int idx = 0;
		CenterCameraClickListener hc = new CenterCameraClickListener(this);
		for(Creatura p : hero) {
			// Members without a portrait get no button and do not advance idx, which render
			// mirrors when drawing the status text.
			if(p.getPortraitFileName() != null) {
				Texture t = portraitTextures.get(p.getPortraitFileName());
				// Portrait textures are cached by file name in portraitTextures, which area images
				// in rebuildMap share.
				if(t == null) {
					// Content management
					t = loadTexture(p.getPortraitFileName());
					portraitTextures.put(p.getPortraitFileName(), t);
				}

				// Add portrait buttons
				final Button b = new Button(new TextureRegionDrawable(new TextureRegion(t)), new TextureRegionDrawable(new TextureRegion(t)));
				b.setBounds(startX + (btnSize + btnSpacing) * idx, Gdx.graphics.getHeight() - btnSize, btnSize, btnSize);
				// One CenterCameraClickListener is shared by every portrait; the member is
				// attached as the button's user object.
				b.addListener(hc);
				b.setUserObject(p);
				if(p.getSazio() <= 0.0)
					b.setColor(disabledColor);
				partyButtons.add(b);
				uiStage.addActor(b);
				idx++;
			}
		}

		// Update mount markers
		updateMountMarkers();
	}

	/**
	 * Update mount markers for current party
	 */
	private void updateMountMarkers() {
		// Adding an actor that is already on the stage moves it to the top, so repeated calls do
		// not duplicate the icon.
		if(game.getParty().isCavallo())
			uiStage.addActor(horseIcon);
		else horseIcon.remove();
		if(game.getParty().isCarro())
			uiStage.addActor(wagonIcon);
		else wagonIcon.remove();
	}

	/**
	 * Rebuild the whole map
	 */
	public void rebuildMap() {
		// Reset
		mapMode = 0;
		// The map mode returns to normal and any open dialog is closed before rebuilding.
		if(dialog != null)
			dialog.remove();

		// Clear area info
		this.areaInfoPending = false;
		clearInfoMarkers();
		selectedArea = null;

		// Remove old actors and images
		portraitTextures.clear();

		for (Image c : tileImages)
			c.remove();
		tileImages.clear();

		if (mapImage != null)
			mapImage.remove();
		mapImage = null;

		for(Label l : cityLabels)
			l.remove();
		cityLabels.clear();

		heroImage.remove();
		//--------------------------------------

		// Clear turn data
		turnPending = false;

		int[] size = game.getMapSize();
		boolean mapfile = game.getMap().getMapFile() != null;
		if(mapfile) {
			Texture img = super.loadTexture(game.getMap().getMapFile());
			TextureRegion texRegion;
			if (game.getMap().getMapFilePixelSize() != null)
				texRegion = new TextureRegion(img, game.getMap().getMapFilePixelSize()[0], game.getMap().getMapFilePixelSize()[1]);
			else texRegion = new TextureRegion(img);
			mapImage = new Image(texRegion);
			// The background image starts one rowHeight above the origin. It spans every column
			// plus half a column in width and every row plus half a row in height.
			mapImage.setBounds(0, rowHeight, colSpacing * size[0] + .5f * colSpacing, rowHeight * size[1] + .5f * rowHeight);
			worldStage.addActor(mapImage);
		}

		// Create tiles
		for (int i = 0; i < size[1]; i++) {
			for (int j = 0; j < size[0]; j++) {
				// Get area and tile image
				Area a = game.getAreaAt(j,i);
				// Without a map file every area gets a tile. With one, only areas that have their
				// own image or have been visited get a tile.
				if (a != null && (!mapfile || a.getImgFile() != null || game.isVisited(a.getId()))) {
					Image img = null;
					if (a.getImgFile() == null) {
						img = new Image(tileTexture(a.getTipo()));
					}
					else {
						// Content management
						Texture t = portraitTextures.get(a.getImgFile());
						if (t == null) {
							t = loadTexture(a.getImgFile());
							portraitTextures.put(a.getImgFile(), t);
						}

						// Create tile
						img = new Image(t);
					}
					float[] scr = areaToScreen(a, tileSize, colSpacing, rowHeight);
					img.setBounds(scr[0], scr[1], tileSize, tileSize);
					img.setUserObject(a);
					// Each tile carries its Area both as user object, read by the colour modes,
					// and through its click listener.
					img.addListener(new AreaClickListener(this, a));
					img.setColor(Color.WHITE);
					worldStage.addActor(img);
					tileImages.add(img);
				}
			}
		}

		// Add city labels
		LabelStyle ls = new LabelStyle(fonts[3], Color.WHITE);
		for (int i = 0; i < game.getMapSize()[1]; i++) {
			for (int j = 0; j < game.getMapSize()[0]; j++) {
				Area a = game.getAreaAt(j,i);
				// City labels are added for every city area, whether or not a tile was built for
				// it.
				if (a != null && a.getTipo() == AreaType.CITTA) {
					Label c = new Label(a.getNome(), ls);
					float[] scr = areaToScreen(a, tileSize, colSpacing, rowHeight);
					// Centred horizontally on the tile using the measured text width, at the
					// tile's bottom edge.
					c.setPosition(scr[0] + tileSize / 2f - AdventuroUtils.measureTextWidth(a.getNome(), glyphLayout, fonts[3]) / 2f, scr[1]);
					c.setTouchable(Touchable.disabled);
					worldStage.addActor(c); cityLabels.add(c);
				}
			}
		}

		// Add hero image and update rest
		float[] scr = areaToScreen(game.getCurrentArea(), tileSize, colSpacing, rowHeight);
		heroImage.setBounds(scr[0], scr[1], tileSize, tileSize);
		worldStage.addActor(heroImage);
		// The camera is centred only after the hero image has its bounds, then markers are rebuilt
		// on top of the fresh tiles.
		centerCamera();
		updateMonsterMarkers();
		updateQuestMarkers();

		//--------------------------------------
		mapReady = true;
	}

	/**
	 * Adds time to the pointer
	 */
	public void advanceTime(double d) {
		timeAccumulator += d;
	}

	/**
	 * Deactivate
	 */
	public void deactivate() {
		// Clearing mapReady makes the next show() rebuild the whole map.
		mapReady = false;
		turnPending = false;
	}

	// INTERFACES

	@Override
	public void dispose() {
		// Stages and the batch are disposed after the tile and map images are detached.
		super.dispose();
		for (Image c : tileImages)
			c.remove();
		if (mapImage != null)
			mapImage.remove();
		worldStage.dispose();
		uiStage.dispose();
		batch.dispose();
	}

	@Override
	public void hide() {
		// Stops the music started in show().
		context.getUiRenderer().stopMusic();
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float dt) {
		//--------------------------------------
		// MANAGE VIEW
		//--------------------------------------
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// Day uses a blue background and night uses black, visible wherever no tile covers the
		// screen.
		if (game.isDay())
			Gdx.gl.glClearColor(0.258f, 0.466f, 0.65f, 1);
		else Gdx.gl.glClearColor(0, 0, 0, 1);

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		// Worldstage
		worldStage.act(dt);
		// World first, then the HUD batch, then uiStage, then a second batch pass, so later layers
		// draw over earlier ones.
		worldStage.draw();

		//--------------------------------------
		// DRAW NON-BLOCKING ELEMENTS
		//--------------------------------------
		batch.begin();

		// Draw party status
		Creatura[] hero = game.getParty().get();
		float btnSize = Gdx.graphics.getWidth() * 0.15f;
		float imgSize = btnSize * 0.35f;
		float btnSpacing = Gdx.graphics.getWidth() * 0.02f;
		// Same right-aligned layout as rebuildPartyButtons so text lines up with the portraits;
		// as there, idx advances only for members with a portrait.
		float startX = Gdx.graphics.getWidth() - hero.length * (btnSize + btnSpacing);
		int idx = 0;
		for(Creatura p : hero) {
			if(p.getPortraitFileName() != null) {
				// Food icon just below the portrait, with the name above it and the satiety
				// percentage beside it.
				batch.draw(foodIcon, startX + (btnSize + btnSpacing) * idx, Gdx.graphics.getHeight() - btnSize - 0.4f * btnSize, imgSize, imgSize);
				// Names are cut to 5 characters.
				fonts[0].draw(batch, AdventuroUtils.truncate(p.getNome(), 5), startX + (btnSize + btnSpacing) * idx, Gdx.graphics.getHeight() - btnSize + fonts[0].getCapHeight());
				fonts[0].draw(batch, AdventuroUtils.percentString((float)p.getSazio()), startX + 0.4f * btnSize + (btnSize + btnSpacing) * idx, Gdx.graphics.getHeight() - btnSize - imgSize + fonts[0].getCapHeight());
				idx++;
			}
		}

		// Draw sun status
		float lh = fonts[0].getLineHeight();
		Texture sunTex = game.isDay() ? sunIcon : moonIcon;
		batch.draw(sunTex, 0, Gdx.graphics.getHeight() - btnSize, btnSize, btnSize);
		// Day and time, location and alignment lines are stacked downward from just under the sun
		// icon, one font line height apart.
		fonts[0].draw(batch, Messages.getMessage("MappaScreen.182") + game.getTime().getGiorno() + Messages.getMessage("MappaScreen.183") + game.getTime().getOrarioFormattato(), 0, Gdx.graphics.getHeight() - btnSize * 1.1f - lh);

		// Draw location
		Area hp = game.getCurrentArea();
		fonts[0].draw(batch, Messages.getMessage("MappaScreen.184") + hp.getNome() + " (" + hp.getRegione().getNome() + "), " + AdventuroGame.areaTypeNames.get(hp.getTipo()), 0, Gdx.graphics.getHeight() - btnSize * 1.1f - 2f * lh);

		// Alignment
		fonts[0].draw(batch,
			Messages.getMessage("MappaScreen.187") +
				AdventuroUtils.percentString((float) game.getPrimaryAlignment()) +
				Messages.getMessage("MappaScreen.188") +
				AdventuroUtils.percentString((float) game.getSecondaryAlignment()), 0, Gdx.graphics.getHeight() - btnSize * 1.1f - 3f * lh
		);

		// Draw quest
		if(game.getActiveQuestId() != null) {
			float w = Gdx.graphics.getWidth() * 0.2f;

			Missione c = game.getMission(game.getActiveQuestId());
			Color oc = null;

			// Set target
			if(c.getPassoCorrente() != null && c.getPassoCorrente().getSuccesso().getAreaRaggiuntaID() != null)
				if(questTarget == null || !questTarget.getId().equals(c.getPassoCorrente().getSuccesso().getAreaRaggiuntaID()))
					questTarget = game.getAreaById(c.getPassoCorrente().getSuccesso().getAreaRaggiuntaID());

			// Check pointer availability
			if(c.getPassoCorrente() == null || c.getPassoCorrente().getSuccesso().getAreaRaggiuntaID() == null || questTarget == null) {
				// With no usable target the compass is drawn grey, and the batch colour is
				// restored after drawing.
				oc = new Color(batch.getColor());
				batch.setColor(Color.GRAY);
			}
			else if(compassAngle == null) {
				// Fills in a missing angle lazily once a target exists.
				updateCompass();
			}

			// Rotated about its centre (w/2, w/2), with 0° when no angle is known.
			batch.draw(
				compassRegion,
				Gdx.graphics.getWidth() * 0.8f, Gdx.graphics.getHeight() * 0.75f, w / 2f, w / 2f, w, w, 1, 1,
				compassAngle == null ? 0f : compassAngle
			);
			if(oc != null) {
				batch.setColor(oc);
			}
			if(c.getPassoCorrente() != null) {
				// Step description cut to 15 characters plus an ellipsis, right-aligned at 75% of
				// the height.
				String txt = AdventuroUtils.truncate(game.getNameOf(c.getPassoCorrente().getDesc()), 15) + "...";
				fonts[3].draw(
					batch,
					txt,
					Gdx.graphics.getWidth() - AdventuroUtils.measureTextWidth(txt, glyphLayout, fonts[3]),
					Gdx.graphics.getHeight() * 0.75f
				);
			}
		}

		// Draw map mode title
		if(mapMode > 0) {
			String msg = null;
			// Mode titles for modes 1 to 4, drawn above the command buttons.
			switch(mapMode) {
				case 1: msg = Messages.getMessage("MappaScreen.2"); break;
				case 2: msg = Messages.getMessage("MappaScreen.3"); break;
				case 3: msg = Messages.getMessage("MappaScreen.4"); break;
				case 4: msg = Messages.getMessage("MappaScreen.7"); break;
			}
			fonts[1].draw(batch, msg, Gdx.graphics.getWidth() * 0.2f, Gdx.graphics.getHeight() * 0.76f);
		}

		// Animation time
		animTime += dt;

		Animation anim;
		// The two facing flags select the walk strip.
		if(facingRight && facingUp) {
			anim = walkUpRightAnim;
		}
		else if(facingRight && !facingUp) {
			anim = walkDownRightAnim;
		}
		else if(!facingRight && facingUp) {
			anim = walkUpLeftAnim;
		}
		else {
			anim = walkDownLeftAnim;
		}
		TextureRegion f = (TextureRegion) anim.getKeyFrame(animTime, false);
		// Setting the drawable here, before uiStage is drawn, shows the frame at the next world
		// stage draw.
		heroImage.setDrawable(new TextureRegionDrawable(f));

		batch.end();

		//--------------------------------------
		// DRAW UI AND INPUT
		//--------------------------------------
		uiStage.act(dt);
		uiStage.draw();

		//--------------------------------------
		// DRAW
		//--------------------------------------
		batch.begin();

		// Draw plus marker on flagged heroes
		idx = 0;
		// The same portrait-only index as above keeps each plus icon at the top-right corner of
		// its member's button.
		for(Creatura p : hero) {
			if(p.getPortraitFileName() != null) {
				if(game.hasPendingUpgrade(p)) {
					batch.draw(
						plusIcon,
						startX + (btnSize + btnSpacing) * idx + btnSize - imgSize,
						Gdx.graphics.getHeight() - imgSize,
						imgSize, imgSize
					);
				}
				idx++;
			}
		}
		batch.end();

		//--------------------------------------
		// TURNS AND ACTIONS
		//--------------------------------------
		// Manage minor turn
		if(game.isGameOver()) {
			// Game over forces turnPending and also clears mapReady, so a later show() rebuilds
			// the map.
			turnPending = true;
			mapReady = false;
		}

		// Manage mission advancement and time
		if(turnPending) {
			if (game.isGameOver()) {
				// Show just once
				if(!questPromptShown) {
					questPromptShown = true;
					showMessageWithHandler(
						Messages.getMessage("MappaScreen.5"),
						Messages.getMessage("MappaScreen.6"),
						uiStage,
						new RemoveDialogHandler(this)
					);
				}
			}
			// Hand the turn back to the controller
			else context.showScreen(this);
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
		// Reset
		turnPending = false;

		// Rebuild
		int idx = random.nextInt(musicTracks.length);
		context.getUiRenderer().playMusic("audio/music/" + musicTracks[idx]);
		// Input goes through the multiplexer built in the constructor.
		Gdx.input.setInputProcessor(inputMux);
		// The full rebuild is skipped while the map from an earlier show() is still valid. Party
		// buttons and markers are refreshed every time.
		if(!mapReady)
			rebuildMap();
		rebuildPartyButtons();
		updateMonsterMarkers();
		updateQuestMarkers();

		// Clear area info
		this.areaInfoPending = false;
		clearInfoMarkers();
		selectedArea = null;

		// Selection state is cleared before the movement tutorial topic is requested.
		uiState.showTopic(ScreenType.MOVIMENTO_MAPPA);
	}

}
