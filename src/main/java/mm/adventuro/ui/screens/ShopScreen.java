/*
 * Shop screen with a buy mode and a sell mode sharing one main stage. setShop loads a shop, fills
 * the buy list from its item ids and the sell list from the party's Arma, Armatura and Scudo
 * items, then calls toggleMode to put the widgets of the current mode on the stage. The click
 * listeners and confirm callbacks in this package read and write the package-private fields
 * (buyMode, hintText, shop, the two lists, mainStage) and call back into refreshSellList,
 * updateSellButton, toggleMode and showResult. Each frame, render draws the shop name, counters
 * and icons with its own batch, updates the info panel from the current selection, then draws the
 * main stage and the overlay stage. setShop must run before the first render, because render reads
 * shop and titleX.
 */
package mm.adventuro.ui.screens;

import static mm.adventuro.Messages.getMessage;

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
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;

import mm.adventuro.AdventuroGame;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Creatura;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scudo;
import mm.adventuro.enums.APIErrorResultType;
import mm.adventuro.ui.camera.ItemActor;
import mm.adventuro.ui.camera.ObjectSink;
import mm.adventuro.ui.dialogs.TutorialManager;
import mm.adventuro.ui.enums.ScreenType;
import mm.adventuro.ui.views.DialogHost;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;
import mm.adventuro.world.Shop;

/**
 * Implements DialogHost through getStage and showDialog, both of which are bound to mainStage.
 */
public class ShopScreen extends BaseScreen implements Screen, DialogHost{

    /**
     * Current mode. toggleMode, render, show and the tab listeners all read it, and it must be set
     * before toggleMode runs.
     */
    boolean buyMode = true;

    /**
     * Title for the sell confirmation dialog. toggleMode sets it from a message key for each mode,
     * so it is null until toggleMode first runs.
     */
    String hintText;

    /**
     * Sizes are fractions of the window size at construction and are never recomputed, since
     * resize is empty. Example: on a 1280x720 window iconSize is 128, rowHeight 54, columnWidth
     * 640, buttonWidth 128, buttonHeight 36, leftX 384 and topY 504.
     */
    private final float iconSize = Gdx.graphics.getWidth()*0.1f;
    private final float rowHeight = Gdx.graphics.getHeight()*0.075f;
    private final float columnWidth = Gdx.graphics.getWidth()*0.5f;
    private final float buttonWidth = Gdx.graphics.getWidth()*0.1f;
    private final float buttonHeight = Gdx.graphics.getHeight()*0.05f;
    private final float leftX = Gdx.graphics.getWidth()*0.3f;
    private final float topY = Gdx.graphics.getHeight()*0.7f;
    /**
     * X of the centred shop name; setShop computes it.
     */
    private float titleX;

    /**
     * Set by setShop and null until then. render and the buy listeners dereference it.
     */
    Shop shop;

    private SpriteBatch batch = new SpriteBatch();

    /**
     * Package-private because listeners open their dialogs on it; it is also the stage returned to
     * DialogHost callers.
     */
    Stage mainStage = new Stage();
    /**
     * Stage for the tutorial overlay; it is drawn after the main stage and receives input before
     * it.
     */
    private Stage overlayStage = new Stage();
    private InputMultiplexer inputMux = new InputMultiplexer();

    private TextButton buyTabButton;
    private TextButton sellTabButton;
    /**
     * The listeners and confirm callbacks read buyList and sellList through getSelected().
     */
    List<Oggetto> buyList;
    private ScrollPane buyScroll;
    List<Oggetto> sellList;
    private ScrollPane sellScroll;
    private TextButton buyButton;
    private TextButton sellButton;
    private TextButton exitButton;
    private Texture goldIcon;
    private Texture foodIcon;
    private Texture runeIcon;
    private Texture horseIcon;
    private Texture cartIcon;
    private Texture potionIcon;
    private TextButton rationButton;
    private TextButton runesButton;
    private TextButton potionsButton;
    private TextButton cartButton;
    private TextButton horseButton;
    private Texture partyIcon;
    private Texture partyIconPressed;
    private ItemActor infoPanel;
    private ScrollPane infoScroll;

