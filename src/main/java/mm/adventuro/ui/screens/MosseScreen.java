/*
 * Shows a creature's moves grouped into style sections laid out in two columns, with four tabs
 * along the bottom that each rebuild the list from a different set of rows for the creature's
 * class. setCreatura must run before the first frame: it sets the creature, learn mode and
 * portrait, builds the first list and hides the fourth tab when there are no skill rows. Each
 * frame, render draws the name, subtitle and portrait with its own SpriteBatch, then the stage
 * holding tabs, labels, icons and learn buttons. Listeners in this package read creatura, game and
 * stage and set subtitle directly.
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
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.ArrayList;
import java.util.List;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

/**
 * Displays the moves of a creature's class, optionally with buttons to learn them.
 */
public class MosseScreen extends BaseScreen implements Screen {
	
	/**
	 * Screen that is notified when a move is learned.
	 */
	BaseScreen owner;
	
	/**
	 * Set by setCreatura; render and every tab listener call getClasse on it, so a null here fails
	 * on the first frame or click.
	 */
	Creatura creatura;
	/**
	 * Header line under the name, replaced by setCreatura and each tab listener and drawn every
	 * frame by render.
	 */
	String subtitle;
	
	/**
	 * Actors made by rebuildList, kept so the next rebuild can remove them; the tabs are not in
	 * these lists and stay.
	 */
	private List<Label> labels = new ArrayList<Label>();
	private List<TextButton> buttons = new ArrayList<TextButton>();
	private List<Image> images = new ArrayList<Image>();
	
	/**
	 * In learn mode a Button to learn the move is shown next to each move
	 * that the game lists as still hidden for the creature.
	 */
	private boolean learnMode = false;
	
	/**
	 * Draws the header and portrait outside the stage; disposed in dispose.
	 */
	private SpriteBatch batch = new SpriteBatch();
	
	/**
	 * Package-visible because MosseLabelClickListener shows its message on it.
	 */
	Stage stage = new Stage();
	/**
	 * The stage is added before the context, so widgets see input first.
	 */
	private InputMultiplexer multiplexer = new InputMultiplexer();
	
	private Texture buttonTexture;
	/**
	 * Loaded again on each setCreatura call and drawn in the top-left corner by render.
	 */
	private TextureRegion portrait;
	
	/**
	 * Style icons, picked per MossaStileType by iconFor.
	 */
	private Texture weaponIcon;
	private Texture twoWeaponsIcon;
	private Texture shieldIcon;
	private Texture rangedIcon;
	private Texture waterIcon;
	private Texture airIcon;
	private Texture earthIcon;
	private Texture fireIcon;
	private Texture bloodIcon;
	private Texture handIcon;
	private Texture stepsIcon;
	
	/**
	 * Portrait edge, 18% of screen width; rebuildList uses a smaller local of the same name for
	 * section icons.
	 */
	private float iconSize;
	/**
	 * Fourth tab, kept as a field so setCreatura can hide or show it.
	 */
	private TextButton learnButton;
	
