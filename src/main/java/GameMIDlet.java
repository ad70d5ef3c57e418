import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one game view and makes it current.
 */
public final class GameMIDlet extends MIDlet {

	private GameView view;

	protected void startApp() {
		if (view == null) {
			view = new GameView(this);
		}
		Display.getDisplay(this).setCurrent(view);
	}

	protected void pauseApp() {
		view.pause();
	}

	protected void destroyApp(boolean unconditional) {
		if (view != null) {
			view.stop();
		}
	}

	/** Called by the game thread when it ends. */
	public final void exit() {
		destroyApp(true);
		notifyDestroyed();
	}

	/** Ends the game; its thread then calls exit(). */
	public final void exitGame() {
		view.stop();
	}
}
