/*
 * Builds, once per instance, a table of tutorial pages keyed by ScreenType: a title and an ordered
 * list of ListItem rows, each row's text wrapped to the screen width and paired with an image path
 * or null. At run time showTopic is the only entry point; it opens a ListDialog on the given Stage
 * the first time a topic is requested while the tutorial setting is on. Which topics have been
 * shown is kept in a static set shared by every instance, so a new manager for another screen does
 * not show the same page again. The static getter and setter let callers read or replace that set.
 */
package mm.adventuro.ui.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mm.adventuro.Messages;
import mm.adventuro.ui.enums.ScreenType;
import mm.adventuro.ui.screens.BaseScreen;
import mm.adventuro.ui.views.ScreenController;
import mm.adventuro.utils.AdventuroUtils;

/**
 * Depends on the HUD screen for the skin, glyph layout and fonts, and on the controller for the
 * tutorial setting.
 */
public class TutorialManager {

    /**
     * Static, so it outlives any one manager and is shared by all of them; a topic added here by
     * one manager is skipped by every other, and as a HashSet it holds each ScreenType at most
     * once.
     */
    private static Set<ScreenType> shownTopics = new HashSet<ScreenType>();

    /**
     * Filled only by the constructor with 34 topics, each mapped to its own list; a ScreenType
     * with no entry gets null from get.
     */
    private Map<ScreenType, List<ListItem>> tutorialSteps = new HashMap<>();

    /**
     * Uses the same keys as tutorialSteps; titles come straight from Messages and, unlike row
     * text, are not wrapped by localize.
     */
    private Map<ScreenType, String> titles = new HashMap<>();

    private Stage stage;

    /**
     * Must already provide its glyph layout and fonts when the constructor runs, because localize
     * measures every row with them.
     */
    private BaseScreen hud;

    /**
     * Only its config is read, on every showTopic call, so switching the tutorial setting takes
     * effect without rebuilding this manager.
     */
    private ScreenController gameState;

