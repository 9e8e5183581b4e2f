/*
 * Launches the game as a MIDlet: the constructor builds a GameView bound to this MIDlet, makes it
 * the current screen and starts its thread, and quit ends the application.
 */
package Container;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameView;

public class GameMIDlet extends MIDlet{
    public Display display = null;
    public GameView game = null;
    public GameMIDlet() {
        display = Display.getDisplay(this);
        game = new GameView(this);
        display.setCurrent(game);
        // Starts the thread only after the view is current on the display.
        game.startThread();
    }

    public void setGame(GameView newGame)
    {
    }

    public void startApp() {

    }

    public final void pauseApp() {

    }

    public void destroyApp(boolean unconditional) {

    }


    public void quit() {
        notifyDestroyed();
    }
}