	/**
	 * Tab i starts at 0.025W + i × 1.1 × tabWidth with tabWidth = 0.22W; on a screen 1000 pixels
	 * wide the tabs start at 25, 267, 509 and 751, the last ends at 971, and 22 pixels separate
	 * neighbours.
	 */
	public MosseScreen(ScreenController context, BitmapFont[] fonts, GameApi game) {
		super(context, fonts, game);
		
		multiplexer.addProcessor(stage);
		multiplexer.addProcessor((InputProcessor)context);
		
		buttonTexture = super.loadTexture("img/butt_white.png");
		weaponIcon    = super.loadTexture("img/icona_1_arma.png");
		twoWeaponsIcon= super.loadTexture("img/icona_2_armi.png");
		shieldIcon    = super.loadTexture("img/icona_scudo.png");
		rangedIcon    = super.loadTexture("img/icona_ranged.png");
		waterIcon     = super.loadTexture("img/acqua.png");
		airIcon       = super.loadTexture("img/aria.png");
		fireIcon      = super.loadTexture("img/fuoco.png");
		earthIcon     = super.loadTexture("img/terra.png");
		bloodIcon     = super.loadTexture("img/blood icon.png");
		handIcon      = super.loadTexture("img/mano sn.png");
		stepsIcon     = super.loadTexture("img/steps.png");
		
		iconSize = Gdx.graphics.getWidth() * 0.18f;
		
		// four tabs along the bottom of the screen
		float tabWidth = Gdx.graphics.getWidth() * 0.22f;
		
		TextButton tab1 = new TextButton(Messages.getMessage("MosseScreen.11"), skin);
		tab1.setBounds(Gdx.graphics.getWidth() * 0.025f, 0, tabWidth,
			Gdx.graphics.getHeight() * 0.075f);
		tab1.addListener(new FirstTabListener(this));
		
		stage.addActor(tab1);
		
		TextButton tab2 = new TextButton(Messages.getMessage("MosseScreen.14"), skin);
		tab2.setBounds(Gdx.graphics.getWidth() * 0.025f + tabWidth * 1.1f, 0, tabWidth,
			Gdx.graphics.getHeight() * 0.075f);
		tab2.addListener(new SecondTabListener(this));
		
		stage.addActor(tab2);
		
		TextButton tab3 = new TextButton(Messages.getMessage("MosseScreen.17"), skin);
		tab3.setBounds(Gdx.graphics.getWidth() * 0.025f + tabWidth * 1.1f * 2, 0, tabWidth,
			Gdx.graphics.getHeight() * 0.075f);
		tab3.addListener(new ThirdTabListener(this));
		
		stage.addActor(tab3);
		
		learnButton = new TextButton(Messages.getMessage("MosseScreen.20"), skin);
		learnButton.setBounds(Gdx.graphics.getWidth() * 0.025f + tabWidth * 1.1f * 3, 0, tabWidth,
			Gdx.graphics.getHeight() * 0.075f);
		learnButton.addListener(new LearnTabListener(this));
		
		stage.addActor(learnButton);
	}
	
	/**
	 * Several styles share a texture, and a style without a case here yields null.
	 */
	private Texture iconFor(MossaStileType stile) {
		
		Texture icon = null;
		switch (stile) {
			case MISCHIA:         icon = weaponIcon;  break;
			case MISCHIA_MISCHIA: icon = twoWeaponsIcon;  break;
			case MISCHIA_SCUDO:   icon = shieldIcon;  break;
			case DUE_MANI:        icon = weaponIcon;  break;
			case DISTANZA:        icon = rangedIcon;  break;
			case SCUDO:           icon = shieldIcon;  break;
			case NO_SCUDO:        icon = handIcon;  break;
			case PARATA:          icon = weaponIcon;  break;
			case FUOCO:           icon = fireIcon;    break;
			case ACQUA:           icon = waterIcon;   break;
			case TERRA:           icon = earthIcon;   break;
			case ARIA:            icon = airIcon;     break;
			case SANGUE:          icon = bloodIcon;   break;
			case MOVIMENTO:       icon = stepsIcon;   break;
		}
		
		return icon;
	}
	
