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
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.results.ActionResult;
import mm.adventuro.check.CheckCompanion;
import mm.adventuro.check.CheckOggetto;
import mm.adventuro.dialogs.Opzione;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.enums.AbilitaType;
import mm.adventuro.enums.AzioneType;
import mm.adventuro.quest.Missione;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.ScreenType;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Shop;

/**
 * Screen displayed to show the user the available options from a mapLocation
 */
public class DialogoScreen extends BaseScreen implements Screen {


    private List<String> texts = new ArrayList<String>();

    /**
     * List of labels containing the texts to display with their options.
     */
    private List<Label> labels = new ArrayList<Label>();

    /**
     * Cleared whenever a pop-up takes over the screen, so chooseOptionChecked leaves the option
     * list as it is until the pop-up is handled.
     */
    boolean showOptions = true;
    /**
     * Set instead of rebuilding the options at once; while it is set, render asks the context to
     * show this screen again every frame, and only show() clears it.
     */
    boolean pendingRefresh = false;

    private final String[] generalMusic = {"audio/music/nobis.mp3", "audio/music/shoot.mp3", "audio/music/think.mp3"};
    private final String[] townMusic = {"audio/music/town.mp3", "audio/music/town2.mp3"};
    /**
     * Seeded from the clock, so the random music pick differs between runs.
     */
    private final Random r = new Random(System.currentTimeMillis());
    private String musicCorrente = null;
    private SpriteBatch batch;
    Stage stage;
    private InputMultiplexer inputMultiplexer = new InputMultiplexer();
    private Table optionTable;
    private Label descriptionLabel;
    private ScrollPane textScroll;
    private ScrollPane optionsScroll;

    /**
     * Setup the screen.
     */
    public DialogoScreen(ScreenController context, BitmapFont[] fonts, GameApi game) {
        super(context, fonts, game);
        batch = new SpriteBatch();
        stage = new Stage();
        // The stage is added first, so dialogs and option labels get input before the context's
        // own processor.
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor((InputProcessor)context);
        uiState = new TutorialManager(context, stage, this);

		/* table to contain the options */
        optionTable = new Table();
        optionTable.align(Align.topLeft);

        /* Label with the description of the place or enemy */
        descriptionLabel = new Label("", new LabelStyle(this.fonts[1], Color.CYAN));
        descriptionLabel.setWrap(true);
        textScroll = new ScrollPane(descriptionLabel);
        // The description band spans 40% to 70% of the screen height, the options 0% to 40%, and
        // render fills the top 30% with the background. For an 800 px high screen that is y 320 to
        // 560 for text, 0 to 320 for options and 560 to 800 for the image.
        textScroll.setBounds(0, Gdx.graphics.getHeight() *0.4f, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight()* 0.3f);

        /* list of options */
        optionsScroll = new ScrollPane(optionTable);
        optionsScroll.setBounds(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight() *0.4f);

        stage.addActor(textScroll);
        stage.addActor(optionsScroll);
    }

    /** Prepare strings to display as possible options. */
    private String formatObject(Object params) {
        // Returns "" for null or for any type not listed. Otherwise it returns a tag with a
        // leading space, e.g. " [name]", so callers can append it directly.
        String ret = "";
        if (params instanceof Abilita) {
            ret = " [" +AdventuroGame.abilityNames.get(((Abilita)params).getTipo()) + " " +
                    AdventuroUtils.percentString(((Abilita)params).getValore()) + "]";
        }
        else if (params instanceof Oggetto) {
            ret = " [" +((Oggetto)params).getNome()+"]";
        }
        else if (params instanceof Creatura) {
            ret = " [" +((Creatura)params).getNome()+"]";
        }
        else if (params instanceof  Missione) {
            ret = " [" +((Missione)params).getNome()+"]";
        }
        else if (params instanceof  String) {
            ret = " [" +params.toString()+"]";
        }
        return ret;
    }


