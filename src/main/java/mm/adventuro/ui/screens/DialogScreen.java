/*
 * Builds a journal screen on a scene2d stage with two modes chosen by showingDetail: a scrolling
 * mission list with a select button, or the scrolling text detail of one mission with a close
 * button and a tracking checkbox. show() reloads the missions sorted incomplete-first, and
 * refreshPanels() swaps which actors sit on the stage for the current mode. The package-level
 * listeners flip showingDetail or call showMission(), then trigger the same refresh.
 * updateDetail() composes the detail text from the game API, and render() draws the scroll
 * background plus either the title or the coloured mission name beneath the stage widgets.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.Collections;

import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.quest.CondizioneMissionePasso;
import mm.adventuro.quest.Missione;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Orario;

/**
 * Screen listing the player's missions, with a detail view of the selected one
 * and a checkbox to track it.
 */
public class DialogScreen extends BaseScreen implements Screen {
	
	private BaseScreen returnScreen;
	
	/**
	 * Package-visible so the click listeners can switch modes; true shows the detail of
	 * selectedMission, false shows the mission list.
	 */
	boolean showingDetail = false;

	private final String title = Messages.getMessage("QuestScreen.0");
	/**
	 * Set only by showMission(); refreshPanels() and render() read it in detail mode, so detail
	 * mode must not be entered without it.
	 */
	private Missione selectedMission = null;

	private SpriteBatch batch = new SpriteBatch();
	private Stage stage = new Stage();
	/**
	 * Region covering the texture's full 395x512 size, stretched over the whole screen in
	 * render().
	 */
	private TextureRegion background = new TextureRegion(super.loadTexture("img/scroll_395x512.png"),
			395, 512);
	private InputMultiplexer inputMultiplexer = new InputMultiplexer();
	/**
	 * Left x that centres the title, computed once from the screen width at construction.
	 */
	private float titleX;
	
	private TextButton backButton;
	
	/**
	 * Package-visible so the open and track listeners can read the current selection.
	 */
	List<Missione> missionList;
	private ScrollPane missionListPane;
	
	private Label detailLabel;
	private ScrollPane detailPane;
	private TextButton closeButton, selectButton;
	
	/**
	 * Package-visible so TrackClickListener can read its checked state.
	 */
	CheckBox trackCheckBox;
	

