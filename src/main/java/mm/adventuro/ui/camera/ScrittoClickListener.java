/*
 * When the read button of a written item is clicked, opens the item's title and text in a dialog
 * on the owning ItemActor's DialogHost.
 */
package mm.adventuro.ui.camera;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.entities.Scritto;

class ScrittoClickListener extends ClickListener
{
	final ItemActor owner;
	private final Scritto s;
	ScrittoClickListener(ItemActor owner, Scritto scritto) 
	{ 
		this.owner = owner; 
		s=scritto;
	}
	
	@Override
	public void clicked(InputEvent event, float x, float y) 
	{
		owner.stage.showDialog(s.getTitolo(), s.getTesto(), null);
	}
}