    /**
     * Show a pop-up message with the string and wait for the user to press a key
     */
    private void showDialog(String titolo, String text)
    {
        // Stops the caller from rebuilding the option list behind the pop-up.
        showOptions = false;
        showMessageWithHandler(titolo, text, stage, new ContinueHandler(this));
    }

    /**
     * Process the result of an action.
     */
    private void showResult(ActionResult result)
    {
        // Reset first; any branch below that opens a pop-up sets it false again, and
        // chooseOptionChecked reads it after this returns.
        showOptions = true;
        if (result.getAction() != null)
        {
            String modifier = "";
            /* for any consequent modification to parameters (FAME, REPUTATION), then show a message */
            if (result.getAction().getFamaMod() != 0) {
                // Fame and reputation changes are joined into one message, with a newline only
                // when both are non-zero.
                modifier += Messages.getMessage("DialogoScreen.46") + (result.getAction().getFamaMod() > 0 ? "+" : "") +
                        AdventuroUtils.percentString(result.getAction().getFamaMod());
            }
            if (result.getAction().getReputazioneMod() != 0) {
                modifier += (modifier.length() > 0 ? "\n" : "") +
                        Messages.getMessage("DialogoScreen.51") + (result.getAction().getReputazioneMod() > 0 ? "+" : "") +
                        AdventuroUtils.percentString(result.getAction().getReputazioneMod());
            }
            if (modifier.length() > 0)
            {
                showMessage(Messages.getMessage("DialogoScreen.54") + game.getCurrentArea().getRegione().getNome(), modifier, stage);
            }

            // Several dialogs can be opened by a single result (companion, gold, experience, item,
            // spell), in this order, before the type-specific branch below.
            if (result.getAction().getCompanionID() != null)
            {
                showDialog(Messages.getMessage("DialogoScreen.55"), Messages.getMessage("DialogoScreen.56") +
                        game.getCreatureById(result.getAction().getCompanionID()).getNome());
            }
            /* If some gold is asked or gotten, then propose a dialogue to the player*/
            if (result.getAction().getOro() != 0)
            {
                uiState.showTopic(ScreenType.ORO);
                // Both the title and the sign depend on the type: DARE_ORO shows "+" and any other
                // type shows "-".
                showDialog((result.getAction().getTipo() == AzioneType.DARE_ORO ? Messages.getMessage("DialogoScreen.57") : Messages.getMessage("DialogoScreen.58"))+Messages.getMessage("DialogoScreen.59"),
                        Messages.getMessage("DialogoScreen.60")+
                                (result.getAction().getTipo() == AzioneType.DARE_ORO ? "+" :  "-") + result.getAction().getOro());
            }
            /* if there are some points to be claimed, show them as a dialog */
            if (result.getAction().getPx() != 0)
            {
                showDialog(Messages.getMessage("DialogoScreen.EXP"), Messages.getMessage("DialogoScreen.RCV")+" " + result.getAction().getPx() + " "+Messages.getMessage("DialogoScreen.PX"));
            }
            /* if there is some item involved, show a dialog about it */
            if (result.getAction().getOggettoID() != null)
            {
                String azione = result.getAction().getTipo() == AzioneType.DARE_OGGETTO ? Messages.getMessage("DialogoScreen.63") : Messages.getMessage("DialogoScreen.64");
                showDialog(Messages.getMessage("DialogoScreen.65")+azione, Messages.getMessage("DialogoScreen.66")+azione+": " +
                        game.getItemById(result.getAction().getOggettoID()).getNome());
            }
            /* if there are some items involved, show a dialog about them */
            if (result.getAction().getOggettiID() != null)
            {
                showDialog(Messages.getMessage("DialogoScreen.ORM"), (Messages.getMessage("DialogoScreen.ORM")));
            }
            /* if there is some spell involved, show a dialog about it */
            if (result.getAction().getTipo() == AzioneType.CREA_OGGETTO_MAGICO)
            {
                // For CREA_OGGETTO_MAGICO the created item is read without a null check, so the
                // result must carry one.
                showDialog(Messages.getMessage("DialogoScreen.68"), super.wrapText(Messages.getMessage("DialogoScreen.69") + result.getItem().getNome()));
            }

            // Mission results are shown for every action type, before the input and type checks.
            showMissionResults(result, stage);
            /* if the action requires to input data from keyboard, then pop up a stage with text input */
            if (result.getAction().getTipo() == AzioneType.INPUT)
            {
                /* disable options presence until the string has not been entered */
                showOptions = false;
                // The INPUT branch skips everything in the else below, including the party-size
                // check.
                super.showTextInput(Messages.getMessage("DialogoScreen.70"), null, "", stage, new TextInputHandler(this, result));
            }
            else {
                /* if the action was just to leave from this map, then return to the map*/
                if (result.getAction().getTipo() == AzioneType.CAMBIO_MAPPA)
                {
                    context.showMenu();
                }
                else {
                    /* if an ability was modified, show the modification and the new level */
                    if (result.getAction().getTipo() == AzioneType.MODIFICA_ABILITA) {
                        AbilitaType modificato = result.getAction().getAbilitaModifica();
                        showDialog(Messages.getMessage("DialogoScreen.72"),
                                AdventuroGame.abilityNames.get(modificato) + Messages.getMessage("DialogoScreen.73") + result.getAbilityValue() +
                                        Messages.getMessage("DialogoScreen.74") + game.getSkillLevel(modificato));
                    }
                    else {
                        /* if this was a representation of a new missions, remain in the dialog screen, show a dialog window */
                        if (result.getAction().getTipo() == AzioneType.INIZIO_MISSIONE)
                        {
                            showOptions = false;
                            Missione missione = game.getMission(result.getAction().getMissioneID());
                            showDialog(Messages.getMessage("DialogoScreen.75"),
                                    (Messages.getMessage("DialogoScreen.76") + missione.getNome() + "\n" + game.getNameOf(missione.getDesc())+".\n"+
                                            game.getNameOf(missione.getPassoCorrente().getDesc())));
                            if (game.getActiveQuestId() == null) {
                                // The new mission is tracked only when no mission is
                                // tracked yet.
                                game.setActiveQuestId(missione.getId());
                            }
                        }
                        else {
                            /* if this was the opening of a shop, then tries to open the shop associated with this location */
                            if (result.getAction().getTipo() == AzioneType.SHOP)
                            {
                                // The shop screen replaces this one, so the options stay enabled
                                // for when it returns.
                                showOptions = true;
                                Shop market = game.getShop(result.getAction().getShopID());
                                context.showShop(market);
                            }
                            else {
                                /* if this was revitalising party staying in an inn */
                                if (result.getAction().getTipo() == AzioneType.LOCANDA)
                                {
                                    if (result.getResultType() == APIErrorResultType.OK) {
                                        showDialog(Messages.getMessage("DialogoScreen.79"), Messages.getMessage("DialogoScreen.80")+game.getInn(result.getAction().getLocandaID()).getNome());
                                    }
                                    else {
                                        // The failure text is looked up from the error type. A
                                        // type missing from apiErrorNames would be appended as
                                        // "null".
                                        showDialog(Messages.getMessage("DialogoScreen.81"), Messages.getMessage("DialogoScreen.82")+AdventuroGame.apiErrorNames.get(result.getResultType()));
                                    }
                                }
                            }
                        }
                    }
                }
                /* if the limit of party members has been reached, show the dialog menu to chose the companion to be
                 * replaced by the added one */
                if (result.getResultType() == APIErrorResultType.PARTY_TROPPO_GRANDE)
                {
                    // Buttons are numbered from 1 in getCreatures() order, and that number is the
                    // value handed to the choice dialog. Button labels are cut to 8 characters,
                    // while the full names go into the text.
                    showOptions = false;
                    int counter = 1;
                    Dialog scelta = styleDialog(new CreatureChoiceDialog(this,Messages.getMessage("DialogoScreen.83"), skin));
                    String testo = "";
                    for(Creatura creatura: game.getCreatures())
                    {
                        scelta.button(AdventuroUtils.truncate(creatura.getNome(), 8), Long.valueOf(counter));
                        testo += "\n" + creatura.getNome() + " " + AdventuroGame.classNames.get(creatura.getClasse()) + " " + creatura.getLivello();
                        counter++;
                    }

                    // Uses the action's companion id to name the creature being added.
                    scelta.text(wrapText(testo +"\n"+Messages.getMessage("DialogoScreen.84")+game.getCreatureById(result.getAction().getCompanionID()).getNome())+"?");
                    scelta.show(stage);
                }
            }
        }
    }