	public DialogScreen(ScreenController context, BitmapFont[] fonts, GameApi game) {
		super(context, fonts, game);
		
		// The stage is added first, so widgets get each event before the screen controller, which
		// receives only what the stage leaves unhandled.
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor((InputProcessor)context);

		this.titleX = Gdx.graphics.getWidth()/2 -
				AdventuroUtils.measureTextWidth(this.title, this.glyphLayout, this.fonts[2])/2;

		//Back button
		this.backButton = new TextButton(Messages.getMessage("QuestScreen.2"), skin);
		// Bounds are fractions of the screen size: a 1000x800 screen gives a 250x48 button at
		// (180, 28).
		this.backButton.setBounds(Gdx.graphics.getWidth()*0.18f, Gdx.graphics.getHeight()*0.035f,
				Gdx.graphics.getWidth()*0.25f, Gdx.graphics.getHeight()*0.06f);
		this.backButton.addListener(new BackClickListener(this));
		this.stage.addActor(this.backButton);

		//Mission List	
		this.missionList = new List<Missione>(skin);
		// This changes the style object the list was built with: black text for unselected rows on
		// the scroll, white for the highlighted row.
		this.missionList.getStyle().fontColorUnselected = Color.BLACK;
		this.missionList.getStyle().fontColorSelected = Color.WHITE;	
		this.missionListPane = new ScrollPane(this.missionList);
		this.missionListPane.setBounds(Gdx.graphics.getWidth()*0.05f, Gdx.graphics.getHeight()*0.175f,
				Gdx.graphics.getWidth()*0.88f, Gdx.graphics.getHeight()*0.6f);
		
		//Detail label
		this.detailLabel = new Label("", skin);
		this.detailLabel.getStyle().fontColor = Color.BLACK;
		this.detailPane = new ScrollPane(this.detailLabel);
		// Same area as the list pane but slightly shorter, since both take turns in the same
		// place.
		this.detailPane.setBounds(Gdx.graphics.getWidth()*0.05f, Gdx.graphics.getHeight()*0.175f,
				Gdx.graphics.getWidth()*0.88f, Gdx.graphics.getHeight()*0.58f);
		
		//Close detail button
		this.closeButton = new TextButton(Messages.getMessage("QuestScreen.5"), skin);
		// closeButton and selectButton share one position; refreshPanels() keeps only one of them
		// on the stage at a time.
		this.closeButton.setBounds(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.035f,
				Gdx.graphics.getWidth()*0.3f, Gdx.graphics.getHeight()*0.06f);
		this.closeButton.addListener(new CloseDetailClickListener(this));
		
		//Open detail button
		this.selectButton = new TextButton(Messages.getMessage("QuestScreen.7"), skin);
		this.selectButton.setBounds(Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.035f,
				Gdx.graphics.getWidth()*0.3f, Gdx.graphics.getHeight()*0.06f);
		this.selectButton.addListener(new OpenDetailClickListener(this));

		//Checkbox to track mission
		CheckBoxStyle checkStyle = new CheckBoxStyle(
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/checkoff.png"))), 
				new TextureRegionDrawable(new TextureRegion(loadTexture("img/checkon.png"))),
				this.fonts[0], Color.BLACK);
		this.trackCheckBox = new CheckBox(Messages.getMessage("QuestScreen.11"), checkStyle);
		float cellWidth = 0.075f*Gdx.graphics.getWidth();
		// Centres a square box, cellWidth (7.5% of screen width) on each side, near the top,
		// shifted left by half the width of a label text measured with fonts[3].
		this.trackCheckBox.setBounds(Gdx.graphics.getWidth()/2 - cellWidth/2 -
				AdventuroUtils.measureTextWidth(Messages.getMessage("QuestScreen.12"),
				this.glyphLayout, fonts[3])/2, Gdx.graphics.getHeight()*0.9f, cellWidth, cellWidth);
		// Shrinks the first cell, which holds the check image, to 80% of the square.
		this.trackCheckBox.getCells().get(0).size(cellWidth*0.8f, cellWidth*0.8f);
		this.trackCheckBox.addListener(new TrackClickListener(this));

		// showingDetail is false here, so the screen starts in list mode.
		this.refreshPanels();
	}

	/**
	 * Swaps the stage actors for the current mode; remove() on an actor with no parent has no
	 * effect, and addActor() on an actor that already has a parent first removes it from that
	 * parent, so repeated calls leave one copy of each actor.
	 */
	final void refreshPanels() {
		if (this.showingDetail) {
			this.missionListPane.remove();
			this.selectButton.remove();
			this.stage.addActor(this.detailPane);
			this.stage.addActor(this.closeButton);
			this.stage.addActor(this.trackCheckBox);
			
			String tracked = this.game.getActiveQuestId();

			// Checked only when the game's active quest id equals the shown mission's id; a null
			// active id leaves the box unchecked.
			this.trackCheckBox.setChecked(tracked != null && tracked.equals(this.selectedMission.getId()));
		}
		else {
			this.detailPane.remove();
			this.closeButton.remove();
			this.stage.addActor(this.missionListPane);
			this.stage.addActor(this.selectButton);
			
			this.trackCheckBox.remove();
		}
	}

