/*
 * Draws one image frame at a scrolling screen position, either through GameCanvas.drawSprite with
 * a frame table or by clipping a strip image. Its position is offsetX/offsetY plus the shared
 * GameCanvas view origin, and nothing is drawn when the sprite is hidden or fully off screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
   public Image image;
   public int framesPerRow, width, height, offsetX, offsetY,
   anchorX, anchorY, originX, originY, boundsRight, boundsBottom,
   animTick = 0;
   public long elapsed = 0;
   public byte[] frameTable;
   public boolean visible = false, active = false;
   public int frame = 0;

   public Sprite() {}

   public Sprite(Image img, int w, int h, int frames, int ancX, int ancY, byte[] table) {
      image = img;
      framesPerRow = frames;
      width = w;
      height = h;
      anchorX = ancX;
      anchorY = ancY;
      frameTable = table;
      // The bounds default to the frame rectangle (0,0)-(w,h).
      setBounds(0, 0, w, h);

      reset();
   }

   public void reset() {
      elapsed = 0;
      active = true;
      visible = true;
      frame = 0;
   }

   public void setOffset(int x, int y) {
      offsetX = x;
      offsetY = y;
   }

   public void setFrame(int i) {
      frame = i;
   }

   public void draw(Graphics g) {
      if(!visible) return;

      // skip sprites lying completely outside the screen
      if(GameCanvas.viewX + offsetX < -width
      || GameCanvas.viewY + offsetY < -height
      || GameCanvas.viewX + offsetX > GameCanvas.screenWidth
      || GameCanvas.viewY + offsetY > GameCanvas.screenHeight) return;

      // Frame index for the table case: with frame 1, anchorY 32, height 16 and framesPerRow 4, it
      // is 1 + 2*4 = 9.
      if(framesPerRow != 0) {
         GameCanvas.drawSprite(image, GameCanvas.viewX + offsetX, GameCanvas.viewY + offsetY, frame + anchorY / height * framesPerRow, frameTable, 3);
      } else {
         // The clip is first reset to the whole screen and then narrowed to this sprite's cell, so
         // a clip left by earlier drawing does not cut it.
         g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         g.clipRect(GameCanvas.viewX + offsetX, GameCanvas.viewY + offsetY, width, height);
         // Shifting the image left by frame*width shows the frame-th cell: with width 20 and frame
         // 2, it is drawn 40 pixels left of the cell.
         g.drawImage(image, GameCanvas.viewX + offsetX - anchorX - frame * width, GameCanvas.viewY + offsetY - anchorY, Graphics.TOP | Graphics.LEFT);
      }
   }

   /**
    * The rectangle is stored as its origin and its right and bottom edges, not as a width and
    * height.
    */
   public void setBounds(int x, int y, int w, int h) {
      originX = x;
      originY = y;
      boundsRight = x + w;
      boundsBottom = y + h;
   }
}