    /**
     * Choose the option selected by the user
     *
     */
    void chooseOption(Opzione opzioneScelta)
    {
        chooseOptionChecked(opzioneScelta, null);
    }

    /**
     * The option is chosen (the user might have been asked to confirm his choice)
     */
    void chooseOptionChecked(Opzione opzioneScelta, Boolean confirm)
    {
        // A null confirm means no answer has been given yet, so the one-argument getOptionInfo is
        // used.
        ActionResult result;
        /* gets the resulting status before the confirmation */
        if (confirm == null) result = game.getOptionInfo(opzioneScelta);
        else result = game.getOptionInfo(opzioneScelta, confirm.booleanValue());
        /* if confirmation is needed, asked for it */
        if(result.getFlag())
        {
            // The confirm and cancel handlers both carry the chosen option so it can be resolved
            // again.
            showMessageWithButtons(Messages.getMessage("DialogoScreen.ACHT"), Messages.getMessage("DialogoScreen.ACH"),
                    stage, new OptionConfirmHandler(this, opzioneScelta),
                    Messages.getMessage("DialogoScreen.16"), new OptionCancelHandler(this, opzioneScelta));
        } else {
            showResult(result);
            // Options are only rebuilt when no pop-up was opened by showResult.
            if (showOptions) {
                if (game.isInDialogue())
                    refreshOptions();
                else
                    pendingRefresh = true;
            }
        }

    }