	/**
	 * Display the List of moves.
	 */
	void rebuildList(List<Object[ ]> list) {
		
		// Without this removal each tab click would stack new sections over the old ones.
		for (Label l: labels) {
			l.remove();
		}
		
		labels.clear();
		
		for (TextButton t: buttons) {
			t.remove();
		}
		
		buttons.clear();
		
		for (Image i: images) {
			i.remove();
		}
		
		images.clear();
		
		// these coordinates will be used for laying out the various sections
		// corresponding to the MossaStileType's
		float xStart = Gdx.graphics.getWidth() * 0.15f;
		float yStart = Gdx.graphics.getHeight() * 0.75f;
		
		float x = xStart;
		float y = yStart;
		
		// Used only in learn mode, to choose which move labels get a learn button.
		List<Mossa> missing = game.getHiddenMoves(creatura);
		
		LabelStyle ls1 = new LabelStyle(fonts[0], Color.YELLOW);
		LabelStyle ls2 = new LabelStyle(fonts[3], Color.WHITE);
		LabelStyle ls3 = new LabelStyle(fonts[3], Color.GRAY);
		
		// Shadows the field: section icons are 7.5% of the width, the portrait 18%.
		float iconSize = Gdx.graphics.getWidth() * 0.075f;
		
		int counter = 0;
		
		for (Object[ ] pair: list) {
			
			MossaStileType stile = (MossaStileType)pair[0];
			
			Label l0 = new Label(AdventuroGame.styleNames.get(stile), ls1);
			// The header sits 1.2 cap heights above the first move line, and the icon one icon
			// size above that.
			l0.setPosition(x, y + (fonts[0].getCapHeight() * 1.2f));
			labels.add(l0);
			stage.addActor(l0);
			
			Image icon = new Image(iconFor(stile));
			icon.setBounds(x, y + (fonts[0].getCapHeight() * 1.2f) + iconSize, iconSize, iconSize);
			// Rotating 90 degrees about the bottom-left origin swings the icon to the left of x;
			// shifting it right by iconSize puts it back in the same square.
			if (stile == MossaStileType.DUE_MANI) {
				icon.rotateBy(90);
				icon.setPosition(x + iconSize, y + (fonts[0].getCapHeight() * 1.2f) + iconSize);
			}
			
			images.add(icon);
			stage.addActor(icon);
			
			Integer livello = (Integer)pair[1];
			
			// Scans every move for each section and, on a style and level match, every id the
			// creature knows.
			for (Mossa mossa: game.getMoves()) {
				if (mossa.getStile() == stile &&
					mossa.getLivello() <= livello.intValue()) {
					
					boolean gotcha = false;
					
					for (String idMossa: creatura.getMosseID()) {
						
						if (mossa.getId().equals(idMossa)) {
							
							gotcha = true;
							break;
						}
					}
					
					Label l1 = new Label(mossa.getLivello() + ". " + mossa.getNome(),
						gotcha ? ls2 : ls3);
					// MosseLabelClickListener reads the move back from here.
					l1.setUserObject(mossa);
					l1.setPosition(x, y);
					l1.addListener(new MosseLabelClickListener(this, l1));
					
					labels.add(l1);
					stage.addActor(l1);
					
					if (learnMode) {
						// Each button sits 12% of the width left of its label, 10% wide and one
						// row high; a move listed twice in missing gets two buttons in the same
						// spot.
						for (Mossa missingMossa: missing) {
							
							if (mossa.getId().equals(missingMossa.getId())) {
								
								TextButton t = new TextButton(Messages.getMessage("MosseScreen.31"), skin);
								
								t.setBounds(x - Gdx.graphics.getWidth() * 0.12f,
									y,
									Gdx.graphics.getWidth() * 0.1f,
									fonts[3].getCapHeight() * 1.8f);
								
								// LearnMosseClickListener reads the move back from here.
								t.setUserObject(mossa);
								t.addListener(new LearnMosseClickListener(this, t));
								
								buttons.add(t);
								stage.addActor(t);
							}
						}
					}
					
					// Only listed moves advance the line, by 1.8 cap heights of fonts[3].
					y -= fonts[3].getCapHeight() * 1.8f;
				}
			}
			
			x += Gdx.graphics.getWidth() * 0.5f;
			
			boolean isElementalStyle = AdventuroUtils.isElementalStyle(stile);
			// The row step is 35% of the height after an elemental style and 25% otherwise, taken
			// from the section just placed.
			float f = isElementalStyle ? 0.35f : 0.25f;
			
			float offsetY = Gdx.graphics.getHeight() * f;	
			
			counter++;
			
			// counter / 2 is the row index. With height 1000, yStart is 750: after section 1, y
			// stays 750 and x moves right; after section 2, y = 750 − 250 = 500 and x returns
			// left; after a non-elemental section 4, y = 250, or 50 if elemental.
			y = yStart - (offsetY * (counter / 2));  // integer division!!
			
			if (counter % 2 == 0) {
				x = xStart;
			}
		}
	}
	
