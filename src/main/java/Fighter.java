/**
 * A computer-controlled contestant whose hit points, power and per-category values are scaled at
 * construction by a color tier of 100, 150 or 200 percent. takeTurn is polled with a
 * JeopardyBoardScreen and acts on its stage. In stage 3 it chooses and highlights a cell, then
 * selects it after a delay. In stage 8 it fills buzzMeter until it buzzes in, and in stages 9 to
 * 11 it fills timer until it answers. chance builds up answer skill across calls and is cleared
 * after each answer. Every random number comes from nextRandom on the shared GameMidlet.
 */
public final class Fighter {

   public int team;
   public int lane;
   public int row;
   public int[] damageTable;
   public int health;
   public int power;
   public int buzzMeter;
   public int timer;
   public int maxHealth;
   public int chance;
   public byte counter;
   
   /**
    * hp and power are multiplied by 100 and dmgTable entries by 10, and then every value is scaled
    * by the color percent; for example, hp 5 with color 2 gives 500 * 150 / 100 = 750 health.
    * dmgTable needs at least 7 entries.
    */
   public Fighter(int hp, int power, int[] dmgTable, int teamIdx, int color, GameMidlet game) {
      this.damageTable = new int[7];
      this.maxHealth = hp * 100;
      this.power = power * 100;
      this.health = hp * 100;
      this.lane = -1;
      this.row = -1;
      this.team = teamIdx;
      this.rng = game;
      int pct;
      if(color == 2) {
         pct = 150;
      } else if(color == 3) {
         pct = 200;
      } else {
         pct = 100;
      }
      this.power = this.power * pct / 100;
      this.health = this.health * pct / 100;
      this.maxHealth = this.maxHealth * pct / 100;
      byte i = 0;

      while(i < 7) {
         this.damageTable[i] = dmgTable[i] * 10;
         this.damageTable[i] = this.damageTable[i] * pct / 100;
         ++i;
      }

   }

   public final int adjustHealth(boolean bonus, boolean minorBonus) {
      // The change is nextRandom(40) + 11 and is negated when bonus is false. Health is changed
      // only when minorBonus is false, and it is then clamped to the range 300 to 1400. The signed
      // change is returned either way.
      int healthChange = (byte)this.rng.nextRandom(40) + 1 + 10;
      if(!bonus) {
         healthChange = -healthChange;
      }

      if(!minorBonus) {
         this.health += healthChange;
         if(this.health > 1400) {
            this.health = 1400;
         } else if(this.health < 300) {
            this.health = 300;
         }
      }

      return healthChange;
   }

   public final int rollWager(int min, int bonus, JeopardyBoardScreen board) {
      // Moves from bonus toward min by a percentage roll, scales the result by (category value +
      // health) / 1000 and clamps it between bonus and min. For example, a roll of 50 with min
      // 1000 and bonus 200 gives 50 * 800 / 100 + 200 = 600, which stays 600 when value plus
      // health is 1000.
      int roll = (this.rng.nextRandom(101) * (min - bonus) / 100 + bonus) * (this.damageTable[board.getCategoryIndex()] + this.health) / 1000;
      if(roll > min) {
         roll = min;
      } else if(roll < bonus) {
         roll = bonus;
      }

      return roll;
   }

   public final byte chooseAnswer(JeopardyBoardScreen board) {
      int value = this.damageTable[board.getCategoryIndex()];
      this.chance = (this.rng.nextRandom(1600) + 1) * value / 200;
      int roll = this.rng.nextRandom(6400) + 1;
      this.chance += roll * (this.power + value / 2) / 1000;
      // The threshold maps a chance of 0 to 2500 and a chance of 10000 to 10000 out of 10000, so
      // even a chance of 0 gives the correct answer whenever pick is below 2500.
      int threshold = 2500 + 7500 * this.chance / 10000;
      int pick = this.rng.nextRandom(10000);
      byte result = 0;
      if(pick < threshold) {
         result = board.correctAnswer();
      } else {
         // otherwise pick one of the remaining wrong answers at random
         int choice = this.rng.nextRandom(4 - board.answeredCount - 1);
         ++choice;

         // choice says which of the open wrong answers to take. Each pass skips the correct and
         // already answered slots, and every pass but the last also steps past the current slot.
         // With correct answer 0, nothing answered and choice 2: the first pass moves to 1 and
         // then steps to 2, and the second pass stops at 2.
         while(choice > 0) {
            --choice;
            while(result == board.correctAnswer() || board.wasAnswered(result)) {
               ++result;
            }

            if(choice != 0) {
               ++result;
            }
         }
      }

      // Cleared so the next question starts fresh; stage 8 of takeTurn rebuilds chance only when
      // it is 0.
      this.chance = 0;
      return result;
   }

