/*
 * MIDlet entry point that builds one GameCanvas, makes it the current display when started, and
 * passes the start, pause and destroy lifecycle callbacks on to that canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DHero extends MIDlet {
	private GameCanvas canvas;

	public DHero() {
		canvas = new GameCanvas(this); 
	}
	
	public void startApp() throws MIDletStateChangeException {
		Display.getDisplay(this).setCurrent(canvas);
		canvas.pauseGame();
	}
		
	public void pauseApp() {
		canvas.resumeGame();
	}

	public void destroyApp(boolean unconditional)
		throws MIDletStateChangeException {
		canvas.exitGame();
  	}
}
