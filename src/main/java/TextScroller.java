/*
 * Scrolls laid-out text through a fixed panel, using an off-screen image as a ring of 20-pixel
 * line slots. The constructor lays out the text once and clears the buffer to the background
 * colour. scroll(delta) moves the offset, and each time the offset crosses a slot edge, scrollLine
 * repaints one slot with the next or previous text line. paint copies the buffer twice so the
 * wrapped part shows below the rest. After dispose, paint and scrollLine draw nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextScroller {
   private int panelHeight= 260;
   int imageHeight= 300;
   int imageWidth= 430;
   int bgColor= 2567454;
   private int textAnchor= -1;
   private int textX= 0;
   /**
    * This gives 15 slots (300 / 20). It works only because imageHeight is declared above, since
    * field initializers run in order.
    */
   private final int lineSlots= this.imageHeight / 20;
   private int scrollDelta;
   int scrollOffset= 0; //wraps within 0..imageHeight
   int currentLine= 0;  //0><14
   int linePos= 0;
   private Image buffer= null;
   Graphics bufferGraphics= null;
   int totalLines= 0;
   TextRenderer renderer;
   String text;
   short[] layoutData;

   
   
   public TextScroller(String text, TextRenderer renderer) {
	  this.renderer= renderer;
	  this.text= text;
	  this.buffer= Image.createImage(this.imageWidth, this.imageHeight);
	  this.bufferGraphics= this.buffer.getGraphics();
	  this.bufferGraphics.setColor(this.bgColor);
	  this.bufferGraphics.fillRect(0, 0, this.imageWidth, this.imageHeight);
	  this.scrollOffset= 0;
	  this.currentLine= 0;
	  this.linePos= 0;
	  this.renderer.setFlag(1);
	  this.layoutData= this.renderer.layout(this.text, this.imageWidth - 4, false);
	  // The first element of the layout result is read as the number of laid-out lines.
	  this.totalLines= this.layoutData[0];
   }
   
   final void paint(Graphics graphics, int x, int y){
	  if (this.bufferGraphics != null) {
		 DrawUtil.setClip(graphics, 25, 45, this.imageWidth, this.panelHeight);
		 // the buffer is a ring of lines, so it is drawn twice to cover the wrap-around
		 graphics.drawImage(this.buffer, 25, 45 - this.scrollOffset - 20, Graphics.TOP | Graphics.LEFT);
		 // For example, with scrollOffset 50 the copies land at y -25 and 275, and the clip keeps
		 // only rows 45 to 304.
		 graphics.drawImage(this.buffer, 25, 45 + (this.imageHeight - this.scrollOffset) - 20, Graphics.TOP | Graphics.LEFT);
		 DrawUtil.setClip(graphics, 0, 0, 480, 320);
	  }
   }
   
   private void scrollLine(boolean forward) {
	  this.textAnchor = Graphics.TOP | Graphics.HCENTER;
	  this.textX= this.imageWidth >> 1;
	 
	  // In this mode the text is left-aligned at x 0 instead of centred.
	  if (ApConfig.mode == 47) {
		 this.renderer.setFlag(0);
		 this.textAnchor= Graphics.TOP | Graphics.LEFT;
		 this.textX= 0;
	  }
	 
	  if (this.bufferGraphics != null && this.layoutData != null && this.text != null) {
		 int line;
		 int previousLine;
		 if (forward && this.scrollDelta > 0) {
			this.currentLine++;
			if (this.currentLine >= this.lineSlots) {
			   this.currentLine = 0;
			}
			this.bufferGraphics.setColor(this.bgColor);
			this.bufferGraphics.fillRect(0, this.currentLine * 20, this.imageWidth, 20);
			this.layoutData = this.renderer.layout(this.text, this.imageWidth - 4, false);
			this.renderer.drawLayout(this.bufferGraphics, this.text, this.layoutData, this.textX, this.currentLine * 20, this.linePos, 1, this.textAnchor, -1);
			this.linePos++;
		 }else{
			   if (this.scrollDelta < 0) {
			   this.linePos--;
			   // Scrolling back repaints the slot with the line lineSlots behind linePos, wrapped
			   // into the cycle. With linePos 3 and 40 lines, 3 - 15 = -12, and -12 + 55 gives 43.
			   if ((line= this.linePos - this.lineSlots) < 0) {
				  line += this.totalLines + this.lineSlots;
			   }
				  this.bufferGraphics.setColor(this.bgColor);
				  this.bufferGraphics.fillRect(0, this.currentLine * 20, this.imageWidth, 20);
				  this.layoutData= this.renderer.layout(this.text, this.imageWidth - 4, false);
				  this.renderer.drawLayout(this.bufferGraphics, this.text, this.layoutData, this.textX, this.currentLine * 20, line, 1, this.textAnchor, -1);
				  if ((previousLine= this.currentLine - 1) < 0) {
				  this.currentLine= this.lineSlots - 1;
			   } else {
				  this.currentLine= previousLine;
			   }
			}
		 }
	  }
   }
	  
	  public final void dispose() {
		 this.bufferGraphics= null;
		 this.buffer= null;
		 this.text= null;
		 this.layoutData= null;
		 System.gc();
	  }
	  
      final void scroll(int delta) {
		 this.scrollDelta= delta;
	
		 // linePos cycles through totalLines + lineSlots positions and wraps at both ends.
		 if (this.linePos >= this.totalLines + this.lineSlots) {
			this.linePos = 0;
		 }
	
		 if (this.linePos < 0) {
			this.linePos = this.totalLines + this.lineSlots - 1;
		 }
	
		 this.scrollOffset += this.scrollDelta;
		 // The offset has passed the bottom of the current slot, for example reaching 60 with
		 // currentLine 2. For slot 0, offsets in the last 20 pixels are excluded because they mean
		 // a backward wrap.
		 if(this.scrollOffset >= (this.currentLine + 1) * 20 && this.currentLine != 0 || this.scrollOffset >= (this.currentLine + 1) * 20 && this.scrollOffset < this.imageHeight - 20 && this.currentLine == 0) {
			this.scrollLine(true);
		 }
		
		 // With currentLine 0, an offset of imageHeight - 20 or more means the ring wrapped backwards,
		 // a case the forward test above excludes.
		 if(this.scrollOffset < this.currentLine * 20 || this.scrollOffset >= this.imageHeight - 20 && this.currentLine == 0) {
			this.scrollLine(false);
		 }
	
		 if(this.scrollOffset >= this.imageHeight) {
			this.scrollOffset -= this.imageHeight;
		 }
	     // The offset ends in 1..imageHeight. An offset of exactly imageHeight drops to 0 and is
	     // then raised back to imageHeight.
	     if(this.scrollOffset <= 0) {
			this.scrollOffset += this.imageHeight;
		 }
	  }
	   
}