    public ShopScreen(ScreenController context, BitmapFont[] fonts, GameApi api){

        super(context, fonts, api);

        // Order matters: the InputMultiplexer offers each event to processors in sequence until
        // one handles it. The overlay therefore gets events first, then the shop widgets, then the
        // controller, and the cast requires the controller to implement InputProcessor.
        inputMux.addProcessor(overlayStage);
        inputMux.addProcessor(mainStage);
        inputMux.addProcessor((InputProcessor) context);

        // uiState comes from the base class; the tutorial manager works on overlayStage.
        uiState = new TutorialManager(context, overlayStage, this);

        // Both tab buttons share the same bounds. toggleMode keeps only one of them on the stage:
        // the sell tab in buy mode and the buy tab in sell mode.
        buyTabButton = new TextButton(getMessage("ShopScreen.0"), skin);
        buyTabButton.setBounds(Gdx.graphics.getWidth()*0.25f, Gdx.graphics.getHeight()*0.8f, Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.05f);
        buyTabButton.addListener(new BackToBuyListener(this));

        sellTabButton = new TextButton(getMessage("ShopScreen.2"), skin);
        sellTabButton.setBounds(Gdx.graphics.getWidth()*0.25f, Gdx.graphics.getHeight()*0.8f, Gdx.graphics.getWidth()*0.5f, Gdx.graphics.getHeight()*0.05f);
        sellTabButton.addListener(new SellTabListener(this));

        // The two scroll panes have identical bounds, as do the buy and sell buttons, so
        // toggleMode swaps each pair in place.
        buyList = new List<Oggetto>(skin);
        buyScroll = new ScrollPane(buyList);
        buyScroll.setBounds(Gdx.graphics.getWidth()*0.4f, Gdx.graphics.getHeight()*0.1f, Gdx.graphics.getWidth()*0.55f, Gdx.graphics.getHeight()*0.5f);

        sellList = new List<Oggetto>(skin);
        sellScroll = new ScrollPane(sellList);
        sellScroll.setBounds(Gdx.graphics.getWidth()*0.4f, Gdx.graphics.getHeight()*0.1f, Gdx.graphics.getWidth()*0.55f, Gdx.graphics.getHeight()*0.5f);

        buyButton = new TextButton(getMessage("ShopScreen.4"), skin);
        buyButton.setBounds(Gdx.graphics.getWidth()*0.4f, Gdx.graphics.getHeight()*0.05f, Gdx.graphics.getWidth()*0.55f, Gdx.graphics.getHeight()*0.05f);
        buyButton.addListener(new BuyItemListener(this));

        sellButton = new TextButton(getMessage("ShopScreen.13"), skin);
        sellButton.setBounds(Gdx.graphics.getWidth()*0.4f, Gdx.graphics.getHeight()*0.05f, Gdx.graphics.getWidth()*0.55f, Gdx.graphics.getHeight()*0.05f);
        sellButton.addListener(new SellItemListener(this));

        exitButton = new TextButton(getMessage("ShopScreen.22"), skin);
        exitButton.setBounds(Gdx.graphics.getWidth()*0.05f, Gdx.graphics.getHeight()*0.05f, Gdx.graphics.getWidth()*0.25f, Gdx.graphics.getHeight()*0.075f);
        exitButton.addListener(new ExitListener(this));

        // Only the exit button, the party button and the info scroll are added here; toggleMode
        // adds the mode-specific widgets.
        mainStage.addActor(exitButton);

        goldIcon = super.loadTexture("img/oro icona.png");
        foodIcon = super.loadTexture("img/cibo_icona.png");
        runeIcon = super.loadTexture("img/runa icona.png");
        horseIcon = super.loadTexture("img/cavallo icona.png");
        cartIcon = super.loadTexture("img/carro icona.png");
        potionIcon = super.loadTexture("img/pozione icona.png");


        // Row 0 buttons sit leftX to the right of the icons render draws, and row 1 buttons sit
        // leftX*0.5 to the right. Example: on 1280x720 the ration button lands at (384, 504) and
        // the horse button at (192+832, 504-54) = (1024, 450).
        rationButton = new TextButton(getMessage("ShopScreen.30"), skin);
        rationButton.setBounds(0*columnWidth+leftX, topY-0*rowHeight, buttonWidth, buttonHeight);
        rationButton.addListener(new RationBuyListener(this));

        runesButton = new TextButton(getMessage("ShopScreen.41"), skin);
        runesButton.setBounds(leftX+1*columnWidth, topY-0*rowHeight, buttonWidth, buttonHeight);
        runesButton.addListener(new RuneBuyClickListener(this));

        potionsButton = new TextButton(getMessage("ShopScreen.55"), skin);
        potionsButton.setBounds(0*columnWidth*0.65f+leftX*0.5f, topY-1*rowHeight, buttonWidth, buttonHeight);
        potionsButton.addListener(new PotionBuyClickListener(this));

        cartButton = new TextButton(getMessage("ShopScreen.73"), skin);
        cartButton.setBounds(leftX*0.5f+1*columnWidth*0.65f, topY-1*rowHeight, buttonWidth, buttonHeight);
        cartButton.addListener(new CartBuyClickListener(this));

        horseButton = new TextButton(getMessage("ShopScreen.80"), skin);
        horseButton.setBounds(leftX*0.5f+2*columnWidth*0.65f, topY-1*rowHeight, buttonWidth, buttonHeight);
        horseButton.addListener(new HorseBuyListener(this));


        partyIcon = super.loadTexture("img/party icona.png");
        partyIconPressed = super.loadTexture("img/party icona pressed.png");
        Button partyButton = new Button(new TextureRegionDrawable(new TextureRegion(partyIcon)), new TextureRegionDrawable(new TextureRegion(partyIconPressed)));
        // The height uses the window width, so the party button is square.
        partyButton.setBounds(Gdx.graphics.getWidth() * 0.05f, Gdx.graphics.getHeight() * 0.8f, Gdx.graphics.getWidth() * 0.15f, Gdx.graphics.getWidth() * 0.15f);
        partyButton.addListener(new PartyListener(this));

        mainStage.addActor(partyButton);

        infoPanel = new ItemActor(this.fonts, this.game, glyphLayout, skin, this);
        infoPanel.setBounds(0, Gdx.graphics.getHeight()*0.6f, Gdx.graphics.getWidth()*0.35f, Gdx.graphics.getHeight()*0.5f);

        infoScroll = new ScrollPane(infoPanel, skin);
        infoScroll.setBounds(0, Gdx.graphics.getHeight()*0.25f, Gdx.graphics.getWidth()*0.35f, Gdx.graphics.getHeight()*0.35f);
        // The panel itself receives no touch input; only its scroll pane is added to the stage.
        infoPanel.setTouchable(Touchable.disabled);
        mainStage.addActor(infoScroll);

    }

