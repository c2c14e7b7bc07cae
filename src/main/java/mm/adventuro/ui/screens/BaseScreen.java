/*
 * Supplies the shared base for UI screens. The constructor builds a per-screen Skin from the given
 * fonts, two background drawables, an optional atlas and a JSON style file, then uses that skin to
 * create a string list inside a scroll pane. All message dialogs funnel through
 * showMessageWithButtons, which styles a ChoiceDialog with screen-relative padding and wraps the
 * text to 80% of the screen width. showMissionResults turns a game result into one such dialog per
 * mission, and the last dialog opened is kept in the dialog field.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.results.BaseResult;
import mm.adventuro.api.results.MissionResult;
import mm.adventuro.enums.MissioneEsitoType;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.ui.camera.TextInputDialog;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

public abstract class BaseScreen
{
	protected Skin skin;
	protected GameApi game;
	protected List<String> list;
	protected ScrollPane scrollPane;
	protected ScreenController context;
	protected Dialog dialog;
	protected GlyphLayout glyphLayout = new GlyphLayout();
	protected TutorialManager uiState;
	protected boolean visible = true;
	protected BitmapFont fonts[];

	/**
	 * fonts must hold at least five entries, since indexes 1, 3 and 4 are read; index 4 serves as
	 * both the default and the medium font.
	 */
	public BaseScreen(ScreenController context, BitmapFont fonts[], GameApi game)
	{
		this.context = context;
		this.fonts = fonts;
		this.game = game;

		skin = new Skin();

		skin.add("default-font", fonts[4], BitmapFont.class);
		skin.add("small-font", fonts[3], BitmapFont.class);
		skin.add("medium-font", fonts[4], BitmapFont.class);
		skin.add("large-font", fonts[1], BitmapFont.class);

		// Fonts and drawables are registered before skin.load so that styles in the JSON file can
		// refer to them by name.
		skin.add("dialog-bg-img", new TextureRegionDrawable(new TextureRegion(loadTexture("skin/sfondo_dialog.jpg"))), Drawable.class);
		skin.add("butt-giallo", new TextureRegionDrawable(new TextureRegion(loadTexture("skin/butt giallo.png"))), Drawable.class);
		FileHandle atlasFile = Gdx.files.internal("skin/uiskin.atlas");
		// The atlas is added only when its file exists; the JSON file is loaded either way.
		if(atlasFile.exists())
			skin.addRegions(new TextureAtlas(atlasFile));
		FileHandle jsonFile = Gdx.files.internal("skin/uiskin.json");
		skin.load(jsonFile);

		// Built after skin.load because the List constructor looks up its default style in the
		// skin.
		list = new List<String>(skin);
		scrollPane = new ScrollPane(list);

	}

	protected Texture loadTexture(String aFileName)
	{
		return AdventuroGame.loadTexture(aFileName);
	}

	/**
	 * Pads the dialog in proportion to screen width. At 1000 px wide this gives 40 below the
	 * buttons, 60 above the title, and 100/100/200/100 around the content (top, left, bottom,
	 * right). Also stores the dialog in the field.
	 */
	protected Dialog styleDialog(Dialog aDialog)
	{
		dialog = aDialog;

		dialog.getButtonTable().padBottom(Gdx.graphics.getWidth() * 0.04f);
		dialog.getTitleTable().padTop(Gdx.graphics.getWidth() * 0.06f);
		dialog.getContentTable().pad(Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getWidth() * 0.1f, Gdx.graphics.getWidth() * 0.2f, Gdx.graphics.getWidth() * 0.1f);

		return dialog;
	}

	/**
	 * Each showMessage overload passes null for the handler or option it lacks, and the chain ends
	 * in showMessageWithButtons.
	 */
	protected void showMessage(String aTitle, String aMessage, Stage aStage)
	{
		showMessageWithHandler(aTitle, aMessage, aStage, null);
	}

	protected void showMessageWithHandler(String aTitle, String aMessage, Stage aStage, ObjectSink aHandler)
	{
		showMessageWithOption(aTitle, aMessage, aStage, aHandler, null);
	}

	protected void showMessageWithOption(String aTitle, String aMessage, Stage aStage, ObjectSink aHandler, String aOption)
	{
		showMessageWithButtons(aTitle, aMessage, aStage, aHandler, aOption, null);
	}

	/**
	 * The first button is always added and carries 1L; the optional second carries 2L. Both
	 * handlers are handed to ChoiceDialog together with this screen.
	 */
	protected void showMessageWithButtons(String aTitle, String aMessage, Stage aStage, ObjectSink aYesHandler, String aOption, ObjectSink aNoHandler)
	{
		dialog = this.styleDialog(new ChoiceDialog(this, aTitle, skin, aYesHandler, aNoHandler));
		dialog.button(Messages.getMessage("BaseScreen.35"), 1L);
		if(aOption != null)
			dialog.button(aOption, 2L);
		dialog.text(this.wrapText(aMessage));
		dialog.show(aStage);
	}

	protected void showTextInput(String aTitle, String aMessage, String aDefaultInput, Stage aStage, Input.TextInputListener aListener)
	{
		TextInputDialog _Dialog = new TextInputDialog(aTitle, aMessage, aDefaultInput, skin, aListener);

		_Dialog.show(aStage);
	}

	/**
	 * Shows one dialog per mission result, so several results open several dialogs on the same
	 * stage; a null mission list shows nothing. Failed and next-step results get their own
	 * messages, and any other outcome gets the completion message with the reward appended.
	 */
	protected void showMissionResults(BaseResult aResult, Stage aStage)
	{
		if(aResult.getMissions() != null)
		{
			for(MissionResult _MissionResult : aResult.getMissions())
			{
				if(_MissionResult.getEsito() == MissioneEsitoType.MISSIONE_FALLITA)
				{
					showMessage(Messages.getMessage("BaseScreen.10"), Messages.getMessage("BaseScreen.11") + game.getMission(_MissionResult.getMissionId()).getNome(), aStage);
				}
				else if(_MissionResult.getEsito() == MissioneEsitoType.MISSIONE_PROSSIMO_PASSO)
				{
					showMessage(Messages.getMessage("BaseScreen.12"), Messages.getMessage("BaseScreen.13") + game.getMission(_MissionResult.getMissionId()).getNome() + Messages.getMessage("BaseScreen.14"), aStage);
				}
				else
				{
					String _Reward = "";
					if(_MissionResult.getReward() != null)
					{
						// The gold/xp phrase is skipped only when both are zero, and the separator
						// appears only when both are positive. For example, oro 50 and xp 0 give
						// the prefix, 50 and the gold suffix, with no separator and no xp part.
						if(!(_MissionResult.getReward().getOro() == 0 && _MissionResult.getReward().getXp() == 0))
							_Reward = Messages.getMessage("BaseScreen.17") + (_MissionResult.getReward().getOro() > 0 ? "" + _MissionResult.getReward().getOro() + Messages.getMessage("BaseScreen.18") : "")
								+ (_MissionResult.getReward().getOro() > 0 && _MissionResult.getReward().getXp() > 0 ? Messages.getMessage("BaseScreen.20") : "")
								+ (_MissionResult.getReward().getXp() > 0 ? "" + _MissionResult.getReward().getXp() + Messages.getMessage("BaseScreen.22") : "");

						// Item names are added even when gold and xp are both zero. The wording is
						// singular or plural depending on whether there is more than one item id,
						// and the names are joined with ", ".
						if(_MissionResult.getReward().getOggettiID() != null)
						{
							_Reward += Messages.getMessage("BaseScreen.24");
							_Reward += _MissionResult.getReward().getOggettiID().length > 1 ? "" : Messages.getMessage("BaseScreen.26");
							_Reward += Messages.getMessage("BaseScreen.27") + (_MissionResult.getReward().getOggettiID().length > 1 ? Messages.getMessage("BaseScreen.28") : Messages.getMessage("BaseScreen.29"))
									+ Messages.getMessage("BaseScreen.30");

							int _Counter = 0;
							for(String _OggettoID : _MissionResult.getReward().getOggettiID())
								_Reward += (_Counter++ > 0 ? ", " : "") + game.getMap().getOggetto(_OggettoID).getNome();
						}
					}
					showMessage(Messages.getMessage("BaseScreen.33"), Messages.getMessage("BaseScreen.34") + game.getMission(_MissionResult.getMissionId()).getNome() + _Reward, aStage);
				}
			}
		}
	}

	public void setVisible(boolean aVisible)
	{
		visible = aVisible;
	}

	/**
	 * Wraps at 80% of screen width, measuring with fonts[4], the same font registered as
	 * default-font.
	 */
	protected String wrapText(String aText)
	{
		return AdventuroUtils.wrapText(aText, Gdx.graphics.getWidth() * 0.8f, '\n', glyphLayout, fonts[4]);
	}

	public Skin getSkin()
	{
		return skin;
	}

	public BitmapFont[] getFonts()
	{
		return fonts;
	}

	/**
	 * Empty hook; ConfigScreen overrides it to dispose its stage and then calls this.
	 */
	protected void dispose()
	{

	}

	public GlyphLayout getGlyphLayout()
	{
		return glyphLayout;
	}
}