    /**
     * Returns the image for the background. The image to show on the upper screen is calculated from
     * area type.
     * @return the background image.
     */
    private TextureRegion backgroundRegion()
    {
        TextureRegion texture = null;
        // The region is 512 texels wide, and its height is scaled to match the aspect of the top
        // 30% band. For a 1024x768 screen this gives 512/1024 * 230.4 = 115.
        int textHeight = (int) (((float)512/Gdx.graphics.getWidth())*(Gdx.graphics.getHeight()*0.3f));
        /* if the mapLocation itself suggests the image to show, we use it otherwise
         * we rely on the Area type */
        if (game.getLocation() != null) {
            // A location image takes priority over the area type.
            texture = new TextureRegion(loadTexture(game.getLocation()),512, textHeight);
        }
        else {
            switch (game.getCurrentArea().getTipo())
            {
                case CITTA:
                    texture = new TextureRegion(loadTexture("img/landscapes/city512x288.jpg"), 512, textHeight);
                    break;
                case FORESTA:
                    texture = new TextureRegion(loadTexture("img/landscapes/forest512x300.jpg"), 512, textHeight);
                    break;
                case STRADA:
                    texture = new TextureRegion(loadTexture("img/landscapes/road512x400.jpg"), 512, textHeight);
                    break;
                case COLLINA:
                    texture = new TextureRegion(loadTexture("img/landscapes/collina.jpg"), 512, textHeight);
                    break;
                case PIANURA:
                    texture = new TextureRegion(loadTexture("img/landscapes/plane512x250.jpg"), 512, textHeight);
                    break;
                case DESERTO:
                    texture = new TextureRegion(loadTexture("img/landscapes/deserto_512x320.jpg"), 512, textHeight);
                    break;
                case GIUNGLA:
                    texture = new TextureRegion(loadTexture("img/landscapes/jungle512x254.jpg"), 512, textHeight);
                    break;
                case STEPPA:
                    texture = new TextureRegion(loadTexture("img/landscapes/steppe512x385.jpg"), 512, textHeight);
                    break;
                case COSTA:
                    texture = new TextureRegion(loadTexture("img/landscapes/spiaggia.jpg"), 512, textHeight);
                    break;
                case GHIACCIAIO:
                    texture = new TextureRegion(loadTexture("img/landscapes/glacier512x310.jpg"), 512, textHeight);
                    break;
                case VULCANO:
                    texture = new TextureRegion(loadTexture("img/landscapes/volcan512x320.jpg"), 512, textHeight);
                    break;
                case ROVINE:
                    texture = new TextureRegion(loadTexture("img/landscapes/ruins512x328.jpg"), 512, textHeight);
                    break;
                case DUNGEON:
                    texture = new TextureRegion(loadTexture("img/landscapes/dungeon512x285.jpg"), 512, textHeight);
                    break;
                case FORTEZZA:
                    texture = new TextureRegion(loadTexture("img/landscapes/fortress512x370.jpg"), 512, textHeight);
                    break;
                case PALUDE:
                    texture = new TextureRegion(loadTexture("img/landscapes/swamp512x253.jpg"), 512, textHeight);
                    break;
                case SOTTERRANEO:
                    texture = new TextureRegion(loadTexture("img/landscapes/subterranean512x294.jpg"), 512, textHeight);
                    break;
                case TAVERNA:
                    texture = new TextureRegion(loadTexture("img/landscapes/taverna.jpg"), 512, textHeight);
                    break;
                // Area types not listed leave the texture null.
                default:
                    break;
            }
        }
        return texture;
    }