	/**
	 * Builds the detail text in order: description, then either the current step or the outcome
	 * message, an optional deadline, passed steps newest first, gold and XP reward, and reward
	 * item names, each wrapped to 90% of the screen width with fonts[1].
	 */
	private void updateDetail(Missione mission) {
		String labelText = game.getNameOf(mission.getDesc());
		labelText = AdventuroUtils.wrapText(labelText, Gdx.graphics.getWidth()*0.9f,
				'\n', this.glyphLayout, this.fonts[1]);
		
		if (mission.isCompleta() == false) {
			// Lower-cases the first letter so the step reads on from the prefix message, e.g.
			// "Find the key" becomes "find the key"; this assumes an incomplete mission has a
			// current step with a non-empty description.
			String nextStep = Messages.getMessage("QuestScreen.15") +
					mission.getPassoCorrente().getDesc().substring(0, 1).toLowerCase() +
					mission.getPassoCorrente().getDesc().substring(1);
			labelText += "\n" + AdventuroUtils.wrapText(
					game.getNameOf(nextStep),
					Gdx.graphics.getWidth()*0.9f,
					'\n', this.glyphLayout, this.fonts[1]);
		}
		else {
			if (mission.isSuccess()) {
				labelText += Messages.getMessage("QuestScreen.16");
			}
			else {
				labelText += Messages.getMessage("QuestScreen.17");
			}
		}
		
		// The success condition is used if it has a maximum time, otherwise the failure condition
		// if it exists and has one; with neither, no deadline line is added.
		if (mission.getPassoCorrente() != null) {
			//la missione ha un tempo limite
			CondizioneMissionePasso successo = mission.getPassoCorrente().getSuccesso().getTempoMax() != null?
					mission.getPassoCorrente().getSuccesso() : null;
			if (successo == null && mission.getPassoCorrente().getFallimento() != null)
				successo = mission.getPassoCorrente().getFallimento().getTempoMax() != null?
						mission.getPassoCorrente().getFallimento() : null;
			
			if (successo != null) {
				//calcola il giorno da scegliere per calcolare il tempo limite
				Orario max = game.getStepTime(successo);
				// game.getStepTime() turns the condition into an in-game time, printed as day
				// number and formatted hour.
				labelText += Messages.getMessage("QuestScreen.18") + max.getGiorno()
						+ Messages.getMessage("QuestScreen.19") +
						max.getOrarioFormattato();
			}
		}
		
		// getPasso() is the index of the current step, so steps below it are the passed ones; the
		// header appears only when there is at least one.
		if (mission.getPasso() > 0)
			labelText += Messages.getMessage("QuestScreen.20");

		// Walks back from the step just before the current one, so with getPasso() equal to 3 the
		// lines read 3., 2., 1.
		for (int i = mission.getPasso()-1; i >= 0; i--) {
			labelText +=  "\n" + AdventuroUtils.wrapText((i+1) + ". " +
					game.getNameOf(mission.getPassi()[i].getDesc()),
					Gdx.graphics.getWidth()*0.9f,
					'\n', this.glyphLayout, this.fonts[1]);
		}
		
		labelText += "\n\n";

		String reward = Messages.getMessage("QuestScreen.24") + mission.getRicompensa().getOro()
				+ Messages.getMessage("QuestScreen.25") + mission.getRicompensa().getXp() + Messages.getMessage("QuestScreen.26");
		labelText += AdventuroUtils.wrapText(reward, Gdx.graphics.getWidth()*0.9f,
				'\n', this.glyphLayout, this.fonts[1]);
		
		// Item ids are resolved through the game and joined with commas; ids for a sword and a
		// shield give "Sword, Shield".
		if (mission.getRicompensa().getOggettiID() != null) {
			reward = "";
			for (String itemId : mission.getRicompensa().getOggettiID()) {
				reward += (reward.length() > 0? ", " : "") + this.game.getItemById(itemId).getNome();
			}
			labelText += "\n" + AdventuroUtils.wrapText(reward, Gdx.graphics.getWidth()*0.9f,
					'\n', this.glyphLayout, this.fonts[1]);
		}
		
		this.detailLabel.setText(labelText);
	}
	