	public BaseScreen getOwner() {
	
		return owner;
	}
	
	/**
	 * creatura and learnMode are assigned before rebuildList, which reads both, so learn buttons
	 * appear in the first build.
	 */
	public void setCreatura(Creatura creatura, boolean learnMode) {
	
		this.creatura = creatura;
		this.learnMode = learnMode;
		
		subtitle = Messages.getMessage("MosseScreen.23");
	
		rebuildList(game.getClassRows(this.creatura.getClasse()));
		
		portrait = new TextureRegion(super.loadTexture(this.creatura.getPortraitFileName()));
		
		// hide the fourth tab when its list is empty
		List<Object[]> skills = game.getSkillRows(this.creatura.getClasse());
		
		// Visibility and touch are switched together; the else branch restores the tab for a later
		// creature whose class has skill rows.
		if (skills.size() == 0) {
			learnButton.setVisible(false);
			learnButton.setTouchable(Touchable.disabled);
		}
		else {
			learnButton.setVisible(true);
			learnButton.setTouchable(Touchable.enabled);
		}
	}
	
	/**
	 * LearnMosseClickListener passes level-up outcomes only to an owner that is a PartyScreen.
	 */
	public void setOwner(BaseScreen c) {
	
		this.owner = c;
	}
	
	@Override
	public void dispose() {
	
		// Releases the batch and stage made by this screen, then the base class resources.
		batch.dispose();
		stage.dispose();
		super.dispose();
	}
	
	@Override
	public void hide() {
	
	}
	
	@Override
	public void pause() {
	
	}
	
	@Override
	public void render(float delta) {
	
		// Clears to opaque black, then draws the header and portrait before the stage, so widgets
		// are drawn over them.
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(0 / 255.0f, 0 / 255.0f, 0 / 255.0f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		batch.begin();
	
		// Copied, since getColor returns the font's own Color that setColor overwrites; restoring
		// it keeps the subtitle in the former color.
		Color tmp = new Color(fonts[1].getColor());
		fonts[1].setColor(AdventuroUtils.colorForClass(creatura.getClasse()));
		
		// Header, on top of screen, with title and subtitle
		fonts[1].draw(batch, creatura.getNome(),		
			Gdx.graphics.getWidth() / 2 - AdventuroUtils.measureTextWidth(creatura.getNome(), glyphLayout, fonts[1]) / 2,
			Gdx.graphics.getHeight() - fonts[1].getCapHeight());
		
		fonts[1].setColor(tmp);
		
		// Both lines are centred by subtracting half the measured width from the screen's middle;
		// the name sits one cap height below the top, the subtitle 2.2.
		fonts[1].draw(batch, subtitle,
			Gdx.graphics.getWidth() / 2 - AdventuroUtils.measureTextWidth(subtitle, glyphLayout, fonts[1]) / 2,
			Gdx.graphics.getHeight() - fonts[1].getCapHeight() * 2.2f);
		
		// Portrait is an iconSize square flush with the top-left corner.
		batch.draw(portrait, 0, Gdx.graphics.getHeight() - iconSize, iconSize, iconSize);
		
		batch.end();
		
		stage.act(delta);
		stage.draw();
	}
	
	@Override
	public void resize(int width, int height) {
	
	}
	
	@Override
	public void resume() {
	
	}
	
	@Override
	public void show() {
	
		// Input reaches this screen's stage and the context only after show installs the
		// multiplexer.
		Gdx.input.setInputProcessor(multiplexer);
	}
}