    /**
     * render calls this every frame with the current selection, which is null when the list is
     * empty or nothing is selected.
     */
    private void showItemInfo(Oggetto item, String str){
        infoPanel.setItem(item, buyMode, str);
    }

    /**
     * On success a dialog appears only if str is non-null. On failure the dialog shows
     * errorContext, a newline, then the name AdventuroGame.apiErrorNames maps the status to.
     */
    void showResult(APIErrorResultType status, String str, String errorContext){
        if(status == APIErrorResultType.OK){
            if(str != null)
                showMessage(getMessage("ShopScreen.90"), str, mainStage);
        }else{
            showMessage(getMessage("ShopScreen.91"), errorContext + "\n" + AdventuroGame.apiErrorNames.get(status), mainStage);
        }
    }

    /**
     * Rebuilds sellList from the party's equipment, keeping only Arma, Armatura and Scudo
     * instances in their original order.
     */
    void refreshSellList(){
        sellList.clearItems();

        java.util.List<Oggetto> equip = game.getParty().getEquip();
        java.util.List<Oggetto> equippable = new ArrayList<>();
        for(Oggetto item : equip)
            if((item instanceof Armatura || item instanceof Arma || item instanceof Scudo))
                equippable.add(item);

        // When nothing matches, setItems is skipped and the list stays cleared. Example: equipment
        // of four items where only the second and fourth pass the filter yields a two-element
        // array in that order.
        if (equippable.size() > 0) {
            Oggetto[] equipArray = new Oggetto[equippable.size()];
            int i = 0;
            for (Oggetto item : equippable) {
                equipArray[i] = item;
                i++;
            }
            sellList.setItems(equipArray);
        }

    }

    /**
     * Uses the same filter as refreshSellList but stops at the first match, without building a
     * list.
     */
    private boolean hasEquippable() {
        for(Oggetto item : game.getParty().getEquip())
            if(item instanceof Armatura || item instanceof Arma || item instanceof Scudo)
                return true;
        return false;
    }