    /**
     * Builds every topic eagerly, so construction costs one Messages lookup and one wrap for each
     * of the 93 rows; the wrap width is fixed by the screen width at this moment and does not
     * follow later resizes.
     */
    public TutorialManager(ScreenController gameState, Stage stage, BaseScreen hud) {
        this.stage = stage;
        this.hud = hud;
        this.gameState = gameState;
        // A new ArrayList is created before each topic; reusing one list would make several map
        // entries share and accumulate the same rows.
        List<ListItem> tutorialItems = new ArrayList<>();
        titles.put(ScreenType.MOVIMENTO_MAPPA, Messages.getMessage("Tutorial.0"));
        // Rows reach ListDialog in the order they are added; in 29 of the 34 topics the first row
        // has a null image.
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.1")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.RNE")), "img/runa icona.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.2")), "img/hero_banner.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.4")), "img/cibo_icona.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.6")), null));

        // The map holds this list object itself, which is why the next topic needs a new list
        // rather than a cleared one.
        tutorialSteps.put(ScreenType.MOVIMENTO_MAPPA, tutorialItems);
        // PERICOLI MAPPA
        tutorialItems = new ArrayList<>();
        // Single text-only row.
        titles.put(ScreenType.PERICOLI_MAPPA, Messages.getMessage("Tutorial.7"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.8")), null));
        tutorialSteps.put(ScreenType.PERICOLI_MAPPA, tutorialItems);

        // QUEST MAPPA
        tutorialItems = new ArrayList<>();
        // Both rows carry an image, so this topic has no text-only row.
        titles.put(ScreenType.QUEST_MAPPA, Messages.getMessage("Tutorial.9"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.10")), "img/quest icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.12")), "img/quest time icon.png"));
        tutorialSteps.put(ScreenType.QUEST_MAPPA, tutorialItems);

        // COMPASS_QUEST
        tutorialItems = new ArrayList<>();
        // One row, with an image.
        titles.put(ScreenType.COMPASS_QUEST, Messages.getMessage("Tutorial.14"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.15")), "img/compass.png"));
        tutorialSteps.put(ScreenType.COMPASS_QUEST, tutorialItems);

        // ATTENDERE
        tutorialItems = new ArrayList<>();
        // Three rows: one text-only row followed by two with images.
        titles.put(ScreenType.ATTENDERE, Messages.getMessage("Tutorial.17"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.18")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.19")), "img/sole.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.21")), "img/luna.png"));

        tutorialSteps.put(ScreenType.ATTENDERE, tutorialItems);

        // FAME
        tutorialItems = new ArrayList<>();
        // The food icon path here is also used by the fourth row of MOVIMENTO_MAPPA.
        titles.put(ScreenType.FAME, Messages.getMessage("Tutorial.23"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.24")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.25")), "img/cibo_icona.png"));

        tutorialSteps.put(ScreenType.FAME, tutorialItems);
        // CHECK_DIALOG

        tutorialItems = new ArrayList<>();
        // Single text-only row.
        titles.put(ScreenType.CHECK_DIALOG, Messages.getMessage("Tutorial.27"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.28")), null));
        tutorialSteps.put(ScreenType.CHECK_DIALOG, tutorialItems);

        // MOSSA
        tutorialItems = new ArrayList<>();
        // Four rows whose first and last are text-only; the star icon path recurs in USO_MOSSA and
        // the time icon path in COMBAT_MAP.
        titles.put(ScreenType.MOSSA, Messages.getMessage("Tutorial.29"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.30")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.31")), "img/tempo_icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.33")), "img/star_icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.35")), null));
        tutorialSteps.put(ScreenType.MOSSA, tutorialItems);

        // USO_MOSSA
        tutorialItems = new ArrayList<>();
        // Four rows: one text-only row followed by three with images.
        titles.put(ScreenType.USO_MOSSA, Messages.getMessage("Tutorial.36"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.37")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.38")), "img/endurance_icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.40")), "img/concentration_icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.42")), "img/star_icon.png"));
        tutorialSteps.put(ScreenType.USO_MOSSA, tutorialItems);

        // STATO
        tutorialItems = new ArrayList<>();
        // Seven rows, second only to STILI: one text-only row, then six status images whose paths
        // are reused by the SBILANCIAMENTO, ARMI and MOSSA_* topics below.
        titles.put(ScreenType.STATO, Messages.getMessage("Tutorial.44"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.45")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.46")), "img/stato_attacco.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.48")), "img/stato_attesa.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.50")), "img/stato_difesa.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.52")), "img/stato_movimento.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.54")), "img/stato_recupero.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.56")), "img/stato_sbilanciato.png"));
        tutorialSteps.put(ScreenType.STATO, tutorialItems);

        // AOE
        tutorialItems = new ArrayList<>();
        // Two rows, text-only first, then one with an image.
        titles.put(ScreenType.AOE, Messages.getMessage("Tutorial.58"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.59")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.60")), "img/aoe icon.png"));
        tutorialSteps.put(ScreenType.AOE, tutorialItems);

        // RITIRATA
        tutorialItems = new ArrayList<>();
        // Two rows, text-only first, then one with an image.
        titles.put(ScreenType.RITIRATA, Messages.getMessage("Tutorial.62"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.63")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.64")), "img/ritirata_icon.png"));
        tutorialSteps.put(ScreenType.RITIRATA, tutorialItems);

        // PARTY_SCREEN
        tutorialItems = new ArrayList<>();
        // Four rows; the scroll icon path is also used by LEVELUP.
        titles.put(ScreenType.PARTY_SCREEN, Messages.getMessage("Tutorial.66"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.67")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.68")), "img/scroll icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.70")), "img/backpack icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.72")), "img/book icona.png"));
        tutorialSteps.put(ScreenType.PARTY_SCREEN, tutorialItems);

        // INVENTARIO
        tutorialItems = new ArrayList<>();
        // Six rows: one text-only row followed by five with images.
        titles.put(ScreenType.INVENTARIO, Messages.getMessage("Tutorial.74"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.75")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.76")), "img/mano sn.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.78")), "img/mano dx.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.80")), "img/busto.png"));
        // Row position comes from the add order, not from the message key, which need not follow
        // the numeric sequence of its neighbours.
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.1B")), "img/swap weapon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.82")), "img/pozione icona.png"));

        tutorialSteps.put(ScreenType.INVENTARIO, tutorialItems);

        // SCHEDA
        tutorialItems = new ArrayList<>();
        // Single text-only row.
        titles.put(ScreenType.SCHEDA, Messages.getMessage("Tutorial.84"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.85")), null));
        tutorialSteps.put(ScreenType.SCHEDA, tutorialItems);

        // ESPLORAZIONE
        tutorialItems = new ArrayList<>();
        // Five rows: one text-only row followed by four with images.
        titles.put(ScreenType.ESPLORAZIONE, Messages.getMessage("Tutorial.86"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.87")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.88")), "img/hex_dungeon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.90")), "img/hex_rovine.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.92")), "img/hex_city.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.94")), "img/hex hamlet.png"));

        tutorialSteps.put(ScreenType.ESPLORAZIONE, tutorialItems);

        // MOSSA_MOVIMENTO
        tutorialItems = new ArrayList<>();
        // This and the next four MOSSA_* topics each open with a text-only row followed by one or
        // two status image paths taken from the STATO topic.
        titles.put(ScreenType.MOSSA_MOVIMENTO, Messages.getMessage("Tutorial.96"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.97")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.98")), "img/stato_movimento.png"));

        tutorialSteps.put(ScreenType.MOSSA_MOVIMENTO, tutorialItems);

        // MOSSA_DIFESA
        tutorialItems = new ArrayList<>();
        // Two status images here, the defence and recovery ones, where the other MOSSA_* topics
        // have one.
        titles.put(ScreenType.MOSSA_DIFESA, Messages.getMessage("Tutorial.100"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.101")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.102")), "img/stato_difesa.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.104")), "img/stato_recupero.png"));

        tutorialSteps.put(ScreenType.MOSSA_DIFESA, tutorialItems);

        // MOSSA_ATTESA
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.MOSSA_ATTESA, Messages.getMessage("Tutorial.106"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.107")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.108")), "img/stato_attesa.png"));

        tutorialSteps.put(ScreenType.MOSSA_ATTESA, tutorialItems);

        // MOSSA_ATTACCO
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.MOSSA_ATTACCO, Messages.getMessage("Tutorial.110"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.111")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.112")), "img/stato_attacco.png"));

        tutorialSteps.put(ScreenType.MOSSA_ATTACCO, tutorialItems);

        // MOSSA_INCANTO
        tutorialItems = new ArrayList<>();
        // Uses the same attack-status image as MOSSA_ATTACCO; the two topics differ only in their
        // text.
        titles.put(ScreenType.MOSSA_INCANTO, Messages.getMessage("Tutorial.114"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.115")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.116")), "img/stato_attacco.png"));

        tutorialSteps.put(ScreenType.MOSSA_INCANTO, tutorialItems);

        // COMBAT MAP
        tutorialItems = new ArrayList<>();
        // Five rows; the time icon is shared with MOSSA and the next-round command icon with
        // PROSSIMO_ROUND.
        titles.put(ScreenType.COMBAT_MAP, Messages.getMessage("Tutorial.118"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.119")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.120")), "img/tempo_icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.122")), "img/cmd attendi.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.124")), "img/cmd next.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.126")), "img/cmd_party.png"));
        tutorialSteps.put(ScreenType.COMBAT_MAP, tutorialItems);

        // COMBAT_VISIBILITA
        tutorialItems = new ArrayList<>();
        // Two rows, text-only first, then one with an image.
        titles.put(ScreenType.COMBAT_VISIBILITA, Messages.getMessage("Tutorial.128"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.129")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.130")), "img/occhio.png"));
        tutorialSteps.put(ScreenType.COMBAT_VISIBILITA, tutorialItems);

        // DIALOGO
        tutorialItems = new ArrayList<>();
        // The only topic with more than one row where no row has an image.
        titles.put(ScreenType.DIALOGO, Messages.getMessage("Tutorial.132"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.133")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.134")), null));
        tutorialSteps.put(ScreenType.DIALOGO, tutorialItems);

        // LEVELUP
        tutorialItems = new ArrayList<>();
        // The reverse of the usual layout: the first row has an image and the last is text-only.
        titles.put(ScreenType.LEVELUP, Messages.getMessage("Tutorial.135"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.136")), "img/plus_icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.138")), "img/scroll icon.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.140")), null));
        tutorialSteps.put(ScreenType.LEVELUP, tutorialItems);

        // MELEE_ATTACK
        tutorialItems = new ArrayList<>();
        // Single text-only row.
        titles.put(ScreenType.MELEE_ATTACK, Messages.getMessage("Tutorial.141"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.142")), null));
        tutorialSteps.put(ScreenType.MELEE_ATTACK, tutorialItems);

        // SBILANCIAMENTO
        tutorialItems = new ArrayList<>();
        // SBILANCIAMENTO and ARMI put the same image path on their second row.
        titles.put(ScreenType.SBILANCIAMENTO, Messages.getMessage("Tutorial.11"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.3")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.5")), "img/stato_sbilanciato.png"));
        tutorialSteps.put(ScreenType.SBILANCIAMENTO, tutorialItems);

        // ARMI
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.ARMI, Messages.getMessage("Tutorial.13"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.16")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.20")), "img/stato_sbilanciato.png"));
        tutorialSteps.put(ScreenType.ARMI, tutorialItems);

        // STILI
        tutorialItems = new ArrayList<>();
        // Ten rows, the longest list: one text-only row followed by nine with images.
        titles.put(ScreenType.STILI, Messages.getMessage("Tutorial.22"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.26")), null));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SM1H")), "img/icona_1_arma.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.S2A")), "img/icona_2_armi.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SAD")), "img/icona_ranged.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SSC")), "img/icona_scudo.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SAQ")), "img/acqua.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SAR")), "img/aria.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SFU")), "img/fuoco.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.STE")), "img/terra.png"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.SSA")), "img/blood icon.png"));
        tutorialSteps.put(ScreenType.STILI, tutorialItems);

        // Like COMPASS_QUEST and PROSSIMO_ROUND, a single row that carries an image.
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.ORO, Messages.getMessage("Tutorial.ORO"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.OR1")), "img/oro icona.png"));
        tutorialSteps.put(ScreenType.ORO, tutorialItems);

        // Single text-only row.
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.UPGRADE_MOSSA, Messages.getMessage("Tutorial.UPG_MOSSA"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.UPG_MOSSA1")), null));
        tutorialSteps.put(ScreenType.UPGRADE_MOSSA, tutorialItems);

        // MINIATURE and AZIONI_MAPPA use the same title key, so both dialogs show the same heading
        // over different rows.
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.MINIATURE, Messages.getMessage("Tutorial.MAPC"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.FACT")), null));
        tutorialSteps.put(ScreenType.MINIATURE, tutorialItems);

        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.AZIONI_MAPPA, Messages.getMessage("Tutorial.MAPC"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.ZMAP")), null));
        tutorialSteps.put(ScreenType.AZIONI_MAPPA, tutorialItems);

        // The topic that the next-round button handler requests.
        tutorialItems = new ArrayList<>();
        titles.put(ScreenType.PROSSIMO_ROUND, Messages.getMessage("Tutorial.PRDT"));
        tutorialItems.add(new ListItem(localize(Messages.getMessage("Tutorial.PRD")), "img/cmd next.png"));
        tutorialSteps.put(ScreenType.PROSSIMO_ROUND, tutorialItems);

    }

    /**
     * Wraps the already translated text with AdventuroUtils.wrapText using '\n' as separator, a
     * limit of 80% of the current screen width, and the HUD's glyph layout with its font at index
     * 1; for a 1280-pixel-wide screen the limit is 1024 pixels.
     */
    private String localize(String x) {
        return AdventuroUtils.wrapText(x, Gdx.graphics.getWidth() * 0.8f, '\n', hud.getGlyphLayout(), hud.getFonts()[1]);
    }

    /**
     * @return the shownTopics
     */
    public static Set<ScreenType> getShownTopics() {
        // Returns the live static set, not a copy, so adding to it or removing from it changes
        // what showTopic will skip.
        return shownTopics;
    }

    /**
     * @param shownTopics the shownTopics to set
     */
    public static void setShownTopics(Set<ScreenType> shownTopics) {
        // Replaces the set for every instance at once; it must be non-null and support add,
        // because showTopic calls contains and add on it.
        TutorialManager.shownTopics = shownTopics;
    }

    /**
     * Opens a topic at most once while the same set is in use. For example, the first FAME request
     * with the tutorial on records FAME and shows its dialog, and every later request does
     * nothing. With the tutorial off nothing is recorded, so the topic still appears on the first
     * request after the setting is turned on.
     */
    public void showTopic(ScreenType st) {
        if (!shownTopics.contains(st) && gameState.getConfig().isTutorial()) {
            // Recorded when the dialog opens, not when it is closed.
            shownTopics.add(st);
            // The same list object from the constructor is passed every time, for example after
            // the set is replaced and the topic shows again.
            List<ListItem> list = tutorialSteps.get(st);
            ListDialog dialog = new ListDialog(titles.get(st), hud.getSkin(), list);
            // show adds the dialog to the stage and returns at once; this method does not wait for
            // the dialog to close.
            dialog.show(stage);
        }
    }
}
