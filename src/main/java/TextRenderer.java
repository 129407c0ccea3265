import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** The game's text renderer, in the default font. */
public final class TextRenderer {
   private final Font font= Font.getDefaultFont();
   private int flag;

   /** 1 breaks lines between words, 0 after the last character that fits. */
   final void setFlag(int flag) {
      this.flag= flag;
   }

   /** Element 0 holds the number of lines, then each line's start and end. */
   final short[] layout(String text, int width, boolean unused) {
      short[] layout= new short[1 + 2 * text.length()];
      int start= 0;
      while (true) {
         // the spaces at a break are not drawn
         while (start < text.length() && text.charAt(start) == ' ') {
            start++;
         }
         if (start == text.length()) {
            return layout;
         }
         int end= start + 1;
         while (end < text.length() && this.font.substringWidth(text, start, end + 1 - start) <= width) {
            end++;
         }
         int space= text.lastIndexOf(' ', end);
         if (this.flag == 1 && end < text.length() && space > start) {
            end= space;
         }
         while (text.charAt(end - 1) == ' ') {
            end--;
         }
         layout[1 + 2 * layout[0]]= (short) start;
         layout[2 + 2 * layout[0]++]= (short) end;
         start= end;
      }
   }

   final void drawLayout(Graphics graphics, String text, short[] layout, int x, int y, int first, int count, int anchor, int unused) {
      graphics.setFont(this.font);
      graphics.setColor(0xF0E8C8);
      for (int line= first; line < first + count; line++, y += this.font.getHeight()) {
         if (line >= 0 && line < layout[0]) {
            graphics.drawSubstring(text, layout[1 + 2 * line], layout[2 + 2 * line] - layout[1 + 2 * line], x, y, anchor);
         }
      }
   }
}