    /**
     * With nothing sellable, the sell tab is hidden and untouchable, so sell mode cannot be
     * entered with an empty sell list.
     */
    void updateSellButton(){
        boolean show = hasEquippable();
        sellTabButton.setVisible(show);
        sellTabButton.setTouchable(show ? Touchable.enabled : Touchable.disabled);
    }

    // Puts on the stage the widgets of the current mode (buy or sell) and removes the others
    void toggleMode(){
        if(buyMode){

            // remove() on an actor that is not on a stage does nothing. addActor on an actor
            // already on the stage moves it to the top instead of adding it twice, so repeated
            // calls are harmless.
            buyTabButton.remove();
            sellButton.remove();
            sellScroll.remove();

            mainStage.addActor(sellTabButton);
            mainStage.addActor(buyButton);
            mainStage.addActor(buyScroll);
            mainStage.addActor(rationButton);
            mainStage.addActor(potionsButton);
            mainStage.addActor(runesButton);
            mainStage.addActor(cartButton);
            mainStage.addActor(horseButton);

            // hintText becomes the title of the sell confirmation dialog.
            hintText = getMessage("ShopScreen.93");

        }else{

            sellTabButton.remove();
            buyButton.remove();
            buyScroll.remove();
            rationButton.remove();
            potionsButton.remove();
            runesButton.remove();
            cartButton.remove();
            horseButton.remove();

            mainStage.addActor(buyTabButton);
            mainStage.addActor(sellButton);
            mainStage.addActor(sellScroll);

            hintText = getMessage("ShopScreen.94");
        }
    }

    @Override
    public Stage getStage(){
        return mainStage;
    }

    @Override
    public void showDialog(String title, String message, ObjectSink onClose){
        // onClose is handed to the base class's handler-based message on the main stage.
        super.showMessageWithHandler(title, message, mainStage, onClose);
    }

    public void setShop(Shop shop) {

        // Every shop opens in buy mode, whatever mode the previous shop was left in.
        buyMode = true;

        this.shop = shop;
        // The width is halved with integer division before subtracting half the name width.
        // Example: width 1280 and a 300-pixel name give titleX = 640 - 150 = 490.
        titleX = (Gdx.graphics.getWidth()/2) - AdventuroUtils.measureTextWidth(this.shop.getNome(), glyphLayout, fonts[2])/2;

        // items has one slot per id and is filled in shop order with whatever getItemById returns
        // for each id.
        String[] itemIDs = this.shop.getItemsID();
        Oggetto[] items = new Oggetto[itemIDs.length];
        buyList.clearItems();

        int i=0;
        for(String id : itemIDs){
            items[i] = game.getItemById(id);
            i++;
        }
        buyList.setItems(items);

        // The sell list is rebuilt here too, so it matches the party's current equipment before
        // any mode switch.
        refreshSellList();

        // A null cost turns the matching button off: untouchable and dark grey, otherwise
        // touchable and white. The ration button is not checked and stays as built.
        horseButton.setTouchable(this.shop.getCostoCavallo() == null ? Touchable.disabled : Touchable.enabled);
        runesButton.setTouchable(this.shop.getCostoRune() == null ? Touchable.disabled : Touchable.enabled);
        cartButton.setTouchable(this.shop.getCostoCarro() == null ? Touchable.disabled : Touchable.enabled);
        potionsButton.setTouchable(this.shop.getCostoPozioni() == null ? Touchable.disabled : Touchable.enabled);

        horseButton.setColor(this.shop.getCostoCavallo() != null ? Color.WHITE : Color.DARK_GRAY);
        runesButton.setColor(this.shop.getCostoRune() != null ? Color.WHITE : Color.DARK_GRAY);
        cartButton.setColor(this.shop.getCostoCarro() != null ? Color.WHITE : Color.DARK_GRAY);
        potionsButton.setColor(this.shop.getCostoPozioni() != null ? Color.WHITE : Color.DARK_GRAY);

        // Since buyMode was just set to true, this lays out the buy widgets.
        toggleMode();

        // Shows the tutorial topic ORO on the overlay stage.
        uiState.showTopic(ScreenType.ORO);

    }

    @Override
    public void dispose(){
        // Frees this screen's own batch and both stages after the base class's dispose.
        super.dispose();
        batch.dispose();
        mainStage.dispose();
        overlayStage.dispose();
    }

