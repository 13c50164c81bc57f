/*
 * A timed splash sequence that shows up to three images from the art archive in a centered Sprite
 * while sound 6 loops. allocateFrames sizes the image array, then onEnter loads each image by its
 * id. onStart shows the image for the current frame and starts a 2000 ms timer. update runs on the
 * timer or on a key from 1 to 19 other than 11 and 19, and it advances the frame until frame 5
 * passes control to the game state. onExit drops the image references.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen {

   public final void onStart() {
      int imageIndex = 0;
      if(this.frame != 0) {
         // Frame 0 shows image 0, frames 1 and 2 show image 1, and frames 3 and later show image
         // 2, because the index is capped at 2.
         imageIndex = 1 + (this.frame - 1) / 2;
      }

      try {
         // Any exception here is ignored, and the sound and timer setup still run.
         this.animator.setImage(this.images[imageIndex > 2?2:imageIndex]);
      } catch (Exception ex) {
         ;
      }
      // Checking the current sound first keeps the loop from restarting when it is already
      // playing.
      if(super.gameState.sound.currentSound != 6) {
         super.gameState.sound.playLoop(6);
      }

      this.startTimer(2000);
   }

   public final void onLeave() {
      this.stopTimer();
   }

   public final void onResume() {
      this.stopTimer();
   }

   /**
    * The frame is capped at 5. Frames 1 and 3 switch the image, and frame 5 leaves the splash:
    * event 7 on a first start, otherwise event 0.
    */
   public final void update() {
      ++this.frame;
      if(this.frame > 5) {
         this.frame = 5;
      }

      switch(this.frame) {
      case 1:
      case 3:
         try {
            int imageIndex = 1 + (this.frame - 1) / 2;
            if(imageIndex > 2) {
               this.animator.setImage(this.images[2]);
            } else {
               this.animator.setImage(this.images[imageIndex]);
            }
         } catch (Exception ex) {
            ;
         }

         super.nextTime = super.now;
         // Requests a repaint so the new image is drawn.
         super.needsRepaint = true;
         break;
      case 5:
         // Frame 5 has no break and falls through to the empty cases; because the frame stays
         // capped at 5, each later update sends the event again.
         JeopardyApplet.drawLocked = false;
         if(GameMidlet.firstStart) {
            super.gameState.handleEvent(7);
         } else {
            JeopardyApplet.initialized = false;
            super.gameState.handleEvent(0);
         }
      case 2:
      case 4:
      default:
         break;
      }

   }

   public final void draw() {
      this.animator.render();
   }

   public final boolean onKey(int keyCode) {
      switch(keyCode) {
      case 11:
         super.gameState.toggleSound();
         return true;
      case 19:
         super.gameState.quit();
         return true;
      default:
         // Any other key code from 1 to 19 advances the splash by one frame.
         if(keyCode >= 1 && keyCode <= 19) {
            this.update();
            return true;
         }

         return false;
      }
   }

   public final boolean allocateFrames() {
      this.images = new Image[this.frameCount];
      // new never yields null, so this returns true unless the allocation throws.
      return this.images != null;
   }

   /**
    * Returns false when the art archive is not loaded. The imageIds entries are used as image ids in
    * the archive.
    */
   public final boolean onEnter() {
      ResourceArchive archive = ((JeopardyApplet)super.gameState).artResources;
      if(archive != null) {
         archive.init();

         for(byte i = 0; i < this.frameCount; ++i) {
            this.images[i] = archive.getImage(this.imageIds[i]);
         }

         return true;
      } else {
         return false;
      }
   }

   public final void onExit() {
      for(byte i = 0; i < this.frameCount; ++i) {
         this.images[i] = null;
      }

   }

   /**
    * frames must not exceed the length of imageIds, because onEnter reads one id for each frame.
    */
   public SplashScreen(byte frames, int[] imageIds, int color) {
      this.animator = new Sprite();
      this.frameCount = frames;
      this.imageIds = imageIds;
      this.animator.setHorizontalCenter();
      this.animator.setVerticalCenter();
      this.animator.setFillColor(color);
   }

   public Image[] images;
   public int[] imageIds;
   public byte frame;
   public byte frameCount;
   public Sprite animator;
}