   public final boolean takeTurn(JeopardyBoardScreen bot) {
      int xCell;
      int yCell;
      switch(bot.stage) {
      case 3:
         if(bot.activePlayer == this.team) {
            // A lane of -1 means no cell has been chosen for this turn yet.
            if(this.lane == -1) {
               int[] layerWeights = new int[3];
               int totalWeight = 0;

               byte layerIndex;
               for(layerIndex = 0; layerIndex < 3; ++layerIndex) {
                  xCell = bot.roundMode == 0 ? layerIndex : layerIndex + 3;
                  // Each column weight is (category value * power + 180000) / 1000, and any
                  // roundMode other than 0 uses categories 3 to 5. For example, value 100 and
                  // power 500 give 230.
                  layerWeights[layerIndex] = (this.damageTable[(short)xCell] * this.power + 180000) / 1000;
                  totalWeight += layerWeights[layerIndex];
               }

               // weighted random choice of the column
               xCell = this.rng.nextRandom(totalWeight);
               layerIndex = -1;
               // Subtracts weights until the roll turns negative, which leaves layerIndex at the
               // column whose range holds the roll; with weights 230, 200 and 300 and a roll of
               // 250, column 1 is chosen.
               while(xCell >= 0) {
                  xCell -= layerWeights[++layerIndex];
               }

               this.lane = layerIndex;
               this.row = this.rng.nextRandom(5);
               boolean rowForward = true;
               boolean laneForward = true;

               // walk rows, then columns, until a free cell is found
               while(bot.cellGroup.getCell(this.lane, this.row) == -1) {
                  if(rowForward) {
                     if(this.row < 4) {
                        ++this.row;
                        continue;
                     }

                     this.row = bot.selectedRow;
                     rowForward = false;
                     continue;
                  }

                  if(this.row > 0) {
                     --this.row;
                     continue;
                  }

                  if(laneForward) {
                     if(this.lane < 2) {
                        ++this.lane;
                        this.row = bot.selectedRow;
                        rowForward = true;
                        continue;
                     }

                     laneForward = false;
                     continue;
                  }

                  if(this.lane > 0) {
                     --this.lane;
                     this.row = bot.selectedRow;
                     rowForward = true;
                     continue;
                  }

                  this.lane = bot.selectedColumn;
                  this.row = bot.selectedRow;
                  break;
               }

               // Clears the highlight on the old selection before the new cell is highlighted and
               // its category name is shown.
               bot.cellHighlight.setCell(bot.selectedColumn, bot.selectedRow, 0);
               bot.selectedColumn = this.lane;
               bot.selectedRow = this.row;
               bot.cellHighlight.setCell(bot.selectedColumn, bot.selectedRow, 1);
               bot.statusBar.setData(bot.categoryName());
               return true;
            }

            // Once a cell is highlighted, the next 23 calls return false. The call after that
            // selects the cell and resets lane, row and counter for the next pick.
            if(this.counter++ >= 23) {
               this.lane = -1;
               this.row = -1;
               this.counter = 0;
               bot.selectCell();
               return true;
            }
         }

         return false;
      case 8:
         // The player buzzes in only while its SpriteSet is not visible, roundMode is not 2 and
         // timeLimit is no longer positive. On a special cell, only the active player may buzz.
         if((!bot.isSpecialCell() || bot.activePlayer == this.team) && !bot.getPlayer((byte)this.team).visible && bot.roundMode != 2 && bot.timeLimit <= 0) {
            xCell = this.damageTable[bot.getCategoryIndex()];
            // chance is seeded once per question and then keeps growing on each call.
            if(this.chance == 0) {
               this.chance = (this.rng.nextRandom(1600) + 1) * xCell / 200;
            }

            yCell = this.rng.nextRandom(400);
            // buzzMeter and timer each grow by a random share of health plus category value. Here
            // timer is capped at 19200, below the 20000 that stages 9 to 11 require. A buzzMeter
            // above 10000 starts the answer and resets the meter.
            this.buzzMeter += yCell * (this.health + xCell) / 1000;
            yCell = this.rng.nextRandom(400);
            this.timer += yCell * (this.health + xCell) / 1000;
            if(this.timer > 19200) {
               this.timer = 19200;
            }

            yCell = this.rng.nextRandom(64);
            this.chance += yCell * (this.power + xCell / 2) / 1000;
            if(this.buzzMeter > 10000) {
               this.buzzMeter = 0;
               bot.beginAnswer((byte)this.team);
               return true;
            }
         }

         return false;
      case 9:
      case 10:
      case 11:
         if(!bot.isSpecialCell() || bot.activePlayer == this.team) {
            xCell = this.damageTable[bot.getCategoryIndex()];
            yCell = this.rng.nextRandom(400);
            this.timer += yCell * (this.health + xCell) / 1000;
            yCell = this.rng.nextRandom(64);
            this.chance += yCell * (this.power + xCell / 2) / 1000;
            if(bot.activePlayer == this.team && this.timer > 20000) {
               int threshold;
               // The baseline is the odds of a blind guess among the answers left, for example
               // 10000 / 4 = 2500 with none answered or 3333 with one answered. chance then raises
               // the threshold toward 10000.
               yCell = 10000 / (4 - bot.answeredCount);
               threshold = yCell + (10000 - yCell) * this.chance / 10000;
               int pick = this.rng.nextRandom(10000);
               byte answer = 0;
               if(pick < threshold) {
                  answer = bot.correctAnswer();
               } else {
                  int choice = this.rng.nextRandom(4 - bot.answeredCount - 1);
                  ++choice;

                  while(choice > 0) {
                     --choice;
                     while(answer == bot.correctAnswer() || bot.wasAnswered(answer)) {
                        ++answer;
                     }

                     if(choice != 0) {
                        ++answer;
                     }
                  }
               }

               // Both are cleared so the next answer starts from zero.
               this.chance = this.timer = 0;
               bot.judgeAnswer(answer);
               return true;
            }
         }

         return false;
      default:
         return false;
      }
   }

   public GameMidlet rng;
}
