/*
 * Reads the Mode and Text application properties, builds a TextScroller over a TextRenderer, and
 * shows it on a full-screen Canvas. The canvas clears to black, paints the scroller at the origin,
 * and turns game-action keys into scroll steps plus a repaint, or into shutdown.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/** The game's MIDlet: shows the text scroller full-screen; DOWN and UP scroll it, FIRE closes it. */
public final class ScrollerMIDlet extends MIDlet {
   protected void startApp() {
      // Mode is stored before the scroller is built; a missing or non-numeric property makes
      // parseInt throw.
      ApConfig.mode= Integer.parseInt(this.getAppProperty("Mode"));
      Screen screen= new Screen(new TextScroller(this.getAppProperty("Text"), new TextRenderer()));
      screen.setFullScreenMode(true);
      Display.getDisplay(this).setCurrent(screen);
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }

   private final class Screen extends Canvas {
      private final TextScroller scroller;

      Screen(TextScroller scroller) {
         this.scroller= scroller;
      }

      protected void paint(Graphics graphics) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
         this.scroller.paint(graphics, 0, 0);
      }

      protected void keyPressed(int keyCode) {
         int action= this.getGameAction(keyCode);
         if (action == FIRE) {
            // The scroller is disposed before the MIDlet reports itself destroyed.
            this.scroller.dispose();
            ScrollerMIDlet.this.notifyDestroyed();
         } else if (action == DOWN || action == UP) {
            // DOWN steps by +5 and UP by -5.
            this.scroller.scroll(action == DOWN ? 5 : -5);
            this.repaint();
         }
      }

      protected void keyRepeated(int keyCode) {
         // Holding a key keeps scrolling.
         this.keyPressed(keyCode);
      }
   }
}
