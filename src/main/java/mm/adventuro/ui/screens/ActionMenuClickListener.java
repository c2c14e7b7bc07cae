/*
 * Opens the hunting and area menu. Clicking clears any pending area selection, then shows a dialog
 * whose four buttons answer ActionMenuDialog.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import mm.adventuro.Messages;

class ActionMenuClickListener extends ClickListener {
	ActionMenuClickListener(MappaScreen screen) { this.outer = screen; }
	/**
	 * Before the dialog is built, selectedArea, areaInfoPending and the info markers are reset so
	 * that no earlier selection carries into it. The buttons return Long values 1 to 4, which
	 * ActionMenuDialog.result matches.
	 */
	@Override
	public void clicked(InputEvent event, float x, float y) { outer.context.getUiRenderer().playSound("audio/click.mp3"); outer.selectedArea = null; outer.areaInfoPending = false; outer.clearInfoMarkers(); outer.styleDialog(new ActionMenuDialog(this, Messages.getMessage("MappaScreen.46"), outer.skin)).text(outer.wrapText(Messages.getMessage("MappaScreen.47"))).button(Messages.getMessage("MappaScreen.48"), Long.valueOf(1L)).button(Messages.getMessage("MappaScreen.49"), Long.valueOf(2L)).button(Messages.getMessage("MappaScreen.50"), Long.valueOf(3L)).button(Messages.getMessage("MappaScreen.51"), Long.valueOf(4L)).show(outer.uiStage); }
	final MappaScreen outer;
}
