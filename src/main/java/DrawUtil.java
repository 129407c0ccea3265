/*
 * Passes a clip rectangle straight through to the MIDP Graphics object.
 */
import javax.microedition.lcdui.Graphics;

/** The game's drawing helpers. */
public final class DrawUtil {
   static void setClip(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x, y, width, height);
   }
}
