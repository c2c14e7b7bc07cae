package mm.adventuro.ui.screens;

import mm.adventuro.ui.camera.ObjectSink;

/** Confirmation callback that shows the combat screen again. */
class ResumeCallback extends ObjectSink {
	final Combat3dScreen outer;

	ResumeCallback(Combat3dScreen screen) {
		this.outer = screen;
	}

	@Override
	public void accept(Object object) {
		// Ignores the confirmation value and shows this same combat screen again.
		this.outer.context.showScreen(this.outer);
	}
}
