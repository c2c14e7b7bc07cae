/*
 * Renders the detail card of an item: its name, a wrapped description, then weapon or armor stats,
 * any positive magic bonuses, a price and optional extra text, all drawn straight into the batch
 * with shared fonts. setItem picks the item and whether the price is a buy or a sell price; for
 * written items it also places a read button on the DialogHost's stage, and ScrittoClickListener
 * uses that button to open the text. Font colors changed during draw are saved first and restored
 * at the end because the font array is shared. remove also takes the button off the stage.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.List;

import mm.adventuro.AdventuroGame;
import mm.adventuro.Messages;
import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Arma;
import mm.adventuro.entities.Armatura;
import mm.adventuro.entities.Magico;
import mm.adventuro.entities.Oggetto;
import mm.adventuro.entities.Scritto;
import mm.adventuro.entities.Stat;
import mm.adventuro.enums.PortataType;
import mm.adventuro.ui.views.DialogHost;
import mm.adventuro.utils.AdventuroUtils;

public class ItemActor extends Actor
{
	/**
	 * Index 1 draws the name and index 3 all body text; the color of index 2 is only saved and
	 * restored.
	 */
	private BitmapFont[] fonts;
	private GlyphLayout layout;
	private Oggetto item;
	private boolean buying;
	private boolean centered=false;
	private ClickListener scrittoListener;
	private String extraText=null;
	private GameApi economy;
	DialogHost stage;
	private TextButton button;

	public ItemActor(BitmapFont [] fonts, GameApi economy, GlyphLayout layout, Skin skin, DialogHost stage)
	{
		this.fonts=fonts;
		this.economy=economy;
		this.layout=layout;
		this.stage=stage;
		button = new TextButton(Messages.getMessage("ActorOggetto.0"),skin);
	}
	public Oggetto getItem()
	{
		return item;
	}
	public void setItem(Oggetto item, boolean buying, String extraText)
	{
		// Passing the same item again returns at once, so new buying or extraText values are
		// ignored until a different item is set.
		if (this.item==item) return;
		this.item=item;
		this.buying=buying;
		this.extraText = extraText;
		if (item instanceof Scritto)
		{
			// The previous listener is removed first so that one click opens only the current
			// item's text.
			if (scrittoListener!=null) button.removeListener(scrittoListener);
			final Scritto s = (Scritto)item;
			button.addListener(scrittoListener = new ScrittoClickListener(this, s));
			// Needs a parent: the button sits at the parent's origin, inset by 5% of this actor's
			// width, 90% wide and 10% tall.
			button.setBounds(getParent().getX() + (getWidth() * 0.05f), getParent().getY(), getWidth()*0.9f, getHeight()*.1f);
			stage.getStage().addActor(button);
		}
		else button.remove();
	}
	
	public void setCentered(boolean centered)
	{
		this.centered = centered;
	}
	
	public void hideButton()
	{
		button.remove();
	}
	
	public void showButton()
	{
		stage.getStage().addActor(button);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		if (item==null) return;
		float x=0, y=0;
		// When centered, drawing starts at the batch origin (0,0) instead of at the actor's
		// top-left corner.
		if (!centered)
		{
			x = getX();
			y = getY() + getHeight();
		}
		
		String [] names = item.getNome().split(" ");
		// Line step for body text: 1.2 cap heights of the body font.
		float interlineaScritto = fonts[3].getCapHeight()*1.2f;
		Color c = new Color(fonts[3].getColor());
		Color basicChunk = new Color(fonts[1].getColor());
		Color basicTitle = new Color(fonts[2].getColor());
		
		fonts[1].setColor(Color.CYAN);
		
		// Each word of the name goes on its own line, counted from the top
		float nameY = 0;
		for (int i=0; i<names.length; i++)
		{
			// Each word moves down 1.1 cap heights of the name font; nameY ends on the last word,
			// for example on the second line for a two-word name.
			nameY = y - i*fonts[1].getCapHeight() * 1.1f;
			fonts[1].draw(batch, names[i], x, nameY);
		}

		// Descrizione
		fonts[3].setColor(Color.LIGHT_GRAY);
		List<String> lines = AdventuroUtils.wrapLines(item.getDesc(), getWidth()*0.9f, layout, fonts[3]);
		// The description starts 1.2 name cap heights below the last word of the name.
		y = nameY - fonts[1].getCapHeight()*1.2f;
		for (String s : lines)
		{
			fonts[3].draw(batch, s, x,y);
			y = y - interlineaScritto;		
		}
		
		fonts[3].setColor(Color.WHITE);
		if (item instanceof Arma)
		{
			Arma a = (Arma)item;
			String s = a.getPortata() == PortataType.MISCHIA 
					? Messages.getMessage("ActorOggetto.2") 
					: Messages.getMessage("ActorOggetto.3");
			
			// The reach label is followed by the API's range bonus for that reach, cut to an
			// integer and shown in parentheses with a foot mark.
			fonts[3].draw(batch, s + " (" + (int)economy.getRangeBonus(a.getPortata()) + "')", x,y);
			y = y - interlineaScritto;
			fonts[3].draw(batch, Messages.getMessage("ActorOggetto.6") + a.getDanno(), x,y);
			y = y - interlineaScritto;
			fonts[3].draw(batch, Messages.getMessage("ActorOggetto.7") + AdventuroUtils.percentString(a.getCritico()), x,y);
			y = y - interlineaScritto;
			fonts[3].draw(batch, Messages.getMessage("ActorOggetto.8") + (a.isDueMani()?Messages.getMessage("ActorOggetto.9"):Messages.getMessage("ActorOggetto.10")), x,y);
			y = y - interlineaScritto;
			fonts[3].draw(batch, Messages.getMessage("ActorOggetto.11") + AdventuroGame.damageNames.get(a.getTipo()), x,y);
			y = y - interlineaScritto;
			s = "";
			// Damage types other than the three listed leave s empty, so only the label prefix is
			// printed.
			switch (a.getTipo())
			{
				case IMPATTO: s = Messages.getMessage("ActorOggetto.13"); break;
				case PERFORAZIONE: s = Messages.getMessage("ActorOggetto.14"); break;
				case TAGLIO:  s = Messages.getMessage("ActorOggetto.15"); break;
			}
			lines =  AdventuroUtils.wrapLines(Messages.getMessage("ActorOggetto.16")+s, getWidth()*0.9f, layout, fonts[3]);
			for (String line : lines) { fonts[3].draw(batch, line, x, y); y = y - interlineaScritto; }
		}
		else if (item instanceof Armatura)
		{
			Armatura a = (Armatura)item;
			String s = "" + AdventuroGame.armorNames.get(a.getTipo());
			fonts[3].draw(batch, s, x, y);
			y = y - interlineaScritto;
			
			fonts[3].draw(batch, Messages.getMessage("ActorOggetto.18") + AdventuroUtils.percentString(a.getAssorbimento()), x, y);
			y = y - interlineaScritto;
			// Shown as the share of critical damage that still gets through: a reduction of 0.25
			// prints as the percent string for 0.75.
			fonts[3].draw(batch, Messages.getMessage("ActorOggetto.19") + AdventuroUtils.percentString(1-a.getRiduzioneCritico()), x, y);
			y = y - interlineaScritto;
		}
		
		if ((item instanceof Magico) && ((Magico)item).getBonusStat()!=null)
		{
			Stat attrib = ((Magico)item).getBonusStat();
			String bonifica = "";
			// Only positive stats are listed, joined by ", "; muscoli 2 and robustezza 1 give the
			// muscoli label with 2, a comma, then the robustezza label with 1.
			if (attrib.getMuscoli() > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.24") + attrib.getMuscoli();
			if (attrib.getEquilibrio() > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.27") + attrib.getEquilibrio();
			if (attrib.getRobustezza() > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.30") + attrib.getRobustezza();
			if (attrib.getIntelletto() > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.33") + attrib.getIntelletto();
			
			if (attrib.getStamina()[0] > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.36") +(int) attrib.getStamina()[0];
			// Sbilanciamento counts as a bonus when it is negative and is printed as its absolute
			// value.
			if (attrib.getSbilanciamento()[0] < 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.39") +(int) Math.abs(attrib.getSbilanciamento()[0]);
			if (attrib.getSalute()[0] > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.42") +(int) attrib.getSalute()[0];
			if (attrib.getConcentrazione()[0] > 0) bonifica = bonifica + (bonifica.length()>0?", ":"") + Messages.getMessage("ActorOggetto.45") +(int) attrib.getConcentrazione()[0];
			if (bonifica.length() > 0)
			{
				fonts[3].setColor(Color.ORANGE);
				fonts[3].draw(batch, Messages.getMessage("ActorOggetto.20"), x, y);
				fonts[3].setColor(Color.WHITE);
				y = y - interlineaScritto;
				// The bonus list wraps at 80% of the width, narrower than the 90% used for the
				// description.
				List<String> ostring = AdventuroUtils.wrapLines(bonifica, getWidth()*.8f, layout, fonts[3]);
				for (String s  : ostring)
				{
					fonts[3].draw(batch, s, x, y);
					y = y - interlineaScritto;
				}
			}
		}
		else if ((item instanceof Scritto))
		{
			// Scritto items are handled by the button set up in setItem
		}
		
		
		int prezzo = 0;
		// The price comes from the API, buy or sell side chosen by the flag given to setItem.
		if (buying) prezzo = economy.getBuyPrice(item);
		else prezzo = economy.getSellPrice(item);
		// Red only when buying and the price is above the party's gold; sell prices and affordable
		// buys are yellow.
		fonts[3].setColor(buying && (!buying || prezzo > economy.getParty().getOro()) ? Color.RED : Color.YELLOW);
		fonts[3].draw(batch, buying?Messages.getMessage("ActorOggetto.46")+prezzo :Messages.getMessage("ActorOggetto.47")+prezzo, x, y);
		
		if (extraText!=null)
		{
			fonts[3].setColor(Color.TEAL);
			List<String> sm = AdventuroUtils.wrapLines(extraText, getWidth()*0.8f, layout, fonts[3]);
			// Each extra line steps down before it is drawn, so the first one sits one line below
			// the price.
			for (String s : sm) 
				{ y = y - interlineaScritto; fonts[3].draw(batch, s, x, y); }
		}
		fonts[3].setColor(c);
		fonts[1].setColor(basicChunk);
		fonts[2].setColor(basicTitle);
	}
	
	@Override
	public boolean remove() 
	{
		// The button lives on the stage, not as a child of this actor, so it has to be removed
		// separately or it would stay on screen.
		boolean done = super.remove();
		button.remove();
		return done;
	}
}
