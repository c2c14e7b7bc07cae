/*
 * Draws one creature as a portrait tile: the portrait (grayed once health is at or below zero), a
 * red health bar along the bottom, the shortened name with a drop shadow, and, when selected, a
 * frame colored by class that holds the icon of its move style, plus a flag in the top-right
 * corner. The owning screen changes the tile through setHealthRatio, setTint, setSelected,
 * refreshFlags and clearMove, and draw reads that state every frame. The move style is fetched
 * from GameApi on the first selected draw and cached until clearMove. The ShapeRenderer built here
 * is released by dispose.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.scenes.scene2d.Actor;

import mm.adventuro.api.GameApi;
import mm.adventuro.entities.Creatura;
import mm.adventuro.enums.MossaStileType;
import mm.adventuro.enums.PortataType;
import mm.adventuro.utils.AdventuroUtils;

public class CreaturaActor extends Actor
{
	private GameApi api;
	private Texture portrait;
	private Creatura creature;
	private BitmapFont nameFont, shadowFont;
	private ShapeRenderer shapes;
	
	private TextureRegion	mischiaIcon,
							mischiaMischiaIcon,
							distanzaIcon,
							mischiaScudoIcon,
							ariaIcon,
							acquaIcon,
							fuocoIcon,
							terraIcon,
							sangueIcon,
							naturaleIcon;
	private Texture	flagTexture, frame;
	
	/**
	 * Side of the square move icon, frame and flag, set to 40% of the actor's width; a tile 100
	 * wide gives icons 40 wide.
	 */
	private float iconSize;
	/**
	 * Fraction of health left, used both as the bar's width factor and as the "down" test (<= 0);
	 * it starts as current Pf over max Pf, so 30 of 120 gives 0.25 and a bar a quarter of the tile
	 * wide.
	 */
	private float healthRatio;
	private boolean selected=false;
	private boolean flagged=false;
	private MossaStileType moveStyle;
	private Color tint=Color.WHITE,
				normalColor;
	private String shortName;
	
	public CreaturaActor(GameApi api, BitmapFont nameFont, BitmapFont shadowFont, Texture portrait, 
			Creatura creatura, float x, float y, float w, float h, 
			Texture mischiaIcon, Texture mischiaMischiaIcon, Texture distanzaIcon, Texture mischiaScudoIcon, Texture frame,
			Texture flagTexture, Texture ariaI, Texture acquaI, Texture fuocoI, Texture terraI, Texture naturaleI, Texture sangueI)
	{
		this.api = api;
		this.portrait=portrait;
		this.creature = creatura;
		this.nameFont=nameFont;
		this.shadowFont=shadowFont;
		setBounds(x, y, w, h);
		
		shapes = new ShapeRenderer();
		shapes.setAutoShapeType(true);
		
		this.mischiaIcon = new TextureRegion(mischiaIcon);
		this.mischiaMischiaIcon = new TextureRegion(mischiaMischiaIcon);
		this.distanzaIcon = new TextureRegion(distanzaIcon);
		this.mischiaScudoIcon = new TextureRegion(mischiaScudoIcon);
		
		ariaIcon = new TextureRegion(ariaI);
		acquaIcon = new TextureRegion(acquaI);
		fuocoIcon = new TextureRegion(fuocoI);
		terraIcon = new TextureRegion(terraI);
		sangueIcon = new TextureRegion(sangueI);
		naturaleIcon = new TextureRegion(naturaleI);
		
		this.flagTexture=flagTexture;
		this.frame=frame;
		iconSize = w * 0.4f;
		healthRatio = (float)this.creature.getPf() / (float)this.creature.getPfMax();
		normalColor = new Color(nameFont.getColor());
		// The name is shortened with AdventuroUtils.truncate to a limit of 6 so it fits under the
		// tile.
		shortName = AdventuroUtils.truncate(this.creature.getNome(), 6);
		// The shadow font is set to black once here; the instance passed in is shared with the
		// caller.
		shadowFont.setColor(Color.BLACK);
	}

	/**
	 * Maps a move style to its icon; DUE_MANI reuses the plain melee icon, and draw rotates it
	 * instead.
	 */
	private TextureRegion regionFor(MossaStileType type)
	{
		TextureRegion m = null;
		
		switch(type)
		{
			case ACQUA: m = acquaIcon; break;
			case ARIA: m = ariaIcon; break;
			case DISTANZA: m = distanzaIcon; break;
			case DUE_MANI: m = mischiaIcon; break;
			case FUOCO: m = fuocoIcon;break;
			case MISCHIA: m = mischiaIcon; break;
			case MISCHIA_MISCHIA: m = mischiaMischiaIcon;break;
			case MISCHIA_SCUDO: m = mischiaScudoIcon; break;
			case NATURALE: m = naturaleIcon; break;
			case SANGUE: m = sangueIcon; break;
			case TERRA: m = terraIcon; break;
		}
		
		return m;
	}
	
	public float getHealthRatio()
	{
		return healthRatio;
	}
	public void setHealthRatio(float r)
	{
		healthRatio=r;
	}
	
	public void setTint(Color c) { tint=c; }
	public void setSelected(boolean b) { selected = b;}

	public Creatura getCreatura()
	{
		return creature;
	}
	
	public BitmapFont getNameFont()
	{
		return nameFont;
	}
	
	public void refreshFlags()
	{
		// The flag shows only when the creature is both captured and has a pending upgrade; call
		// this after either changes, because draw reads only the cached result.
		flagged= api.isCaptured(creature)
				&& api.hasPendingUpgrade(creature);
	}
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		Color c = null;

		if (healthRatio <= 0)
		{
			// The batch color is copied before graying so that everything drawn after the portrait
			// gets the old tint back.
			c = new Color(batch.getColor());
			batch.setColor(Color.GRAY);
		}
		
		batch.draw(portrait, getX(), getY(), getWidth(), getHeight()); 
		
		if (healthRatio <= 0)
		{
			batch.setColor(c);
		}
		
		// ShapeRenderer cannot run while the batch is open, so the batch is ended, the bar is
		// drawn with the batch's projection and transform so it lines up with the portrait, and
		// then the batch is begun again.
		batch.end();
		shapes.setProjectionMatrix(batch.getProjectionMatrix());
		shapes.setTransformMatrix(batch.getTransformMatrix());
		shapes.begin();
		shapes.set(ShapeType.Filled);
		shapes.setColor(Color.RED);
		// The bar is 10% of the tile tall and its width scales with healthRatio: 0.5 on a tile 100
		// wide gives a bar 50 wide.
		shapes.rect(getX(), getY(), getWidth() * healthRatio, getHeight() * 0.1f);
		shapes.end();
		batch.begin();
		
		// The shared name font is tinted for this tile and reset to its saved color after drawing,
		// so other users of the font see it unchanged.
		nameFont.setColor(healthRatio <= 0 ? Color.GRAY : tint);
		// The shadow is drawn first, 2 units down and to the left, so the name drawn over it looks
		// raised.
		shadowFont.draw(batch,shortName,  getX() - 2, getY() - 2);
		nameFont.draw(batch, shortName, getX(), getY());
		nameFont.setColor(normalColor);
		
		if (selected)
		{
			float rotation = 0;
			float marker_x = getX();
			// The style comes from the API only when none is cached; clearMove forces a new lookup
			// on the next selected draw.
			if (moveStyle == null) moveStyle = api.getPreferredStyle(creature);
			TextureRegion m = regionFor(moveStyle);
			
			// Two-handed melee weapons turn the icon -90 degrees about its centre, unless the
			// style is one of acqua, aria, fuoco, sangue or terra.
			if (creature.getArma()!=null && creature.getArma().getPortata() == PortataType.MISCHIA && 
					creature.getArma().isDueMani() && moveStyle != MossaStileType.ACQUA && moveStyle != MossaStileType.ARIA &&
							moveStyle != MossaStileType.FUOCO && moveStyle != MossaStileType.SANGUE && moveStyle != MossaStileType.TERRA)
			{
				rotation = -90;
			}
			
			c = new Color(batch.getColor());
			batch.setColor(AdventuroUtils.colorForClass(creature.getClasse()));
			// The frame is tinted with the class color, and the batch color is restored afterwards
			// so the icon draws untinted.
			batch.draw(frame, marker_x, getY() + getHeight() - iconSize, iconSize, iconSize);
			batch.setColor(c);
			
			batch.draw(m, marker_x, getY() + getHeight() - iconSize, iconSize / 2, iconSize / 2, iconSize, iconSize, 1, 1, rotation);
		}
		
		if (flagged)
		{
			batch.draw(flagTexture, getX() + getWidth() - iconSize, getY() + getHeight() - iconSize, iconSize, iconSize);
		}
	}
	
	public void clearMove()
	{
		moveStyle = null;
	}

	/**
	 * Frees the health bar's renderer when the screen discards the actor; it is not drawn again.
	 */
	public void dispose()
	{
		shapes.dispose();
	}

}
