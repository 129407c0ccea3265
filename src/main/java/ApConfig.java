/** The game's settings. */
public final class ApConfig {
   /** 47 draws the scroller's text left-aligned. */
   static int mode;
}