    /**
     * Chooses the music to play: first it looks if the current area has a hard-coded music file, else
     * it looks if the region has a list of musics which could be played, finally it chooses a theme that is
     * suitable for the area type
     * */
    private String pickMusic()
    {
        String retValue;
        /* the first thing is to search for an area specific music file*/
        if (game.getCurrentArea().getMusicFile() != null)
            retValue = game.getCurrentArea().getMusicFile();
        else {
            /* the second step is to look for a region-specific music file*/
            if (game.getCurrentArea().getRegione().getMusicFiles() != null)
                retValue = game.getCurrentArea().getRegione().getMusicFiles()[r.nextInt(game.getCurrentArea().getRegione().getMusicFiles().length)];
            else
                switch (game.getCurrentArea().getTipo()) {
                    case CITTA:
                        retValue = townMusic[r.nextInt(townMusic.length)]; break;
                    default: 		retValue = generalMusic[r.nextInt(generalMusic.length)]; break;
                }
        }
        return retValue;
    }

    public void refreshOptions()
    {
        // The list holds both option and spacer labels, so all of them are detached before the
        // list is rebuilt.
        for(Label l:labels)
        {
            l.remove();
        }
        labels.clear();

        /* update the location field. */
        descriptionLabel.setText(game.getCurrentMapName());
        // Layout runs before the scroll is reset, so the new text height is known and the view
        // starts at the top.
        textScroll.layout();
        textScroll.setScrollPercentY(0f);
        /* create a field containing all the possible options to choose from */
        LabelStyle optionStyle = new LabelStyle(fonts[4], Color.WHITE);
        LabelStyle emptyStyle = new LabelStyle(fonts[3], Color.WHITE);

        // Music keyed on the session name restarts only when that name changes.
        if (game.getDialogueMusic() != null && (musicCorrente == null || !musicCorrente.equals(game.getDialogueMusic())))
        {
            musicCorrente = game.getDialogueMusic();
            context.getUiRenderer().playMusic(game.getDialogueMusic());
        }

        Opzione opzioni[] = game.getOptions();
        // Option numbers shown to the player start at 1.
        int counter = 1;
        for (Opzione opzione : opzioni)
        {
            String testo = "";
            String checkString = formatObject(game.getOptionArgs(opzione));
            String result = "";
            /* the check can be either on a companion or on an object */
            if (opzione.getCheckAzione() != null &&
                    (opzione.getCheckAzione().getCheck() instanceof CheckCompanion ||
                            opzione.getCheckAzione().getCheck() instanceof CheckOggetto)) {
                /* do not visualize test result on companion or item checks*/
                result = "";
            }
            else {
                // Companion and item checks get no outcome tag; other checks show the result of
                // evaluateAction.
                result = formatObject(game.evaluateAction(opzione.getCheckAzione()));
            }
            // The check tutorial topic is shown as soon as any option carries a tag.
            if ((checkString != null && checkString.length() > 0) ||
                    (result != null && result.length() > 0))
                uiState.showTopic(ScreenType.CHECK_DIALOG);
            String locanda = "";
            /* if the option leads the player to an inn, show what is the cost to stay in the inn */
            if (opzione.getNext() != null && opzione.getNext().getTipo() == AzioneType.LOCANDA)
            {
                // Options leading to an inn show its cost, taken from getCount on the inn id.
                locanda = " ["+game.getCount(opzione.getNext().getLocandaID())+Messages.getMessage("DialogoScreen.9");
            }
            /* split the strings in lines to be displayed */
            for(String riga : AdventuroUtils.wrapLines(counter++ +". "+ checkString + opzione.getTesto()+result+locanda,
                    Gdx.graphics.getWidth()*0.96f,glyphLayout,fonts[4]))
            {
                testo +=  (testo.length() > 0 ? "\n" : "")  + riga;
            }
            Label label = new Label(testo,optionStyle);

            label.addListener(new OptionClickListener(this, opzione));

            /* add the new option at the end of the label list and in the label of
             * options to be displayed on the screen*/
            if (labels.size() > 0) {
                Label emptyLabel = new Label(" ", emptyStyle);
                optionTable.add(emptyLabel).fillX().align(Align.left);
                emptyLabel.setAlignment(Align.left);
                optionTable.row();
                labels.add(emptyLabel);
            }
            optionTable.add(label).fillX().align(Align.left);
            label.setAlignment(Align.left);
            optionTable.row();
            labels.add(label);
        }
    }

    /**
     * Shares its busy/pending rule with chooseOptionChecked.
     */
    public void refreshIfReady() {
        if (game.isInDialogue())
            refreshOptions();
        else
            pendingRefresh = true;
    }

    @Override
    public void dispose() {
        stage.dispose();
        batch.dispose();
        super.dispose();
    }

    @Override
    public void hide() {
        // Music started in show() or refreshOptions is stopped whenever the screen is hidden.
        context.getUiRenderer().stopMusic();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        /* draw the background image of the mapLocation or of the environment of the current area */
        if (game.getCurrentArea() != null)
        {
            batch.begin();
            // Builds a new region every frame.
            batch.draw(backgroundRegion(), 0, Gdx.graphics.getHeight() * 0.7f, Gdx.graphics.getWidth(),Gdx.graphics.getHeight() * 0.3f);
            batch.end();
        }
        stage.act(delta);
        stage.draw();
        if (pendingRefresh)
            context.showScreen(this);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        context.getUiRenderer().playMusic(pickMusic());
        // Clearing the flag here ends the re-show requests made in render.
        pendingRefresh = false;
        Gdx.input.setInputProcessor(inputMultiplexer);
        uiState.showTopic(ScreenType.DIALOGO);
    }
}
