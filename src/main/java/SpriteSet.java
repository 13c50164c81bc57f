/*
 * Holds one player's animations and score box. setState switches a group at once and records the
 * new state as pending. setStateInternal changes only the current state, so updateGroups returns
 * the group to its pending state when the animation reaches frame playMode - 1. move adds to the
 * score, plays a reaction in group 1, sets group 3 by the sign of the score and adjusts the
 * owner's health. freeze shows group 2 state 0, hides the other groups and blocks any further
 * changes.
 */
import javax.microedition.lcdui.Image;

/**
 * Per-player sprite groups indexed as sprites[group][state][part]. Only the current state of each
 * group is visible. score is the number shown in the text box.
 */
public final class SpriteSet {

   public final void refresh() {
      // Converts the score to display bytes and puts them in the text box.
      byte[] value = PagedTextBox.numberBytes(this.score);
      this.scoreBox.setData(value);
   }

   public final void setState(byte group, byte index) {
      if(!this.frozen) {
         for(byte i = 0; i < this.spritesPerGroup[group]; ++i) {
            // Hides every part of the old state before showing the new one. If index equals the
            // current state, its parts restart at frame 0 and stay visible.
            this.sprites[group][this.current[group]][i].hasImage = false;
            this.sprites[group][index][i].setFrame(0);
            this.sprites[group][index][i].hasImage = true;
         }

         this.current[group] = index;
         // Setting pending as well keeps updateGroups from undoing this change.
         this.pending[group] = index;
      }
   }

   public final void freeze() {
      // Called before frozen is set, because setState does nothing once the set is frozen.
      this.setState((byte)2, (byte)0);

      for(byte i = 0; i < this.groupCount; ++i) {
         if(i != 2) {
            for(byte j = 0; j < this.spritesPerGroup[i]; ++j) {
               // Groups with no states are skipped, since sprites[i] is empty there and indexing
               // current[i] would throw.
               if(this.groupSizes[i] > 0) {
                  this.sprites[i][this.current[i]][j].hasImage = false;
               }
            }
         }
      }

      this.frozen = true;
   }

   public final boolean updateGroups() {
      boolean done = false;

      for(byte i = 0; i < this.groupCount; ++i) {
         // Only groups whose current state differs from pending are checked, and the group
         // switches back when its first part reaches frame playMode - 1.
         if(this.groupSizes[i] > 0 && this.current[i] != this.pending[i] && this.sprites[i][this.current[i]][0].frameIndex == this.sprites[i][this.current[i]][0].playMode - 1) {
            this.setStateInternal(i, this.pending[i]);
            done = true;
         }
      }

      return done;
   }

   public final void hideGroup(int idx) {
      for(byte i = 0; i < this.groupSizes[idx]; ++i) {
         for(byte j = 0; j < this.spritesPerGroup[idx]; ++j) {
            this.sprites[idx][i][j].hasImage = false;
         }
      }

   }

   private void setStateInternal(byte group, byte index) {
      // Unlike setState, this checks bounds and leaves pending unchanged, so the new state is
      // temporary.
      if(group < this.groupCount && index < this.groupSizes[group] && !this.frozen) {
         for(byte i = 0; i < this.spritesPerGroup[group]; ++i) {
            this.sprites[group][this.current[group]][i].hasImage = false;
            this.sprites[group][index][i].setFrame(0);
            this.sprites[group][index][i].hasImage = true;
         }

         this.current[group] = index;
      }
   }

   public final void move(int amount) {
      // An amount of 1000 or more selects state 3, 1 to 999 selects 2, -1000 or less selects 4,
      // -999 to -1 selects 1, and 0 leaves group 1 as it is.
      if(amount >= 1000) {
         this.setStateInternal((byte)1, (byte)3);
      } else if(amount > 0) {
         this.setStateInternal((byte)1, (byte)2);
      } else if(amount <= -1000) {
         this.setStateInternal((byte)1, (byte)4);
      } else if(amount < 0) {
         this.setStateInternal((byte)1, (byte)1);
      }

      this.score += amount;
      this.refresh();
      // Group 3 uses state 1 for a negative score and state 0 otherwise, and it switches only when
      // the state does not match the sign.
      if(this.score < 0 && this.current[3] == 0) {
         this.setState((byte)3, (byte)1);
      } else if(this.score >= 0 && this.current[3] == 1) {
         this.setState((byte)3, (byte)0);
      }

      if(this.owner != null) {
         // An amount of zero counts as a loss for the owner's health.
         if(amount > 0) {
            this.owner.adjustHealth(true, false);
         } else {
            this.owner.adjustHealth(false, false);
         }
      }

   }

   public SpriteSet(int playerIndex, Fighter hp, Image[][] images, byte numGroups, byte[] spritesPerGroup, byte[][] frameCount, byte[][] frameWidth, byte[][] halfHeight, byte[] spriteRow, byte[][] animId, byte[][][][] frameSpeed, int centerX, int baseY, TileMap spriteTable, byte[] bytes, JeopardyApplet applet) {
      this.scoreBox = new PagedTextBox((byte)0);
      this.groupCount = numGroups;
      this.spritesPerGroup = spritesPerGroup;
      this.groupSizes = spriteRow;
      this.images = images;
      this.frameSeq = bytes;
      this.owner = hp;
      this.id = playerIndex;
      this.scoreBox.font = applet.scoreFont;
      this.current = new byte[numGroups];
      this.pending = new byte[numGroups];
      this.sprites = new Animation[numGroups][][];

      byte i;
      byte j;
      for(i = 0; i < numGroups; ++i) {
         this.sprites[i] = new Animation[spriteRow[i]][];

         for(j = 0; j < spriteRow[i]; ++j) {
            this.sprites[i][j] = new Animation[spritesPerGroup[i]];

            for(byte k = 0; k < spritesPerGroup[i]; ++k) {
               if(this.images[i][k] == null) {
                  this.sprites[i][j][k] = new Animation(null, 0);
               } else {
                  // The frame width is the image width divided by the frame count; a 120 px strip
                  // with 4 frames gives 30.
                  this.sprites[i][j][k] = new Animation(images[i][k], images[i][k].getWidth() / frameCount[i][k]);
               }

               this.sprites[i][j][k].setAnimation(animId[i][j], frameSpeed[i][j][k]);
               this.sprites[i][j][k].setOffset(-frameCount[i][k] / 2 + centerX + frameWidth[i][k], baseY + halfHeight[i][k]);
               // Only state 0 starts visible, which matches current starting at 0 for each group.
               if(j != 0) {
                  this.sprites[i][j][k].hasImage = false;
               }

               spriteTable.addAnimation(this.sprites[i][j][k]);
            }
         }
      }

      // Places a 34 by 12 score box centered on centerX, 50 pixels below baseY.
      this.scoreBox.setBounds(centerX - 17, baseY + 50, 34, 12);
      this.scoreBox.setHorizontalCenter();
      this.refresh();
   }

   public int score;
   public PagedTextBox scoreBox;
   public byte[] current;
   public byte[] pending;
   /**
    * Read by Fighter, which does not buzz in while this is true.
    */
   public boolean visible;
   public Fighter owner;
   public int id;
   public byte[] groupSizes;
   public byte[] frameSeq;
   public byte groupCount;
   public Animation[][][] sprites;
   public byte[] spritesPerGroup;
   public Image[][] images;
   public boolean frozen;
}
