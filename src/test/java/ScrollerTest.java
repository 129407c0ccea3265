/*
 * Drives the scroller MIDlet in a headless emulator, sends game-action keys, and compares the
 * painted pixels with a panel rendered separately through TextRenderer. Each UI test starts a
 * fresh MIDlet and waits until its key events are handled before reading the screen. Other tests
 * call TextScroller and TextRenderer directly to check the scroll position, line breaking and
 * out-of-range drawing.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.FutureTask;
import javax.microedition.lcdui.*;
import org.junit.*;
import org.microemu.*;
import org.microemu.app.Headless;

public final class ScrollerTest {
   private DisplayAccess display;
   private Canvas canvas;

   @Before
   public void start() throws Exception {
      // Runs startApp on a 480x320 device, with properties from the jad file.
      Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "480", "320", "--propertiesjad", "TextScroller.jad", "ScrollerMIDlet"});
      this.display= MIDletBridge.getMIDletAccess().getDisplayAccess();
      // Sends no keys but waits for the event queue, so the canvas is current before it is read.
      this.press(0, 0);
      this.canvas= (Canvas) this.display.getCurrent();
   }

   private Image press(int action, int times) throws Exception {
      for (int i= 0; i < times; i++) {
         // Screen forwards repeats to keyPressed, so each one counts as a press.
         this.display.keyRepeated(this.canvas.getKeyCode(action));
      }
      // callSerially runs after pending events, and get blocks until then, so every key is handled
      // before the screen is grabbed.
      FutureTask<Object> handled= new FutureTask<Object>(() -> { }, null);
      this.display.getDisplay().callSerially(handled);
      handled.get();
      return this.screen();
   }

   private Image screen() {
      Image screen= Image.createImage(480, 320);
      this.display.paint(screen.getGraphics());
      return screen;
   }

   /** The panel is bgColor but for one line of the text at y. */
   private static void assertPanel(Image screen, int line, int y, int anchor) {
      String text= MIDletBridge.getAppProperty("Text");
      // The expected panel is 430x260, filled with the panel colour 0x272D1E.
      Image expected= Image.createImage(430, 260);
      Graphics graphics= expected.getGraphics();
      graphics.setColor(0x272D1E);
      graphics.fillRect(0, 0, 430, 260);
      TextRenderer renderer= new TextRenderer();
      // The left anchor pairs with character breaks and HCENTER with word breaks.
      renderer.setFlag(anchor == (Graphics.TOP | Graphics.LEFT) ? 0 : 1);
      short[] layout= renderer.layout(text, 426, false);
      // x is 0 for the left anchor or 215, the panel's centre; a negative line counts from the
      // end, so -1 gives layout[0]-1, the last line.
      renderer.drawLayout(graphics, text, layout, anchor == (Graphics.TOP | Graphics.LEFT) ? 0 : 215, y, line < 0 ? layout[0] + line : line, 1, anchor, -1);
      int[] pixels= new int[430 * 260], panel= new int[430 * 260];
      expected.getRGB(pixels, 0, 430, 0, 0, 430, 260);
      // The panel sits at (25,45) on the screen.
      screen.getRGB(panel, 0, 430, 25, 45, 430, 260);
      // Without this check, an expected image with no text drawn would make the comparison
      // vacuous.
      assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != 0xFF272D1E));
      assertArrayEquals(pixels, panel);
   }

   @Test
   public void downBringsTheFirstLineInAtTheBottom() throws Exception {
      assertPanel(this.press(Canvas.DOWN, 12), 0, 240, Graphics.TOP | Graphics.HCENTER);
   }

   @Test
   public void upBringsTheLastLineInAtTheTop() throws Exception {
      assertPanel(this.press(Canvas.UP, 4), -1, 0, Graphics.TOP | Graphics.HCENTER);
   }

   @Test
   public void mode47StartsTheTextAtTheLeftEdge() throws Exception {
      ApConfig.mode= 47;
      assertPanel(this.press(Canvas.DOWN, 12), 0, 240, Graphics.TOP | Graphics.LEFT);
   }

   @Test(timeout= 10000)
   public void fireClosesThePanel() throws Exception {
      ScrollerMIDlet midlet= (ScrollerMIDlet) MIDletBridge.getCurrentMIDlet();
      this.display.keyPressed(this.canvas.getKeyCode(Canvas.FIRE));
      // Polls until the context is gone; the timeout bounds the wait.
      while (MIDletBridge.getMIDletContext(midlet) != null) {
         Thread.sleep(10);
      }
      assertBlank(this.screen(), 0xFF000000);
   }

   private static void assertBlank(Image image, int color) {
      int[] pixels= new int[image.getWidth() * image.getHeight()];
      image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
      assertTrue(Arrays.stream(pixels).allMatch(pixel -> pixel == color));
   }

   @Test
   public void scrollingBackOneLineACallRedrawsAfterTheRingWraps() {
      // A 2000-character run of 'a', from zero chars replaced.
      TextScroller scroller= new TextScroller(new String(new char[2000]).replace('\0', 'a'), new TextRenderer());
      for (int i= 0; i < 16; i++) {
         scroller.scroll(-20);
      }
      assertEquals(14, scroller.currentLine);
   }

   private static String lines(int flag) {
      String text= "aaaa aa aaaa aaaaa", lines= "";
      TextRenderer renderer= new TextRenderer();
      renderer.setFlag(flag);
      short[] layout= renderer.layout(text, Font.getDefaultFont().stringWidth("aaaa aa"), false);
      for (int line= 0; line < layout[0]; line++) {
         lines+= "|" + text.substring(layout[1 + 2 * line], layout[2 + 2 * line]);
      }
      return lines;
   }

   @Test
   public void rendererBreaksBetweenWordsWithFlag1AndAfterTheLastCharacterThatFitsWith0() {
      // With flag 1 the second line pulls back to the space at 12, giving "aaaa"; with flag 0 it
      // ends at 15 and splits "aaaaa".
      assertEquals("|aaaa aa|aaaa|aaaaa", lines(1));
      assertEquals("|aaaa aa|aaaa aa|aaa", lines(0));
   }

   @Test
   public void rendererDrawsNoLineOutsideTheLayout() {
      TextRenderer renderer= new TextRenderer();
      short[] empty= renderer.layout("", 426, false);
      assertEquals(0, empty[0]);
      Image image= Image.createImage(100, 40);
      // Line -1 is outside the empty layout, so nothing is drawn.
      renderer.drawLayout(image.getGraphics(), "", empty, 0, 0, -1, 1, Graphics.TOP | Graphics.LEFT, -1);
      renderer.drawLayout(image.getGraphics(), "aaaa", renderer.layout("aaaa", 100, false), 0, 0, 1, 1, Graphics.TOP | Graphics.LEFT, -1);
      // A new mutable image is white, so any drawn text would show.
      assertBlank(image, 0xFFFFFFFF);
   }
}