    @Override
    public void hide(){
        // Stops the music that show starts.
        context.getUiRenderer().stopMusic();
    }

    @Override
    public void pause(){

    }

    @Override
    public void render(float delta){
        // The whole window is cleared to opaque black each frame before anything is drawn.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        batch.begin();

        // The shop name is drawn at 95% of the window height, at the x computed in setShop.
        fonts[2].draw(batch, shop.getNome(), titleX, Gdx.graphics.getHeight()*0.95f);

        if(buyMode){
            // row and col pick cells of the icon grid, with y = topY - row*rowHeight. Row 0 uses a
            // columnWidth step and row 1 a columnWidth*0.65 step. On 1280x720 the icons land at x
            // 0 and 640 (y 504), then x 0, 416 and 832 (y 450).
            int row = 0;
            int col = 0;
            // Counters are drawn iconSize to the right of their icon and half an icon above its
            // bottom edge, with provisions shown as current / capacity.
            fonts[0].draw(batch, game.getParty().getProvviste() + " / " + game.getProvisionsCapacity(), col*columnWidth+iconSize, topY-row*rowHeight+iconSize/2);
            batch.draw(foodIcon, col*columnWidth, topY-row*rowHeight, iconSize, iconSize);
            col++;
            fonts[0].draw(batch, ""+game.getParty().getRune(), col*columnWidth+iconSize, topY-row*rowHeight+iconSize/2);
            batch.draw(runeIcon, col*columnWidth, topY-row*rowHeight, iconSize, iconSize);
            row++;
            col = 0;
            batch.draw(potionIcon, col*columnWidth*0.65f, topY-row*rowHeight, iconSize, iconSize);
            col++;
            batch.draw(cartIcon, col*columnWidth*0.65f, topY-row*rowHeight, iconSize, iconSize);
            col++;
            batch.draw(horseIcon, col*columnWidth*0.65f, topY-row*rowHeight, iconSize, iconSize);
            col++;

            // Names of the party members that can use the selected weapon, armour or shield
            String requires = null;
            // requires stays null unless the selection is an Arma, Armatura or Scudo that at least
            // one party member can use; names are joined with ", ".
            for(Creatura creatura : game.getParty().get()){
                if(buyList.getSelected() instanceof Arma || buyList.getSelected() instanceof Armatura || buyList.getSelected() instanceof Scudo){
                    if(game.canUseItem(creatura, buyList.getSelected())){
                        if(requires == null){
                            requires = "";
                        }
                        requires += (requires.length() > 0 ? ", " : "") + creatura.getNome();
                    }
                }
            }

            // The prefix is added only when at least one name was collected, so the panel gets
            // null otherwise.
            if(requires != null){
                requires = getMessage("ShopScreen.101") + requires;
            }

            showItemInfo(buyList.getSelected(), requires);
        }else{
            // In sell mode the panel gets no usage text.
            showItemInfo(sellList.getSelected(), null);
        }

        batch.draw(goldIcon, Gdx.graphics.getWidth()*0.05f, Gdx.graphics.getHeight()*0.15f, iconSize, iconSize);
        // The gold amount's baseline is raised by the font's cap height so the text sits beside
        // the icon.
        fonts[1].draw(batch, "" + game.getParty().getOro(), Gdx.graphics.getWidth()*0.05f + iconSize * 1.1f, Gdx.graphics.getHeight()*0.15f+fonts[1].getCapHeight());

        batch.end();

        // The stages are drawn after batch.end, so the widgets cover the batch output, and the
        // overlay comes last so the tutorial lies on top.
        mainStage.act(delta);
        mainStage.draw();
        overlayStage.act(delta);
        overlayStage.draw();
    }

    @Override
    public void resize(int width, int height){

    }

    @Override
    public void resume(){

    }

    @Override
    public void show(){
        // Music starts on show and hide stops it.
        context.getUiRenderer().playMusic("audio/music/knacks.mp3");
        // Input must be routed to the multiplexer again each time the screen is shown, so the
        // overlay, main stage and controller all receive events.
        Gdx.input.setInputProcessor(inputMux);
        // In sell mode the sell list is rebuilt from the party's current equipment. In buy mode
        // only the sell tab's visibility is recomputed.
        if(!buyMode){
            refreshSellList();
        }else{
            updateSellButton();
        }
    }
}
