/*
 * Draws and drives the party management screen, which has two pages toggled by the projecting
 * flag: an inventory page with equipment, resources and the item list, and a stats page with
 * attributes, abilities, moves and level-up buttons. rebuild creates the per-creature widgets from
 * the current party, and refreshActors then puts on mainStage only those that belong to the
 * current page, so show calls them in that order. render draws the portraits, then the active page
 * straight through the SpriteBatch, then mainStage and, on top of it, dialogStage. The listener
 * classes call back into the package-level methods here to equip items, pick moves and apply
 * level-ups.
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
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.api.results.EquipResult;
import mm.adventuro.api.results.LevelupResult;
import mm.adventuro.entities.Abilita;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scritto;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.IndossaEsitoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.ui.camera.ItemActor;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.ScreenType;
import mm.adventuro.ui.views.DialogHost;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

public class PartyScreen extends BaseScreen implements Screen, DialogHost
{
    /**
     * Screen set through setOwner and returned by getOwner; nothing else in this class reads it.
     */
    private BaseScreen owner;
    // each entry: creature, portrait texture, portrait image
    private java.util.List<Object[]> entries = new ArrayList<Object[]>();
    /**
     * All sizes are fractions of the screen size read once at construction, and resize does
     * nothing, so the layout keeps those sizes. Example at width 1000: SLOTSIZE 200, ICONSIZE 80,
     * MARGINX 10, STRIDEX 240, so a fourth slot starts at x 730 and ends at 930.
     */
    private final float SLOTSIZE = Gdx.graphics.getWidth() *.2f;
    private final float ICONSIZE = Gdx.graphics.getWidth() *.08f;
    private final float MARGINX = Gdx.graphics.getWidth() *.01f;
    private final float STRIDEX = SLOTSIZE * 1.2f;
    /**
     * Baseline for each creature's name line, one slot plus a tenth below the top edge: at height
     * 800 with SLOTSIZE 200 it is 580, just under the portraits, which span 600 to 800.
     */
    private final float BASEY = Gdx.graphics.getHeight() - SLOTSIZE * 1.1f;

    /**
     * One array per party member in party order, holding the off-hand, weapon, armour and
     * swap-weapon buttons; these appear only on the inventory page.
     */
    private java.util.List<Button[]> actions = new ArrayList<Button[]>();
    /**
     * One array per party member in party order, holding the attack, skill and hit-point upgrade
     * buttons; refreshLevelButtons reads index i against party member i.
     */
    private java.util.List<Button[]> levels = new ArrayList<Button[]>();
    /**
     * One move list per party member, built by rebuildMovePanes in party order; rebuild positions
     * entry i for party member i, so the two must run over the same party.
     */
    private java.util.List<ScrollPane> moveLists = new ArrayList<ScrollPane>();

    /**
     * False shows the inventory page and true the stats page; render and refreshActors both branch
     * on it.
     */
    boolean projecting = false;

    /**
     * Move styles already flagged for each creature, filled by markMoveUsed; a flagged style is
     * drawn in maroon instead of olive on the inventory page.
     */
    private Map<Creatura, Set<MossaStileType>> moveUsed = new HashMap<Creatura, Set<MossaStileType>>();
    /**
     * Per-creature tap areas over the ability block, put on mainStage only on the stats page.
     */
    private java.util.List<Actor> actors = new ArrayList<Actor>();
    /**
     * Per-creature tap areas over the card, put on mainStage only on the stats page.
     */
    private java.util.List<Actor> infoActors = new ArrayList<Actor>();

    private SpriteBatch batch = new SpriteBatch();
    /**
     * Holds the buttons, lists and tap areas; dialogs from showDialog, showEquipError and
     * showAbilityPicker are also shown here.
     */
    Stage mainStage = new Stage();
    private Stage entryStage = new Stage();
    private Stage dialogStage = new Stage();
    /**
     * Gets dialogStage, mainStage, entryStage and then the controller, in that order, so dialogs
     * see touches before the widgets beneath them.
     */
    private InputMultiplexer im = new InputMultiplexer();

    private TextButtonStyle mapButtonStyle;
    private Texture mapButtonTexture;
    private Texture mapButtonPushedTexture;
    private TextButton closeButton;
    private Texture btnTexture;
    private Texture lTexture;
    private Texture rTexture;
    com.badlogic.gdx.scenes.scene2d.ui.List<Oggetto> itemList;
    private ScrollPane itemLPane;

    private ItemActor itemRPane;
    private ScrollPane itemRScroll;

    private Texture moneyButton;
    private Texture foodButton;
    private Texture keyButton;
    private Texture horseButton;
    private Texture cartButton;
    private Texture potionTexture;
    private Texture addTexture;
    private Button clearItemButton;
    private Button projectButton;
    private Button removeStatsButton;
    private Button tomeButton;
    private Button selectButton;
    private Button dropButton;


    @Override public void show()
    {
        // Music started here is stopped again in hide.
        context.getUiRenderer().playMusic("audio/music/epitaph.mp3");
        rebuild();
        refreshActors();
        uiState.showTopic(ScreenType.PARTY_SCREEN);

        Gdx.input.setInputProcessor(im);
    }

    /**
     * Loads textures and builds every widget that does not depend on the party; per-creature
     * widgets are left to rebuild, which show calls.
     */
    public PartyScreen(ScreenController context, BitmapFont[] fonts, GameApi game) {
        super(context, fonts, game);

        im.addProcessor(dialogStage);
        im.addProcessor(mainStage);
        im.addProcessor(entryStage);
        im.addProcessor((InputProcessor)context);

        mapButtonTexture = new Texture("skin/butt blu.png");
        mapButtonPushedTexture = new Texture("skin/butt blu pushed.png");
        // Button style used for the attack and hit-point upgrade buttons; the skill upgrade button
        // keeps the default skin style.
        mapButtonStyle = new TextButtonStyle( new TextureRegionDrawable(new TextureRegion(mapButtonTexture)),
                new TextureRegionDrawable(new TextureRegion(mapButtonPushedTexture)),
                new TextureRegionDrawable(new TextureRegion(mapButtonTexture)), fonts[4]);

        mapButtonStyle.up = new TextureRegionDrawable(new TextureRegion(mapButtonTexture));
        mapButtonStyle.fontColor = Color.WHITE;

        closeButton = new TextButton(Messages.getMessage("PartyScreen.0"), skin);
        closeButton.setBounds(Gdx.graphics.getWidth() * .05f, Gdx.graphics.getHeight() * .035f, Gdx.graphics.getWidth() * .25f, Gdx.graphics.getHeight() * .075f);

        // uiState is assigned after this line, so no listener may use it during construction.
        closeButton.addListener(new PartyCloseListener(this));
        mainStage.addActor(closeButton);
        // Tutorial topics appear on dialogStage, the stage that gets input first.
        uiState = new TutorialManager(context, dialogStage, this);

        btnTexture = super.loadTexture("img/busto.png");
        lTexture = super.loadTexture("img/mano dx.png");
        rTexture = super.loadTexture("img/mano sn.png");

        itemList = new com.badlogic.gdx.scenes.scene2d.ui.List<Oggetto>(skin);
        itemList.addListener(new UpdateRemoveListener(this));
        itemLPane = new ScrollPane(itemList);
        itemLPane.setBounds(Gdx.graphics.getWidth() * .01f, Gdx.graphics.getHeight() * .20f, Gdx.graphics.getWidth() * .5f, Gdx.graphics.getHeight() * .3f);

        itemRPane = new ItemActor(this.fonts, this.game, glyphLayout, skin, this);
        itemRPane.setCentered(false);
        itemRScroll = new ScrollPane(itemRPane, skin);
        itemRPane.setBounds(0, 0, Gdx.graphics.getWidth() * .45f, Gdx.graphics.getHeight() * .55f);
        itemRScroll.setBounds(Gdx.graphics.getWidth() * .55f, Gdx.graphics.getHeight() * .15f, Gdx.graphics.getWidth() * .5f, Gdx.graphics.getHeight() * .35f);

        // Resource row at 52% of the height; each Image below has no drawable and only acts as a
        // tap area, twice ICONSIZE wide, so it covers the icon and the count that
        // drawInventoryPage paints there.
        float baseY = Gdx.graphics.getHeight() * .52f;
        moneyButton = super.loadTexture("img/oro icona.png");
        Image oroLabel = new Image();
        oroLabel.setBounds(0, baseY, ICONSIZE * 2, ICONSIZE);
        oroLabel.addListener(new GoldInfoListener(this));
        mainStage.addActor(oroLabel);

        foodButton = super.loadTexture("img/cibo_icona.png");
        Image foodLabel = new Image();
        foodLabel.setBounds(Gdx.graphics.getWidth() * .40f, baseY, ICONSIZE * 2, ICONSIZE);
        foodLabel.addListener(new RazInfoListener(this));
        mainStage.addActor(foodLabel);

        keyButton = super.loadTexture("img/runa icona.png");
        Image keyLabel = new Image();
        keyLabel.setBounds(Gdx.graphics.getWidth() * .2f, baseY, ICONSIZE * 2, ICONSIZE);
        keyLabel.addListener(new RunInfoListener(this));
        mainStage.addActor(keyLabel);

        horseButton =  super.loadTexture("img/cavallo icona.png");
        Image horseLabel = new Image();
        horseLabel.setBounds(Gdx.graphics.getWidth() * .6f, baseY, ICONSIZE * 2, ICONSIZE);
        horseLabel.addListener(new CavInfoListener(this));
        mainStage.addActor(horseLabel);

        cartButton = super.loadTexture("img/carro icona.png");
        Image cartLabel = new Image();
        cartLabel.setBounds(Gdx.graphics.getWidth() * .8f, baseY, ICONSIZE * 2, ICONSIZE);
        cartLabel.addListener(new CarInfoListener(this));
        mainStage.addActor(cartLabel);

        potionTexture = super.loadTexture("img/pozione icona.png");
        addTexture = super.loadTexture("img/plus_icon.png");

        // Bottom button row: at width 1000 slotSize is 120, so the stats/backpack button sits at x
        // 500, the book at 644 and the party button at 788.
        float buttonY = Gdx.graphics.getHeight() * .05f;
        float slotSize = Gdx.graphics.getWidth() * .12f;
        clearItemButton = new Button(new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/backpack icon.png"))),
                new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/backpack pushed icon.png"))));
        clearItemButton.addListener(new HideStatsListener(this));
        // Has the same bounds as removeStatsButton; refreshActors keeps exactly one of the two on
        // mainStage, the backpack on the stats page and the scroll on the inventory page.
        clearItemButton.setBounds(Gdx.graphics.getWidth() * .5f, buttonY, slotSize, slotSize);

        removeStatsButton = new Button(new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/scroll icon.png"))),
                new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/scroll pushed icon.png"))));
        removeStatsButton.addListener(new ShowStatsListener(this));
        removeStatsButton.setBounds(Gdx.graphics.getWidth() * .5f, buttonY, slotSize, slotSize);

        Texture exitText = super.loadTexture("img/book icona.png");
        tomeButton = new Button(new TextureRegionDrawable(new TextureRegion(exitText)),
                new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/book icona pushed.png"))));

        tomeButton.addListener(new ReturnListener(this));
        tomeButton.setBounds(Gdx.graphics.getWidth() * .5f + slotSize * 1.2f, buttonY, slotSize, slotSize);
        mainStage.addActor(tomeButton);

        selectButton = new Button(new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/party icona.png"))),
                new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/party icona pressed.png"))));

        selectButton.addListener(new ChooseCreaturaListener(this));
        selectButton.setBounds(Gdx.graphics.getWidth() * .5f + slotSize * 1.2f * 2, buttonY, slotSize, slotSize);

        dropButton = new Button(new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/trash.png"))),
                new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/trash pushed.png"))));

        dropButton.addListener(new DiscardItemListener(this));

        // Placed left of the bottom row; updateRemoveButton hides it and makes it untouchable
        // while no item is selected.
        dropButton.setBounds(Gdx.graphics.getWidth() * .35f, buttonY, slotSize, slotSize);
    }

    @Override
    public void render(float delta)
    {
        // Draw order matters: portraits on entryStage first, then the batch overlays and page
        // text, then mainStage widgets and finally dialogs, so dialogs are never covered.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        entryStage.act(delta);
        entryStage.draw();

        batch.begin();

        // Level-up marker is 30% of a slot in size and sits in the portrait's top-right corner.
        // Example with SLOTSIZE 200: topOffset 60, so the first slot's marker is at x 10 + 200 -
        // 60 = 150.
        float topOffset = SLOTSIZE * 0.3f;

        int offset = 0;

        for (Creatura c: game.getParty().get())
        {
            float x = MARGINX + STRIDEX * offset + SLOTSIZE - topOffset;
            float y = BASEY + SLOTSIZE - topOffset;

            if (game.hasPendingUpgrade(c))
            {
                batch.draw(addTexture, x, y, topOffset, topOffset);
                // Requested on every frame in which a creature still has a pending upgrade.
                uiState.showTopic(ScreenType.LEVELUP);
            }

            offset++;
        }
        batch.end();

        // Only one page is drawn each frame; refreshActors must be called after projecting changes
        // so the widgets match the text drawn here.
        if(!projecting)
        drawInventoryPage();
        else
        drawStatsPage();

        mainStage.act(delta);
        mainStage.draw();

        dialogStage.act(delta);
        dialogStage.draw();
    }

    /**
     * Draws each creature's card from entries, then the shared resource row, then points the item
     * detail pane at the current list selection.
     */
    private void drawInventoryPage()
    {
        batch.begin();

        int offsetXStep = 0;
        for (Object[] tuple : entries)
        {
            // The casts depend on rebuild storing creature, texture and image in that order.
            Creatura c = (Creatura)tuple[0];

            Texture picture = (Texture)(tuple[1]);

            float x = MARGINX + offsetXStep * STRIDEX;
            float y = BASEY;

            drawCreatureCard(picture, c, x, y);

            // Moves down past the name line to the weapon row, where rebuild put the hand buttons.
            y -= (fonts[2].getCapHeight() / 2 + ICONSIZE * 1.1f);

            int maxy = 0;

            if ( c.getArma() != null)
            {
                // A one-handed weapon name goes on the right side, above the weapon button, and is
                // cut to 5 characters; a two-handed name may use 10 characters and is centered on
                // the card instead.
                float xx = x + SLOTSIZE - ICONSIZE;
                String itemName = AdventuroUtils.truncate(c.getArma().getNome(), 5);

                if (c.getArma().isDueMani())
                {
                    itemName = AdventuroUtils.truncate(c.getArma().getNome(), 10);
                    xx = x +  SLOTSIZE / 2 - AdventuroUtils.measureTextWidth(itemName,
                            glyphLayout,
                            fonts[3]) / 2;
                }

                // Yellow marks equipment whose bonus stat the party meets; light gray marks the
                // rest. The same rule colours the off-hand, shield and armour.
                if (game.meetsStat(c.getArma().getBonusStat()))
                    fonts[3].setColor(Color.YELLOW);
                else
                    fonts[3].setColor(Color.LIGHT_GRAY) ;

                // maxy keeps the largest line count in the weapon row, so the armour row starts
                // below the taller of the two names.
                maxy = drawWrappedLines(itemName, xx, y, SLOTSIZE);
            }

            // An off-hand item hides the shield: the shield name is drawn only when there is no
            // off-hand.
            if (c.getOffHand() != null)
            {
                if (game.meetsStat(c.getOffHand().getBonusStat()))
                    fonts[3].setColor(Color.YELLOW);
                else
                    fonts[3].setColor(Color.LIGHT_GRAY) ;

                maxy = Math.max(maxy, drawWrappedLines(AdventuroUtils.truncate(c.getOffHand().getNome(), 5),
                        x, y,
                        SLOTSIZE));
            }

            else if (c.getScudo() != null)
            {
                if (game.meetsStat(c.getScudo().getBonusStat()))
                    fonts[3].setColor(Color.YELLOW);
                else
                    fonts[3].setColor(Color.LIGHT_GRAY) ;

                maxy = Math.max(maxy, drawWrappedLines(AdventuroUtils.truncate(c.getScudo().getNome(), 5),
                        x, y,
                        SLOTSIZE));
            }

            float yy =  y  - (fonts[3].getCapHeight() * maxy + ICONSIZE * 1.1f);

            if (c.getArmatura() != null)
            {
                if (game.meetsStat(c.getArmatura().getBonusStat()))
                    fonts[3].setColor(Color.YELLOW);
                else
                    fonts[3].setColor(Color.LIGHT_GRAY) ;

                // maxy is overwritten with the armour's line count, which sets the gap before the
                // XP line; with no armour it keeps the weapon-row value.
                maxy = drawWrappedLines(c.getArmatura().getNome(), x, yy, SLOTSIZE);
            }

            // Saves the colour left by the equipment rows so it can be restored once this creature
            // is done.
            Color curCol = new Color(fonts[3].getColor());
            fonts[3].setColor(Color.ORANGE);

            yy = yy - (fonts[3].getCapHeight() * maxy) * 1.5f;

            int xp = game.getExperience(c);
            fonts[3].draw(batch, Messages.getMessage("PartyScreen.113") + xp, x, yy );
            yy = yy - (fonts[3].getCapHeight() * 1.25f);
            fonts[3].draw(batch, Messages.getMessage("PartyScreen.114") + AdventuroUtils.percentString(game.getMovePoints(c)),
                    x, yy );
            yy = yy - (fonts[3].getCapHeight() * 1.25f);
            // Shown as the share of the move cost that is saved: a cost of 0.25 is printed through
            // percentString as 0.75.
            fonts[3].draw(batch, Messages.getMessage("PartyScreen.115") + AdventuroUtils.percentString(1.0f - game.getMoveCost(c)),
                    x, yy );

            MossaStileType msFrom = game.getMoveStyle(c);

            if (isMoveUsed(c, msFrom))
                fonts[3].setColor(Color.MAROON);
            else
                fonts[3].setColor(Color.OLIVE);

            yy = yy - (fonts[3].getCapHeight() * 1.5f);
            fonts[3].draw(batch, AdventuroGame.styleNames.get(msFrom), x, yy );

            float potionHeight = Gdx.graphics.getWidth() * .025f;

            // Potions are drawn as a column in the portrait area, one icon for each potion.
            // Example at 1000x800: icons are 25 pixels, at x 95 plus the stride, with y at 668,
            // 638, 608 for three potions.
            for (int i = 0; i <c.getPozioni();i++)
            {
                batch.draw(potionTexture, Gdx.graphics.getWidth() * .095f + STRIDEX * offsetXStep,
                        Gdx.graphics.getHeight() * .835f - i * potionHeight * 1.2f, potionHeight, potionHeight);
            }

            fonts[3].setColor(curCol);
            offsetXStep++;
        }

        // Resource counts are always white, whatever colour the last creature left.
        fonts[3].setColor(Color.WHITE);

        float yPos = Gdx.graphics.getHeight() * .52f;
        // offY centres a single line on the icon; gold and day are drawn countYOffset above and
        // below that centre, so the two lines stack next to the same icon.
        float offY = fonts[3].getCapHeight() / 2 + yPos + ICONSIZE / 2;
        float countYOffset = fonts[3].getCapHeight() / 1.85f;

        batch.draw(moneyButton, Gdx.graphics.getWidth() * .0f, yPos, ICONSIZE, ICONSIZE);

        fonts[3].draw(batch, game.getParty().getOro()+ "/", Gdx.graphics.getWidth() * .0f +  ICONSIZE , offY + countYOffset);
        String dayString = AdventuroUtils.formatCount(game.getDay());
        fonts[3].draw(batch, dayString, Gdx.graphics.getWidth() * .0f +  ICONSIZE, offY - countYOffset);

        batch.draw(keyButton, Gdx.graphics.getWidth() * .2f, yPos, ICONSIZE, ICONSIZE);
        fonts[3].draw(batch,  game.getParty().getRune() + "", Gdx.graphics.getWidth() * .2f + ICONSIZE , offY);

        batch.draw(foodButton, Gdx.graphics.getWidth() * .4f, yPos, ICONSIZE, ICONSIZE);
        fonts[3].draw(batch, game.getParty().getProvviste() +"/"+ game.getProvisionsCapacity(), Gdx.graphics.getWidth() * .4f + ICONSIZE , offY);

        batch.draw(horseButton, Gdx.graphics.getWidth() * .6f, yPos, ICONSIZE, ICONSIZE);
        fonts[3].draw(batch, game.getParty().isCavallo() ?  Messages.getMessage("PartyScreen.120") :  Messages.getMessage("PartyScreen.121"), Gdx.graphics.getWidth() * .6f + ICONSIZE , offY);

        batch.draw(cartButton, Gdx.graphics.getWidth() * .8f, yPos, ICONSIZE, ICONSIZE);
        fonts[3].draw(batch, game.getParty().isCarro() ? Messages.getMessage("PartyScreen.122") :  Messages.getMessage("PartyScreen.123"),
                Gdx.graphics.getWidth() * .8f + ICONSIZE , offY);

        batch.end();

        // Runs on every frame, so the detail pane follows the list selection without a selection
        // listener.
        itemRPane.setItem(itemList.getSelected(), false, null);
        uiState.showTopic(ScreenType.INVENTARIO);
    }

    /**
     * Draws each creature's attributes with their current vitals, abilities, base mana and
     * experience toward the next level; the upgrade buttons are mainStage actors added by
     * refreshLevelButtons.
     */
    private void drawStatsPage()
    {
        batch.begin();

        int offsetXStep = 0;
        for (Object[] tuple : entries)
        {
            Creatura c = (Creatura)tuple[0];
            Stat stats = c.getStats();

            Texture picture = (Texture)(tuple[1]);

            float x = MARGINX + offsetXStep * STRIDEX;
            float y = BASEY;

            drawCreatureCard(picture, c, x, y);

            y -= fonts[0].getCapHeight() * 1.5f;

            Color curCol = new Color(fonts[3].getColor());

            // Each stat line pairs an attribute with its current vital value, element 0 of the
            // vitals array, and takes 2.4 cap heights including its second line.
            drawStatLine(Messages.getMessage("PartyScreen.96"), stats.getMuscoli(),  Messages.getMessage("PartyScreen.97"), stats.getStamina()[0],
                    x, y, Color.YELLOW, null);

            y -= fonts[3].getCapHeight() * 2.4f;
            // Imbalance is printed as an absolute value with a "+" sign, so -3 and 3 both read
            // "+3".
            drawStatLine(Messages.getMessage("PartyScreen.98"), stats.getEquilibrio(),  Messages.getMessage("PartyScreen.99"),
                    Math.abs(stats.getSbilanciamento()[0]),
                    x, y, Color.WHITE, "+");

            y -= fonts[3].getCapHeight() * 2.4f;

            drawStatLine(Messages.getMessage("PartyScreen.101"), stats.getRobustezza(),  Messages.getMessage("PartyScreen.102"), stats.getSalute()[0],
                    x, y, Color.GREEN, null);

            y -= fonts[3].getCapHeight() * 2.4f;

            drawStatLine(Messages.getMessage("PartyScreen.103"), stats.getIntelletto(),  Messages.getMessage("PartyScreen.104"),
                    stats.getConcentrazione()[0],  x, y, Color.CYAN, null);

            y -= fonts[3].getCapHeight() * 2.4f;
            fonts[3].setColor(Color.ORANGE);

            for (Abilita ab : c.getAbilita())
            {
                y -= fonts[3].getCapHeight() * 1.2f;
                String skillName = AdventuroGame.abilityNames.get(ab.getTipo());
                // Ability names are cut to 3 characters so that name and percentage fit in one
                // slot width.
                fonts[3].draw(batch, AdventuroUtils.truncate(skillName, 3) + ". " + AdventuroUtils.percentString(ab.getValore()), x, y);
            }

            fonts[3].setColor(Color.OLIVE);
            y =  y - (fonts[3].getCapHeight() * 1.6f);
            fonts[3].draw(batch,  Messages.getMessage("PartyScreen.106") + game.getBaseMana(c.getClasse()), x, y );

            fonts[3].setColor(Color.CYAN);

            // Experience is pinned at 16% of the screen height instead of following the ability
            // list, so it lines up across cards whatever the number of abilities.
            fonts[3].draw(batch, Messages.getMessage("PartyScreen.107") +c.getPx(), x, Gdx.graphics.getHeight() * .16f );

            float yy = Gdx.graphics.getHeight() * .16f - fonts[3].getCapHeight() * 1.1f;
            // Printed as "/ n", where n is the value getBonus returns for the next level, under
            // the current experience.
            fonts[3].draw(batch, "/ " + game.getBonus(c.getLivello() + 1), x, yy);

            fonts[3].setColor(curCol);
            offsetXStep++;
        }
        batch.end();
        uiState.showTopic(ScreenType.SCHEDA);
    }

    /**
     * Draws two lines: the attribute in olive, then one cap height and a fifth lower the secondary
     * value in textColor with an optional prefix. The value is cast to int, which drops the
     * fraction, so 12.7 prints as 12.
     */
    private void drawStatLine(String statName, int stat, String secondaryLabel, double vitalsVal, float x,
                              float y, Color textColor, String modifier)
    {
        fonts[3].setColor(Color.OLIVE);
        fonts[3].draw(batch, statName + " " + stat, x, y);

        fonts[3].setColor(textColor);
        fonts[3].draw(batch, secondaryLabel + " " + (modifier != null ? modifier : "") + (int)vitalsVal, x, y - (fonts[3].getCapHeight() * 1.2f));
    }

    /**
     * Draws the class and level one cap height above y in the class colour, then the name at y in
     * the larger font. The class name is cut to 8 characters, or 7 from level 10 on, when the
     * level has two digits.
     */
    private void drawCreatureCard(Texture picture, Creatura c, float x, float y)
    {
        String name = AdventuroUtils.truncate(c.getNome(), 8);
        fonts[3].setColor(AdventuroUtils.colorForClass(c.getClasse()));

        String classID = AdventuroGame.classNames.get(c.getClasse());

        fonts[3].draw(batch, AdventuroUtils.truncate(classID, c.getLivello() < 10 ? 8 : 7) + " " + c.getLivello(), x, fonts[3].getCapHeight() + y);
        fonts[0].draw(batch, name, x, y);
    }

    /**
     * Draws the text wrapped to limitSize, one cap height per line going down, and returns the
     * line count so callers can move the next row down.
     */
    private int drawWrappedLines(String text, float x, float y, float limitSize)
    {
        List<String> varLines = wrapText(text,limitSize);

        int offY = 0;
        for (String s : varLines)
        {
            fonts[3].draw(batch, s, x, y - offY * fonts[3].getCapHeight());
            offY++;
        }

        return varLines.size();
    }

    private List<String> wrapText(String text, float limitSize)
    {
        return AdventuroUtils.wrapLines(text, limitSize, this.glyphLayout, fonts[3]);
    }

    /**
     * Shows a message only when equipping failed, using the localized name of the result; an OK
     * result does nothing.
     */
    void showEquipError(EquipResult equipResult)
    {
        if (equipResult.getEsito() != IndossaEsitoType.OK)
        {
            super.showMessage( Messages.getMessage("PartyScreen.85"),  AdventuroGame.equipResultNames.get(equipResult.getEsito()), mainStage);
        }
    }

    //======================================
    //PARTY BUTTONS
    //======================================

    void offerMove(Creatura c)
    {
        // Same check as in rebuild, but it also tells the player when the creature's current style
        // is flagged.
        offerMoveChoice(c, true);
    }

    /**
     * Places the armour and swap buttons below the weapon row, one row per line of the taller
     * hand-item name, with the second button 1.2 icons to the right of the first.
     */
    void layoutEquipButtons(Creatura c, Button lButton, Button rButton, float x, float y)
    {
        int maxy = 0;

        if (c.getArma() != null)
        {
            maxy = lineCountOf(c.getArma().getNome());
        }

        if (c.getOffHand() != null)
            maxy = Math.max(maxy, lineCountOf(c.getOffHand().getNome()));
        else if (c.getScudo() != null)
            maxy = Math.max(maxy, lineCountOf(c.getScudo().getNome()));

        float yy = y - (maxy * fonts[3].getCapHeight() + ICONSIZE * 1.1f);

        lButton.setBounds(x, yy, ICONSIZE, ICONSIZE);
        rButton.setBounds(x + ICONSIZE * 1.2f, yy, ICONSIZE, ICONSIZE);
    }

    /**
     * Flags the current style for a creature when getMovesFor returns nothing for it and it is not
     * flagged yet. Because of that second condition the message can appear at most once per
     * creature and style; rebuild calls this with inform false to flag silently.
     */
    private void offerMoveChoice(Creatura c, boolean inform)
    {
        MossaStileType ms = game.getMoveStyle(c);

        if ((game.getMovesFor(c, true).size() <= 0) && (!isMoveUsed(c, ms)))
        {
            if (inform)
                showDialog( Messages.getMessage("PartyScreen.64"),  Messages.getMessage("PartyScreen.65") + AdventuroGame.styleNames.get(ms), null);

            markMoveUsed(c, ms);
        }
    }

    private boolean isMoveUsed(Creatura c, MossaStileType ms)
    {
        if ((moveUsed.get(c) != null))
        {
            for (MossaStileType element : moveUsed.get(c))
            {
                if (element == ms)
                    return true;
            }
        }

        return false;
    }

    /**
     * Offers a dialog to raise abilities when the creature has initiative points. Each ability
     * below 1.0 gets a "+1" button and, when more than one point is available, a second bigger
     * button in a new row; the exit button's id is one past the last ability button.
     */
    void showAbilityPicker(Creatura c)
    {
        int init = game.getInitiative(c);

        if (init > 0)
        {
            // Counts the buttons to come, so the exit id can be computed before the dialog is
            // built. Example: two abilities below 1.0 and initiative 3 give 4 buttons, ids 1 to 4,
            // and exit id 5.
            long binaryID = 0;

            for (Abilita a : c.getAbilita())
            {
                if (a.getValore() < 1.0f)
                {
                    binaryID+= 1;
                }
            }

            if (init > 1)
            {
                for (Abilita a : c.getAbilita())
                {
                    if (a.getValore() < 1.0f)
                    {
                        binaryID+= 1;
                    }
                }
            }

            long xitID = binaryID + 1;
            int ownInit = 0;
            binaryID = 1;

            Dialog dialog = styleDialog(new AbilityUpgradeDialog(this,
                    Messages.getMessage("PartyScreen.66"), skin, c, init, xitID));

            boolean buttonSet = false;

            // Selects between the two message variants used for one point and for several points.
            ownInit = (init != 1)?1:0;

            String itemList = "";

            for (Abilita a : c.getAbilita())
                itemList += (itemList.length() > 0?"\n":"") +  AdventuroGame.abilityNames.get(a.getTipo())
                        + ": " + AdventuroUtils.percentString(a.getValore());

            dialog.text(wrapText( Messages.getMessage("PartyScreen.71") + (ownInit != 0? Messages.getMessage("PartyScreen.72") : " ") +
                     init +  Messages.getMessage("PartyScreen.74") + (ownInit != 0? Messages.getMessage("PartyScreen.75") :  Messages.getMessage("PartyScreen.76")) +
                    "\n\n" + itemList + Messages.getMessage("PartyScreen.78")));

            for (Abilita a : c.getAbilita())
            {
                if (a.getValore() < 1.0f)
                {
                    String skillName =  AdventuroGame.abilityNames.get(a.getTipo());
                    // The ids count up from 1 in the same order as the counting loops above, so
                    // the dialog can map each id back to an ability and a step size.
                    dialog.button("+1 " + AdventuroUtils.truncate(skillName, 2), binaryID++);
                    buttonSet = true;
                }
            }

            if (init > 1)
            {
                // one row per kind of button, so the dialog fits a portrait screen
                dialog.getButtonTable().row();
                for (Abilita a : c.getAbilita())
                {
                    if (a.getValore() < 1.0f)
                    {
                        // capped at 5
                        int part1 = (int)AdventuroUtils.preciseMultiply(100.0f, AdventuroUtils.preciseSubtract(1.0f, a.getValore()));
                        String skillName = AdventuroGame.abilityNames.get(a.getTipo());
                        dialog.button("+" + Math.min(part1, Math.min(5, init)) + " " + AdventuroUtils.truncate(skillName, 2), binaryID++);
                        buttonSet = true;
                    }
                }
            }

            dialog.getButtonTable().row();
            dialog.button( Messages.getMessage("PartyScreen.82"), xitID);

            // The dialog is shown only when at least one ability is below 1.0; otherwise it is
            // built and dropped.
            if (buttonSet)
                dialog.show(mainStage);
        }
    }

    /**
     * Creates the creature's set on first use; adding a style that is already there changes
     * nothing.
     */
    private void markMoveUsed(Creatura c, MossaStileType ms)
    {
        Set<MossaStileType> stileSet = moveUsed.get(c);

        if (stileSet == null)
        {
            stileSet = new HashSet<MossaStileType>();
            moveUsed.put(c, stileSet);
        }

        stileSet.add(ms);
    }

    /**
     * Updates the three upgrade buttons of each creature and removes the ones that have nothing to
     * spend. With add false, buttons that still apply are only relabelled and are not put back on
     * the stage.
     */
    private void refreshLevelButtons(boolean add)
    {
        int counter = 0;

        for (Button[] butList: levels)
        {
            // levels was built in party order by rebuild, so index counter is the same creature;
            // changing the party without rebuild would pair the wrong buttons.
            Creatura c = game.getParty().get()[counter++];

            if (game.getAttack(c) > 0)
            {
                TextButton attBut = ((TextButton)butList[0]);
                attBut.setText("" + game.getAttack(c));

                if (add)
                    mainStage.addActor(butList[0]);
            }
            else
                butList[0].remove();

            // The skill button needs initiative and at least one ability below 1.0, because
            // showAbilityPicker offers nothing otherwise; the loop stops at the first such
            // ability.
            boolean scanIfExitable = false;

            aniterum:
                for (Abilita a: c.getAbilita())
                {
                    if (a.getValore() < 1.0f)
                    {
                        scanIfExitable = true;
                        break aniterum;
                    }
                }

            if ((game.getInitiative(c) > 0)
                    &&
                    scanIfExitable)
            {
                TextButton skillBut = ((TextButton)butList[1]);
                skillBut.setText("" + game.getInitiative(c));

                if (add)
                    mainStage.addActor(butList[1]);
            }
            else
                butList[1].remove();

            if (game.getHitPoints(c) > 0)
            {
                TextButton lifeBut = ((TextButton)butList[2]);
                lifeBut.setText("" + game.getHitPoints(c));

                if (add)
                    mainStage.addActor(butList[2]);
            }
            else
                butList[2].remove();
        }
    }

    /**
     * Returns min(1, n), where n is the line count of the name wrapped at half a slot;
     * layoutEquipButtons uses it to place the buttons.
     */
    private int lineCountOf(String s)
    {
        return Math.min(1, wrapText(s, SLOTSIZE / 2).size());
    }

    /**
     * Keeps the discard button hidden and untouchable while nothing is selected, so it cannot act
     * on an empty selection.
     */
    final void updateRemoveButton()
    {
        dropButton.setVisible(itemList.getSelected() != null);
        dropButton.setTouchable(itemList.getSelected() != null ? Touchable.enabled : Touchable.disabled);
    }

    //======================================
    //dialog handling
    //======================================

    @Override
    public void showDialog(String title, String text, ObjectSink charDwarf)
    {
        // Dialogs from the move check and other callers go to mainStage, not to the tutorial's
        // dialogStage.
        showMessageWithHandler(title, text, mainStage, charDwarf);
    }

    public void setOwner(BaseScreen owner)
    {
        this.owner = owner;
    }

    /**
     * Returns true only for an OK result, after relabelling the upgrade buttons in place; any
     * other result shows its localized name and returns false.
     */
    public boolean tryLevelUp(Creatura c, LevelupResult lvlResult)
    {
        boolean retVal = false;

        switch(lvlResult.getEsito())
        {
            case OK:
            {
                refreshLevelButtons(false);
                retVal = true;

                break;
            }

            default:
            {
                super.showMessage( Messages.getMessage("PartyScreen.83"),  AdventuroGame.levelupNames.get(lvlResult.getEsito()), mainStage);
                break;
            }
        }

        return retVal;
    }

    /**
     * Throws away every per-creature widget and builds them again from the current party. It adds
     * the hand buttons to mainStage whatever the page, so refreshActors must follow to match the
     * page.
     */
    public void rebuild()
    {
        // The old portraits are removed before entries is cleared, because the Image in slot 2 is
        // the only reference to them.
        for (Object[] o: entries)
        {
            ((Image)o[2]).remove();
        }

        entries.clear();

        for (Button[] buttons: actions)
        {
            for (Button b: buttons)
            {
                b.remove();
            }
        }

        for (Button[] buttons: levels)
        {
            for (Button b: buttons)
            {
                b.remove();
            }
        }

        for (Actor a: actors) a.remove();
        for (Actor a: infoActors) a.remove();

        actors.clear();
        infoActors.clear();

        actions.clear();
        levels.clear();

        // Must run before the loop, which positions moveLists.get(allin) for each creature.
        rebuildMovePanes();

        int allin = 0;
        for (Creatura c: game.getParty().get())
        {
            offerMoveChoice(c, false);

            // equipment buttons sit below the name line
            float x = MARGINX + STRIDEX * allin;
            // Same row as the weapon text in drawInventoryPage, so the hand buttons sit beside the
            // names.
            float y = BASEY - (fonts[2].getCapHeight() / 2 + ICONSIZE * 1.1f);

            Texture tex = super.loadTexture(c.getPortraitFileName());
            Image i = new Image(tex);
            // Portrait fills one slot at the top edge; CreaturaInfoListener gets the creature
            // directly.
            i.setBounds(x, Gdx.graphics.getHeight() - SLOTSIZE, SLOTSIZE, SLOTSIZE);

            i.addListener(new CreaturaInfoListener(this, c));

            entries.add(new Object[]{c, tex, i});
            entryStage.addActor(i);

            Button butA = new Button(new TextureRegionDrawable(new TextureRegion(btnTexture)),
                    new TextureRegionDrawable(new TextureRegion(btnTexture)));

            butA.addListener(new EquipArmorListener(this, c));

            Button butB = new Button(new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/swap weapon.png"))),
                    new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/swap weapon pushed.png"))),
                    new TextureRegionDrawable(new TextureRegion(super.loadTexture("img/swap weapon pushed.png"))));

            // The hand listeners get the armour and swap buttons with this row's coordinates, so
            // they can move them with layoutEquipButtons once the equipment changes.
            butB.addListener(new RightHandListener(this, c, butA, butB, x, y));
            Button butR = new Button(new TextureRegionDrawable(new TextureRegion(rTexture)),
                    new TextureRegionDrawable(new TextureRegion(rTexture)));

            butR.addListener(new OffHandListener(this, c, butA, butB, x, y));

            butR.setBounds(x, y, ICONSIZE, ICONSIZE);

            Button butL = new Button(new TextureRegionDrawable(new TextureRegion(lTexture)),
                    new TextureRegionDrawable(new TextureRegion(lTexture)));

            butL.addListener(new WeaponListener(this, c, butA, butB, x, y));

            butL.setBounds(x + SLOTSIZE - ICONSIZE , y, ICONSIZE, ICONSIZE);

            layoutEquipButtons(c, butA, butB, x,  y);

            actions.add(new Button[]{butR, butL, butA, butB});

            mainStage.addActor(butR);
            mainStage.addActor(butL);
            mainStage.addActor(butA);

            Actor cardDialog = new Actor();
            cardDialog.setUserObject(c);
            // Tap area of one slot wide and 1.2 slots tall, below the equipment row, carrying the
            // creature as user object.
            cardDialog.setBounds(x, y - SLOTSIZE * 1.2f, SLOTSIZE, SLOTSIZE *1.2f);
            cardDialog.addListener(new CountLabelsListener(this));
            infoActors.add(cardDialog);

            Actor selectActor = new Actor();
            selectActor.setUserObject(c);
            // Placed above the move list, which starts at 20% of the height and is 30% tall.
            selectActor.setBounds(x, Gdx.graphics.getHeight() * .4f + SLOTSIZE * 1.2f, SLOTSIZE, SLOTSIZE);
            selectActor.addListener(new AbilityInfoListener(this, c));
            actors.add(selectActor);

            TextButton attButton = new TextButton("^", skin);
            attButton.setStyle(mapButtonStyle);
            attButton.setBounds(x + SLOTSIZE * .8f, y - ICONSIZE * 1.0f, ICONSIZE, ICONSIZE);
            attButton.addListener(new UpgradeStatListener(this, c));

            TextButton skillButton = new TextButton("^", skin);
            skillButton.setBounds(x + SLOTSIZE * .8f, y - ICONSIZE * 4.5f, ICONSIZE, ICONSIZE);
            skillButton.addListener(new CreatureSelectListener(this, c));

            TextButton hitButton = new TextButton("^", skin);
            hitButton.setStyle(mapButtonStyle);
            hitButton.setBounds(x + SLOTSIZE * .8f, Gdx.graphics.getHeight() * .2f, ICONSIZE, ICONSIZE);
            hitButton.addListener(new UpgradeMossaListener(this, c));

            // The order attack, skill, hit points must match the indexes refreshLevelButtons uses.
            levels.add(new Button[]{attButton, skillButton, hitButton});

            moveLists.get(allin).setBounds(x, Gdx.graphics.getHeight() * .2f, Gdx.graphics.getWidth() * .225f, Gdx.graphics.getHeight() * .3f);
            allin++;
        }

        refreshEquipList();

        // The party selection button is shown only when there are creatures to pick from.
        if (game.getCreatures().size() > 0)
            mainStage.addActor(selectButton);
        else
            selectButton.remove();
    }

    /**
     * A usable selection reloads the list from the party's equipment; an unusable one shows a
     * message naming the item.
     */
    final void handleEquipSelection()
    {
        if (itemList.getSelected() != null)
        {
            if (game.isUsable(itemList.getSelected()))
            {
                refreshEquipList();
            }
            else
            {
                showMessage("",  Messages.getMessage("PartyScreen.35") + itemList.getSelected().getNome(), mainStage);
            }
        }
    }

    // switches the visible widgets between the inventory page and the stats page
    final void refreshActors()
    {
        // Everything page-specific is removed first, so adding it again for the current page never
        // leaves a widget from the other page behind.
        removeStatsButton.remove();

        for (Button[] buttons : actions)
        {
            for (Button b : buttons)
            {
                b.remove();
            }
        }

        itemRScroll.remove();
        itemLPane.remove();
        clearItemButton.remove();

        for (ScrollPane s : moveLists)
            s.remove();

        for (Button[] buttons: levels)
        {
            for (Button b: buttons)
                b.remove();
        }

        if (projecting)
        {
            mainStage.addActor(clearItemButton);

            // On the stats page the detail pane is off the stage, so the read button of a written
            // item is hidden.
            if (itemRPane.getItem() instanceof Scritto)
                itemRPane.hideButton();

            for (ScrollPane sc : moveLists)
                mainStage.addActor(sc);

            for (Actor a: infoActors)
                mainStage.addActor(a);

            for (Actor a: actors)
                mainStage.addActor(a);

            // Adds only the upgrade buttons that still have points to spend.
            refreshLevelButtons(true);

            dropButton.remove();
        }
        else
        {
            mainStage.addActor(removeStatsButton);

            for (Button[] buttons : actions)
            {
                for (Button butt : buttons)
                    mainStage.addActor(butt);
            }

            mainStage.addActor(itemRScroll);
            mainStage.addActor(itemLPane);

            if (itemRPane.getItem() instanceof Scritto )
                itemRPane.showButton();

            for (Actor a: infoActors)
                a.remove();

            for (Actor a : actors)
                a.remove();

            mainStage.addActor(dropButton);
        }
    }

    /**
     * Rebuilds the item list from the party's equipment; clearing it first leaves the list empty
     * when the party has nothing.
     */
    final void refreshEquipList()
    {
        itemList.setItems(new Oggetto[0]);

        if (game.getParty().getEquip().size() != 0 )
        {
            Oggetto[] equipItems = new Oggetto[game.getParty().getEquip().size()];
            int equip = 0;

            for (Oggetto item : game.getParty().getEquip())
            {
                equipItems[equip++] = item;
            }

            itemList.setItems(equipItems);
            // Called on both branches, since resetting the items can change the selection and so
            // the discard button's state.
            updateRemoveButton();
        }
        else
            updateRemoveButton();
    }

    /**
     * Builds one move list per party member, leaving out movement and wait moves. The temporary
     * list is cleared for each creature and copied into a new array, so earlier panes are not
     * changed by the reuse.
     */
    private void rebuildMovePanes()
    {
        for (ScrollPane pane : moveLists)
            pane.remove();

        moveLists.clear();
        List<Mossa> l = new ArrayList <Mossa>();

        for (Creatura c:game.getParty().get())
        {
            l.clear();
            for (String moveId : c.getMosseID())
            {
                Mossa m = game.getMoveById(moveId);

                if (!m.isMovimento() && !m.isAttesa())
                    l.add(m);
            }

            Mossa[] moves = new Mossa[l.size()];
            l.toArray(moves);

            com.badlogic.gdx.scenes.scene2d.ui.List<Mossa> movesList = new com.badlogic.gdx.scenes.scene2d.ui.List<Mossa>(skin);
            movesList.setItems(moves);
            // Sets the font on the style object the list returns.
            movesList.getStyle().font = fonts[3];
            movesList.addListener(new MoveInfoListener(this, movesList));
            moveLists.add(new ScrollPane(movesList));
        }
    }

    @Override
    public Stage getStage() {
        return mainStage;
    }

    /**
     * Releases the two button textures built with new Texture, the batch and all three stages;
     * super.dispose runs first.
     */
    @Override public void dispose()
    {
        super.dispose();
        mapButtonTexture.dispose();
        mapButtonPushedTexture.dispose();
        batch.dispose();
        mainStage.dispose();
        entryStage.dispose();
        dialogStage.dispose();
    }

    /**
     * @return the owner
     */
    public BaseScreen getOwner()
    {
        return owner;
    }

    @Override
    public void hide()
    {
        // Pairs with playMusic in show, so the track stops whenever another screen takes over.
        context.getUiRenderer().stopMusic();
    }

    @Override
    public void pause()
    {
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void resume()
    {
    }
}