	/**
	 * Copies the game's missions, sorts the copy so incomplete ones come first, and sets the
	 * result as the list items; an empty journal gives an empty array. It also resets the screen
	 * to list mode.
	 */
	private void loadMissions() {
		this.showingDetail = false;
		if (this.game.getMissions().size() != 0) {
			//sort the journal first. Incomplete missions first
			java.util.List<Missione> sorted = new ArrayList<Missione>();
			sorted.addAll(this.game.getMissions());
			// Collections.sort is stable, so missions with the same completion state keep the
			// game's order.
			Collections.sort(sorted, new MissionOrderComparator(this));
			
			Missione[] arrayMissioni = new Missione[sorted.size()];
			int i = 0;
			for (Missione m : sorted)
				arrayMissioni[i++] = m;
			
			this.missionList.setItems(arrayMissioni);
		}
		else {
			this.missionList.setItems(new Missione[0]);
		}
	}

	public BaseScreen getReturnScreen() {
		return returnScreen;
	}

	/**
	 * selectedMission is set before refreshPanels(), which reads it for the checkbox, and the text
	 * is rebuilt after the actors are in place.
	 */
	public void showMission(Missione m) {
		this.showingDetail = true;
		this.selectedMission = m;
		this.refreshPanels();
		this.updateDetail(m);
	}

	public void setReturnScreen(BaseScreen returnScreen) {
		this.returnScreen = returnScreen;
	}

	@Override
	public void dispose() {
		// Releases the stage and batch this screen created, then calls the base class dispose.
		this.stage.dispose();
		this.batch.dispose();
		super.dispose();
	}

	@Override
	public void hide() {
		// Stops the music that show() started.
		this.context.getUiRenderer().stopMusic();
	}

	@Override
	public void pause() {
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		
		// The fonts come from the caller, so their colours are saved here and restored after the
		// batch ends, leaving later users unaffected.
		Color savedTitleColor = new Color(fonts[2].getColor());
		Color savedBodyColor = new Color(fonts[1].getColor());
		this.batch.begin();
		this.batch.draw(this.background, 0, 0,
				Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		if (this.showingDetail == false) {
			fonts[2].setColor(Color.BLUE);
			this.fonts[2].draw(this.batch, this.title, this.titleX, Gdx.graphics.getHeight()*0.95f);
		}
		else {
			// The name's colour shows status: navy for in progress, green for success, red for
			// failure.
			if (this.selectedMission.isCompleta() == false)
				fonts[1].setColor(Color.NAVY);
			else if (this.selectedMission.isSuccess())
				fonts[1].setColor(Color.GREEN);
			else
				fonts[1].setColor(Color.RED);

			// The name is wrapped to 85% of the width and each line is centred, stepping down 1.1
			// cap heights per line from 85% of the screen height.
			int offset = 0;
			for (String line : AdventuroUtils.wrapLines(this.selectedMission.getNome(),
					Gdx.graphics.getWidth()*0.85f, this.glyphLayout, this.fonts[1])) {
				float xLeft = Gdx.graphics.getWidth()/2 -
						AdventuroUtils.measureTextWidth(line, this.glyphLayout, fonts[1])/2f;

				this.fonts[1].draw(this.batch, line, xLeft,
						Gdx.graphics.getHeight()*0.85f -
						offset*this.fonts[1].getCapHeight()*1.1f);
				offset++;
			}
		}

		this.batch.end();
		fonts[2].setColor(savedTitleColor);
		fonts[1].setColor(savedBodyColor);

		// The stage is drawn after the batch ends, so widgets appear over the background and text.
		this.stage.act(delta);
		this.stage.draw();
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void resume() {}

	@Override
	public void show() {
		this.context.getUiRenderer().playMusic("audio/music/epitaph.mp3");
		// Input goes through the multiplexer only while this screen is shown.
		Gdx.input.setInputProcessor(inputMultiplexer);
		// Missions are reloaded on every show, which also returns to list mode before
		// refreshPanels() applies it.
		this.loadMissions();
		this.refreshPanels();
	}

}
