/*
 * Receives text typed for an action request. Cancelling, or entering null or empty text, hides the
 * options.
 */
package mm.adventuro.ui.screens;

import com.badlogic.gdx.Input.TextInputListener;

import mm.adventuro.api.results.ActionResult;

class TextInputHandler implements TextInputListener {
	TextInputHandler(DialogoScreen screen, ActionResult request) { this.outer = screen; this.request = request; }
	@Override
	public void canceled() { outer.showOptions = false; }
	/**
	 * Non-empty text is applied with the request's action. Options refresh at once during a
	 * dialogue, or are deferred through pendingRefresh otherwise.
	 */
	@Override
	public void input(String text) { if (text == null || text.length() == 0) { outer.showOptions = false; } else { outer.game.applyAction(request.getAction(), text); if (outer.game.isInDialogue()) outer.refreshOptions(); else outer.pendingRefresh = true; } }
	final DialogoScreen outer;
	private final ActionResult request;
}
