/*
 * Renders a horizontal row of move buttons for one creature, and paints each move's name, resource
 * cost, time and cooldown, main effect value and condition icons over and above its button. The
 * constructor loads every icon through the screen, builds one button per move from the paired
 * textures, and attaches a listener that reports the button's index. Each draw pass first lets the
 * group paint the buttons, then recomputes the labels from the creature's current stats and the
 * API, so the numbers follow changes without rebuilding the bar. setSelectedCreatura decides
 * whether the star and area markers are considered at all.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.ClasseType;
import mm.adventuro.enums.MossaEffettoType;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.ValoreType;
import mm.adventuro.mosse.Mossa;
import mm.adventuro.ui.views.GameContext;
import mm.adventuro.utils.AdventuroUtils;

public class MoveBar extends Group {

    /**
     * Package-visible so MoveClickListener can look up the clicked move by index; its order
     * matches the buttons list, which is built in the same loop order.
     */
    List<Mossa> moves;
    /**
     * Null until setSelectedCreatura is called; while null, the star and area markers are skipped.
     */
    private Creatura selectedCreatura;
    private List<Button> buttons = new ArrayList<>();
    /**
     * Holds the x offset of each wrapped name line for a button; it is computed on that button's
     * first draw and reused afterwards.
     */
    private Map<Button, List<Float>> labelPositions = new HashMap<>();
    private BitmapFont font;
    private GlyphLayout layout;
    /**
     * The creature whose level, stats and class feed the cost, time and damage numbers.
     */
    private Creatura creatura;
    /**
     * Package-visible so MoveClickListener can reach the sound player and the move handler.
     */
    GameContext screen;
    private Texture spellIcon;
    private Texture bloodIcon;
    private Texture enduranceIcon;
    private Texture concentrationIcon;
    private Texture tempoIcon;
    private Texture starIcon;
    private Texture attackIcon;
    private Texture drainIcon;
    private Texture recoveryIcon;
    private Texture defenseIcon;
    private Texture movementIcon;
    private Texture waitIcon;
    private Texture unbalancedIcon;
    private Texture aoeIcon;
    private Texture poisonIcon;

    /**
     * textures needs at least moves.size() rows, each with the up texture at index 0 and the down
     * texture at index 1. Buttons are placed in the group's local coordinates, starting at 0,0.
     */
    public MoveBar(GameContext screen, BitmapFont font, GlyphLayout layout, Creatura creatura, List<Mossa> moves, Texture[][] textures, float x, float y, float buttonWidth, float buttonHeight, int spriteWidth, int spriteHeight) {
        super();

        this.moves = moves;
        this.screen = screen;
        this.font = font;
        this.layout = layout;
        this.creatura = creatura;

        spellIcon = screen.loadTexture("img/spell_icon.png");
        bloodIcon = screen.loadTexture("img/blood icon.png");
        enduranceIcon = screen.loadTexture("img/endurance_icon.png");
        concentrationIcon = screen.loadTexture("img/concentration_icon.png");
        tempoIcon = screen.loadTexture("img/tempo_icon.png");
        starIcon = screen.loadTexture("img/star_icon.png");
        attackIcon = screen.loadTexture("img/stato_attacco.png");
        drainIcon = screen.loadTexture("img/drain.png");
        recoveryIcon = screen.loadTexture("img/stato_recupero.png");
        defenseIcon = screen.loadTexture("img/stato_difesa.png");
        movementIcon = screen.loadTexture("img/stato_movimento.png");
        waitIcon = screen.loadTexture("img/stato_attesa.png");
        unbalancedIcon = screen.loadTexture("img/stato_sbilanciato.png");
        aoeIcon = screen.loadTexture("img/aoe icon.png");
        poisonIcon = screen.loadTexture("img/poison.png");



        // The gap is a tenth of a button width, so button i starts at i times 1.1 widths: with a
        // width of 80, the third button starts at 176.
        float buttonSpace = buttonWidth * 0.1f;

        setPosition(x, y);

        for (int i = 0; i < moves.size(); i++) {

            // Each drawable takes the spriteWidth by spriteHeight region from the top-left corner
            // of its texture.
            Button button = new Button(new TextureRegionDrawable(new TextureRegion(textures[i][0], spriteWidth, spriteHeight)), new TextureRegionDrawable(new TextureRegion(textures[i][1], spriteWidth, spriteHeight)));
            button.setBounds(i * (buttonWidth + buttonSpace), 0, buttonWidth, buttonHeight);
            // The listener keeps the loop index, so buttons and moves must stay in the same order.
            button.addListener(new MoveClickListener(this, i));
            buttons.add(button);
            addActor(button);
        }

    }

    /**
     * Returns the number or message shown next to the main effect icon, or null when none of the
     * move's effects has a case here. The first effect that matches a case decides the text.
     */
    private String effectText(Mossa move) {
        String effectText = null;
        GameApi api = screen.getApi();

        // Only MISCHIA_MISCHIA moves add the creature's getDefense value to the level-based
        // number; other styles use the level alone.
        int creaturaDamage = 0;
        if (move.getStile() == MossaStileType.MISCHIA_MISCHIA)
            creaturaDamage = api.getDefense(creatura);

        for (int i = 0; i < move.getEffetti().length; i++) {
            MossaEffettoType effetto = move.getEffetti()[i];
            switch (effetto) {
                case DANNO_ARMA:
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage);
                    break;
                case DANNO_AREA:
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage);
                    break;
                case DANNO_ARMA_X2:
                    // The doubled variants multiply the sum: level 3 with a bonus of 2 shows 10.
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage) * 2;
                    break;
                case DANNO_ARMA_x2_AREA:
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage) * 2;
                    break;
                case DANNO_ARMA_VELENO:
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage);
                    break;
                case DANNO_ARMA_VELENO_X2:
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage) * 2;
                    break;
                case DANNO_ARMA_VELENO_AREA:
                    effectText = "" + (api.getLevel(creatura) + creaturaDamage);
                    break;
                case RECUPERO_SALUTE:
                    // Non-damage effects show the value at the same index in getEffettiValore, so
                    // the two arrays are read in step.
                    effectText = "" + move.getEffettiValore()[i];
                    break;
                case RECUPERO_SALUTE_PARTY:
                    effectText = "" + move.getEffettiValore()[i];
                    break;
                case DIFESA:
                    effectText = "" + move.getEffettiValore()[i];
                    break;
                case DIFESA_TOTALE:
                    effectText = Messages.getMessage("MosseBarra.23");
                    break;
                case ATTESA:
                    effectText = "" + move.getEffettiValore()[i];
                    break;
            }
            // Stops at the first effect that produced text, so later effects of the same move are
            // not shown.
            if (effectText != null)
                break;
        }

        // SBILANCIA effects are used only when the first pass matched nothing, which gives them
        // lower priority wherever they sit in the array.
        if (effectText == null) {
            for (int i = 0; i < move.getEffetti().length; i++) {
                MossaEffettoType effetto = move.getEffetti()[i];
                switch (effetto) {
                    case SBILANCIA:
                        effectText = "" + move.getEffettiValore()[i];
                        break;
                    case SBILANCIA_AREA:
                        effectText = "" + move.getEffettiValore()[i];
                        break;
                }
                if (effectText != null)
                    return effectText;
            }
        }

        return effectText;
    }

    /**
     * Maps each conditional effect to an icon. Returns null unless both the condition state and
     * the conditional effects are set; effects without a case add nothing.
     */
    private Set<Texture> conditionIcons(Mossa move) {
        if (move.getCondizioneStato() != null && move.getEffettiCondizione() != null) {
            // The set collapses effects that share an icon, so DANNO_ARMA plus DANNO_AREA draws
            // one blood icon. HashSet iteration order is unspecified, so the drawn order can
            // differ from the effect order.
            Set<Texture> condIcons = new HashSet<>();

            for (int i = 0; i < move.getEffettiCondizione().length; i++) {
                MossaEffettoType effetto = move.getEffettiCondizione()[i];
                switch (effetto) {
                    case DANNO_ARMA:
                        condIcons.add(bloodIcon);
                        break;
                    case DANNO_CONCENTRAZIONE:
                        condIcons.add(drainIcon);
                        break;
                    case RECUPERO_SALUTE:
                        condIcons.add(recoveryIcon);
                        break;
                    case DIFESA:
                        condIcons.add(defenseIcon);
                        break;
                    case DIFESA_TOTALE:
                        condIcons.add(defenseIcon);
                        break;
                    case SBILANCIA:
                        condIcons.add(unbalancedIcon);
                        break;
                    case INTERROMPE_MOVIMENTO:
                        condIcons.add(recoveryIcon);
                        break;
                    case SBILANCIA_DANNO_CAUSATO:
                        condIcons.add(unbalancedIcon);
                        break;
                    case SBILANCIA_AREA:
                        condIcons.add(unbalancedIcon);
                        break;
                    case DANNO_AREA:
                        condIcons.add(bloodIcon);
                        break;
                    case RECUPERO_SALUTE_PARTY:
                        condIcons.add(recoveryIcon);
                        break;
                    case DANNO_ARMA_X2:
                        condIcons.add(bloodIcon);
                        break;
                    case DANNO_ARMA_x2_AREA:
                        condIcons.add(bloodIcon);
                        break;
                    case DANNO_ARMA_VELENO:
                        condIcons.add(poisonIcon);
                        break;
                    case DANNO_ARMA_VELENO_X2:
                        condIcons.add(poisonIcon);
                        break;
                    case DANNO_CONCENTRAZIONE_O_STAMINA:
                        condIcons.add(drainIcon);
                        break;
                    case INTERROMPE_DIFESA:
                        condIcons.add(recoveryIcon);
                        break;
                }
            }

            return condIcons;
        }
        return null;
    }


    public List<Mossa> getMoves() {
        return moves;
    }

    /**
     * Affects rendering only; passing null hides the star and area markers.
     */
    public void setSelectedCreatura(Creatura creatura) {
        this.selectedCreatura = creatura;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Buttons are drawn first so the text and icons below are painted over them.
        super.draw(batch, parentAlpha);

        for (int i = 0; i < moves.size(); i++) {
            Mossa move = moves.get(i);
            Button button = buttons.get(i);

            List<Float> xPositions = labelPositions.get(button);

            // The name is rewrapped to the button width on every frame; only the x positions are
            // cached.
            List<String> wrappedLines = AdventuroUtils.wrapLines(move.getNome(), button.getWidth(), layout, font);

            if (xPositions == null) {
                xPositions = new ArrayList<>();

                for (String line : wrappedLines) {
                    float lineX = getX() + button.getX() + button.getWidth() / 2 - AdventuroUtils.measureTextWidth(line, layout, font) / 2;
                    xPositions.add(lineX);
                }

                labelPositions.put(button, xPositions);
            }

            for (int j = 0; j < wrappedLines.size(); j++) {
                // Each further line steps down by the font's cap height from the button's bottom
                // edge.
                font.draw(batch, wrappedLines.get(j), xPositions.get(j), getY() + button.getY() - font.getCapHeight() * j);
            }


            // Draw costs

            Texture consumoIcon = null;
            String disponibilita = null;
            // Index 1 of the stat array is divided by the cost; when the ratio is below 1,
            // percentString formats it and the result is drawn in red further down.
            if (move.getConsumoTipo() == ValoreType.CONCENTRAZIONE) {
                consumoIcon = concentrationIcon;
                if (creatura.getStats().getConcentrazione()[1] / move.getConsumo() < 1.0)
                    disponibilita = AdventuroUtils.percentString((float) Math.min(1.0, creatura.getStats().getConcentrazione()[1] / move.getConsumo()));
            } else if (move.getConsumoTipo() == ValoreType.STAMINA) {
                consumoIcon = enduranceIcon;
                if (creatura.getStats().getStamina()[1] / move.getConsumo() < 1.0)
                    disponibilita = AdventuroUtils.percentString((float) Math.min(1.0, creatura.getStats().getStamina()[1] / move.getConsumo()));
            }

            // Moves that consume neither CONCENTRAZIONE nor STAMINA draw no cost icon or number.
            if (consumoIcon != null) {
                float costSize = button.getHeight() * 0.25f;
                // The cost icon sits on the button's top edge at a quarter of its height, and the
                // number starts 1.2 icon sizes to its right.
                batch.draw(consumoIcon, getX() + button.getX(), getY() + button.getHeight() * 1f, costSize, costSize);
                font.draw(batch, "" + move.getConsumo(), getX() + button.getX() + costSize * 1.2f, getY() + button.getHeight() * 1f + costSize);
            }


            //draw tempo
            float tempoSize = button.getHeight() * 0.25f;
            batch.draw(tempoIcon, getX() + button.getX() + button.getWidth() / 2, getY() + button.getHeight() * 1f, tempoSize, tempoSize);
            // DRUIDO creatures halve the time of movement moves and the cooldown of every move,
            // with integer division: time 5 becomes 2 and cooldown 3 becomes 1.
            int tempo = move.getTempo();
            if (move.isMovimento()) {
                if (creatura.getClasse() != null && creatura.getClasse() == ClasseType.DRUIDO)
                    tempo = tempo / 2;
            }
            int cooldown = move.getCooldown();
            if (creatura.getClasse() != null && creatura.getClasse() == ClasseType.DRUIDO)
                cooldown = cooldown / 2;
            // The label reads the time, then a plus sign and the cooldown, e.g. 2+1; it shows just
            // the time when the cooldown is 0 or less.
            font.draw(batch, tempo + (cooldown > 0 ? "+" + cooldown : ""), getX() + button.getX() + button.getWidth() / 2 + tempoSize * 1.2f, getY() + button.getHeight() + tempoSize);

            //disponibilità
            if (disponibilita != null) {
                // The current color is copied before switching to red, so it can be restored for
                // the labels that follow.
                Color oldColor = new Color(font.getColor());
                font.setColor(Color.RED);
                font.draw(batch, disponibilita, getX() + button.getX(), getY() + font.getCapHeight());
                font.setColor(oldColor);
            }

            // The star marks moves that isMoveUsableBy accepts for the selected creature. The area
            // icon is drawn when isMoveAvailable holds. Both appear only while a creature is
            // selected.
            if (selectedCreatura != null && screen.getApi().isMoveUsableBy(move, selectedCreatura))
                batch.draw(starIcon, getX() + button.getX() + button.getWidth() * 0.08f, getY() + tempoSize, tempoSize, tempoSize);

            if (selectedCreatura != null && screen.getApi().isMoveAvailable(move)) {
                batch.draw(aoeIcon, getX() + button.getX() + button.getWidth() * 0.8f, getY() + tempoSize, tempoSize, tempoSize);
            }

            //draw effect
            String effectText = effectText(move);
            // The icon follows the first true flag in this order, so a move that is both attack
            // and movement gets the attack icon. Attacks use the poison icon when isPoison holds,
            // and the star is the fallback.
            if (effectText != null) {
                Texture effectIcon = starIcon;
                if (move.isAttacco())
                    effectIcon = screen.getApi().isPoison(move) ? poisonIcon : bloodIcon;
                else if (move.isAttesa())
                    effectIcon = waitIcon;
                else if (move.isDifesa())
                    effectIcon = defenseIcon;
                else if (move.isIncanto())
                    effectIcon = spellIcon;
                else if (move.isMovimento())
                    effectIcon = movementIcon;


                batch.draw(effectIcon, getX() + button.getX(), getY() + button.getHeight() * 1.25f, tempoSize, tempoSize);
                font.draw(batch, effectText, getX() + button.getX() + tempoSize * 1.2f, getY() + button.getHeight() * 1.25f + tempoSize);
            }

            // draw icons
            if (move.getCondizioneStato() != null) {
                // States without a case leave the icon null and draw no state icon, but the
                // conditional effect icons are still drawn.
                Texture icon = null;
                switch (move.getCondizioneStato()) {
                    case ATTESA:
                        icon = waitIcon;
                        break;
                    case DIFESA:
                        icon = defenseIcon;
                        break;
                    case ATTACCO:
                        icon = attackIcon;
                        break;
                    case MOVIMENTO:
                        icon = movementIcon;
                        break;
                    case RECUPERO:
                        icon = recoveryIcon;
                        break;
                    case SBILANCIATO:
                        icon = unbalancedIcon;
                        break;
                }
                // The condition row shares the effect row's height but starts at the button's
                // horizontal center.
                float y = getY() + button.getHeight() * 1.25f;
                float x = getX() + button.getX() + button.getWidth() / 2;
                if (icon != null)
                    batch.draw(icon, x, y, tempoSize, tempoSize);

                Set<Texture> icoList = conditionIcons(move);

                // Effect icons start 1.8 spacings right of the state icon and step by 0.15 button
                // widths: on a 100-wide button they sit at x plus 27, 42 and 57.
                float iconSpace = button.getWidth() * 0.15f;
                float sx = 1.8f * iconSpace;
                if (icoList != null) {
                    for (Texture cIcon : icoList) {
                        batch.draw(cIcon, x + sx, y, tempoSize, tempoSize);
                        sx += iconSpace;
                    }
                }

            }

        }
    }
}
