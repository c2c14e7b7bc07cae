/*
 * Draws the camp view: a background over the top half of the window, one row per party member with
 * portrait, name and satiety, and the party's provisions count, with scene2d buttons and check
 * boxes drawn on top. Each show plays a sound, rebuilds one checked box per member and hands input
 * to a multiplexer. After drawing, render reads two flags and, when a transition is pending,
 * either advances the turn or shows this screen again.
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
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.List;

import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

public class CampoScreen extends BaseScreen implements Screen
{
	private BaseScreen owner;
	/**
	 * One box per party member, in party order; each box's user object is the creature it stands
	 * for, and the list is rebuilt on every show.
	 */
	List<CheckBox> checkBoxes = new ArrayList<>();
	Stage stage = new Stage();
	private TextureRegion background;
	private SpriteBatch batch;
	private InputMultiplexer inputMultiplexer;
	private Texture foodIcon;
	private Texture checkOnTexture;
	private Texture checkOffTexture;
	/**
	 * Read at the end of each render; when true, transitionToGame picks the transition.
	 * rebuildCheckBoxes resets both flags.
	 */
	boolean transitionPending = false;
	boolean transitionToGame = true;

	/**
	 * La schermata del campo: mostra la compagnia, la sazietà e le provviste
	 * @param context principale
	 * @param fonts disponibili
	 * @param game engine
	 */
	public CampoScreen(ScreenController context, BitmapFont[] fonts, GameApi game)
	{
		super(context, fonts, game);
		batch = new SpriteBatch();
		inputMultiplexer = new InputMultiplexer();
		// The stage is added first, so buttons and check boxes see input before the controller
		// does.
		inputMultiplexer.addProcessor(stage);
		inputMultiplexer.addProcessor((InputProcessor) context);
		// Takes the 512x465 corner of the image; render stretches it over the top half of the
		// window.
		background = new TextureRegion(super.loadTexture("img/campo 512x465.jpg"), 512, 465);
		foodIcon = loadTexture("img/cibo_icona.png");
		checkOnTexture = loadTexture("img/checkon.png");
		checkOffTexture = loadTexture("img/checkoff.png");
		// Both buttons share this size, 30% of the width by 10% of the height, and sit at 60% of
		// the width.
		float bw = Gdx.graphics.getWidth() * 0.3f, bh = Gdx.graphics.getHeight() * 0.1f;

		TextButton nextButton = new TextButton(Messages.getMessage("CampoScreen.4"), skin);
		nextButton.setBounds(Gdx.graphics.getWidth() * 0.6f, Gdx.graphics.getHeight() * 0.15f, bw, bh);
		nextButton.addListener(new CampoConfirmListener(this));
		stage.addActor(nextButton);

		TextButton cancelButton = new TextButton(Messages.getMessage("CampoScreen.14"), skin);
		cancelButton.setBounds(Gdx.graphics.getWidth() * 0.6f, Gdx.graphics.getHeight() * 0.01f, bw, bh);
		cancelButton.addListener(new CloseClickListener2(this));
		stage.addActor(cancelButton);
	}

	
	/**
	 * Resets the transition flags and replaces every check box with a fresh one, so boxes from an
	 * earlier visit or an earlier party size do not linger.
	 */
	private void rebuildCheckBoxes()
	{
		transitionPending = false;
		transitionToGame = true;
		for (CheckBox chk : checkBoxes)
			chk.remove();
		checkBoxes.clear();

		float imgW = Gdx.graphics.getWidth() * 0.15f;
		float lineH = fonts[0].getCapHeight() * 1.1f;
		float leftX = Gdx.graphics.getWidth() * 0.05f;
		int checkCount = 0;
		CheckBox.CheckBoxStyle chkStyle =
			new CheckBox.CheckBoxStyle(
				new TextureRegionDrawable(new TextureRegion(checkOffTexture)),
				new TextureRegionDrawable(new TextureRegion(checkOnTexture)),
				fonts[0],
				Color.WHITE
			);

		Creatura[] creature = game.getParty().get();
		for (Creatura creatura : creature)
		{
			CheckBox chk = new CheckBox("", chkStyle);
			// Uses the same row formula as render plus a tenth of imgW, so each box lines up with
			// its portrait; e.g. on an 800-pixel-wide window imgW is 120, x is 40 + 252 = 292, and
			// each row drops 120 plus lineH.
			float posY =
				Gdx.graphics.getHeight() * 0.49f - imgW - checkCount * (imgW + lineH) + imgW * 0.1f;
			chk.setBounds(leftX + imgW * 2.1f, posY, imgW * 0.8f, imgW * 0.8f);
			// Sizing the first cell, which holds the check image, makes the image fill the box
			// instead of keeping its texture size.
			chk.getCells().get(0).size(imgW * 0.8f, imgW * 0.8f);
			chk.setChecked(true);
			chk.setUserObject(creatura);
			checkBoxes.add(chk);
			stage.addActor(chk);
			checkCount++;
		}
	}


	public BaseScreen getOwner() {	return owner; 	}
	public void setOwner(BaseScreen owner) {		this.owner = owner; 	}

	@Override
	public void dispose()
	{
		super.dispose();
		batch.dispose();
		stage.dispose();
	}

	@Override
	public void hide()
	{
	}

	@Override
	public void pause()
	{	
	}

	@Override
	public void render(float delta)
	{
		Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

		batch.begin();

		batch.draw(background,
			0, Gdx.graphics.getHeight() * 0.5f, 
			Gdx.graphics.getWidth(), Gdx.graphics.getHeight() * 0.5f);

		Creatura[] creature = game.getParty().get();
		float imgW = Gdx.graphics.getWidth() * 0.15f;
		float lineH = fonts[0].getCapHeight() * 1.1f;
		float leftX = Gdx.graphics.getWidth() * 0.05f;
		int drawCount = 0;
		for (Creatura creatura : creature)
		{
			String imgFile = creatura.getPortraitFileName();
			if (imgFile != null)
			{
				Texture portraitTex = loadTexture(imgFile);
				float posY =
					Gdx.graphics.getHeight() * 0.49f - imgW - drawCount * (imgW + lineH);
				batch.draw(portraitTex, leftX, posY, imgW, imgW);
				batch.draw(foodIcon, leftX + imgW * 1.1f, posY + imgW * 0.4f, imgW * 0.35f, imgW * 0.35f);
				fonts[0].draw(batch, creatura.getNome(), leftX, posY);
				String satiety = AdventuroUtils.percentString((float) creatura.getSazio());
				fonts[0].draw(batch, satiety, leftX + imgW * 1.1f, posY + imgW * 0.36f);
			}
			// drawCount advances even for a creature without a portrait, so each row stays aligned
			// with that creature's check box.
			drawCount++;
		}

		// Icona del cibo e provviste della compagnia
		batch.draw(foodIcon, 
			Gdx.graphics.getWidth() * 0.65f, Gdx.graphics.getHeight() * 0.4f, 
			imgW * 0.75f, imgW * 0.75f);
		fonts[1].draw(batch, game.getParty().getProvviste() + "",
			Gdx.graphics.getWidth() * 0.65f + imgW * 0.8f, Gdx.graphics.getHeight() * 0.45f);

		batch.end();
		stage.act(delta);
		stage.draw();

		// Checked only after everything is drawn, so the frame is fully rendered before the
		// controller moves to the next turn or reshows this screen.
		if (transitionPending)
		{
			if (transitionToGame)
				context.nextTurn();
			else
				context.showScreen(this);
		}
	}

	@Override
	public void resize(int width, int height)
	{
	}

	@Override
	public void resume()
	{
	}

	@Override
	public void show()
	{
		context.getUiRenderer().playSound("audio/grilli.mp3");
		// Boxes are rebuilt before input goes to the multiplexer, so the first event already meets
		// the current party's boxes.
		rebuildCheckBoxes();
		Gdx.input.setInputProcessor(inputMultiplexer);
	}
}
