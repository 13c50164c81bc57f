/*
 * Lays out and draws glyph-coded text inside a rectangular box, in one of three modes fixed at
 * construction: 0 wraps text into scrollable lines, 1 also splits it into pages at code -3 and
 * highlights the current page, and 2 shows a single line that scrolls sideways when it is too
 * wide. setBounds sizes the row tables, setData breaks the bytes into lines (lineStarts,
 * lineWidths, pageStarts), and placeRows turns scrollTop and the line widths into the row
 * positions in itemX and itemY that render reads. Any change of bounds, text or scrollTop is
 * therefore followed by placeRows before drawing. The paging and scrolling methods move scrollTop
 * and set animFrames, which tick counts back to zero; in mode 2 tick advances scrollOffset
 * instead. Every method first compares a static gate value with an entry of SplashCanvas.keys and,
 * on a mismatch, returns at once with false, zero or null. The static helpers build, split and
 * join glyph byte arrays.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public final class PagedTextBox extends Sprite
{
   public TileSheet font;
   /**
    * Layout mode: 2 selects the single-line branch everywhere, 1 enables page tracking, and any
    * other value is plain wrapped text.
    */
   public byte textMode;
   public int capacity;
   public int rowsPerPage;
   /**
    * Screen x of each visible row, indexed by row on screen rather than by line; filled by
    * placeRows and sized to rowsPerPage in setBounds.
    */
   public int[] itemX;
   public int[] itemY;
   public int lineCount;
   public int scrollTop;
   /**
    * Pixel width of each wrapped line; in mode 2 a single slot holding the width of the whole
    * text. The table holds capacity times rowsPerPage entries.
    */
   public int[] lineWidths;
   /**
    * Byte offset in data where each line begins; a line's bytes run up to the next line's start,
    * or to dataLength for the last line.
    */
   public int[] lineStarts;
   public int dataLength;
   public byte[] data;
   public int pageIndex;
   public int pageCount;
   /**
    * Line index at which each page starts, stored as bytes; entry 0 is set by countPages and the
    * rest are filled while setData wraps the text.
    */
   public byte[] pageStarts;
   /**
    * Extra vertical space inserted above the first row and after each page's last row when mode 1
    * text is vertically centred.
    */
   public int extraGap;
   public int lineGap;
   public int spaceWidth;
   public int itemGap;
   public int padding;
   public int rightMargin;
   public boolean numberedPages;
   /**
    * Byte offset in data that render marks with a filled box; -1 matches no offset, so nothing is
    * marked.
    */
   public int highlightIndex;
   public int scrollStep;
   public int scrollOffset;
   /**
    * Mode 2 scroll phase: 0 moves forward and 1 back in an endless loop, while 2 moves forward, 3
    * back, and 4 stops after one pass.
    */
   public byte scrollState;
   public int maxScroll;
   /**
    * Signed countdown set to 2 after scrolling down and -2 after scrolling up; its sign tells
    * render which arrow to emphasise, and tick steps it toward zero.
    */
   public byte animFrames;
   // Guard values compared with SplashCanvas.keys before each method does its work
   public static int gateFourteen = 1054;
   public static int gateFifteen = 54984;
   public static int gateSixteen = 12929;
   public static int gateSeventeen = 11688;

   /**
    * Paged mode starts on page 0; other modes use -1, which render takes to mean no page
    * highlight. Mode 2 needs a one-entry width table because placeRows and clear write
    * lineWidths[0] directly.
    */
   public PagedTextBox(byte mode) 
   {
      this.capacity = 0;
      this.rowsPerPage = 0;
      this.itemX = null;
      this.itemY = null;
      this.lineCount = 0;
      this.scrollTop = 0;
      this.lineWidths = null;
      this.lineStarts = null;
      this.dataLength = 0;
      this.data = null;
      this.pageIndex = 0;
      this.pageCount = 0;
      this.pageStarts = null;
      this.extraGap = 0;
      this.lineGap = 1;
      this.spaceWidth = 4;
      this.itemGap = 2;
      this.padding = 1;
      this.rightMargin = 0;
      this.numberedPages = false;
      this.highlightIndex = -1;
      this.scrollStep = 1;
      this.scrollOffset = 0;
      this.scrollState = 0;
      this.maxScroll = 0;
      this.animFrames = 0;
      this.font = canvas.font;
      this.textMode = mode;
      this.pageIndex = mode == 1 ? 0 : -1;
      if(mode == 2)
      {
         this.lineWidths = new int[1];
         this.lineWidths[0] = 0;
         this.padding = 3;
      }

   }

   /**
    * Begins a single forward-and-back pass for mode 2: tick moves the state from 2 to 3 at the far
    * end and to 4 on return, where scrolling stops.
    */
   public final void startScrollPass()
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return;
      }

      this.scrollState = 2;
      this.scrollOffset = 0;
   }

   /**
    * Steps back one page and scrolls up only if that page's first line lies above the view, so a
    * page already on screen does not move. Returns true whenever the page index changed, even with
    * no scroll.
    */
   public final boolean prevPage()
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return false;
      }

      if(this.pageIndex > 0)
      {
         --this.pageIndex;
         if(this.pageStarts != null && this.pageIndex < this.pageCount && this.pageStarts[this.pageIndex] < this.scrollTop)
         {
            this.scrollTop = this.pageStarts[this.pageIndex];
            this.placeRows();
            this.animFrames = -2;
         }

         return true;
      } else
      {
         return false;
      }
   }

   public final boolean nextPage()
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return false;
      }

      if(this.pageIndex < this.pageCount - 1)
      {
         ++this.pageIndex;
         if(this.pageStarts != null && this.pageIndex < this.pageCount && this.pageStarts[this.pageIndex] + this.pageLength(this.pageIndex) - this.rowsPerPage > this.scrollTop)
         {
            this.scrollTop = this.pageStarts[this.pageIndex] + this.pageLength(this.pageIndex) - this.rowsPerPage;
            this.placeRows();
            this.animFrames = 2;
         }

         return true;
      } else
      {
         return false;
      }
   }

   /**
    * Scrolls one line down only while lines remain below the last visible row, so scrollTop never
    * exceeds lineCount minus rowsPerPage.
    */
   public final boolean scrollDown()
   {
      if(gateSixteen != SplashCanvas.keys[16])
      {
         return false;
      }

      if(this.scrollTop + this.rowsPerPage < this.lineCount)
      {
         ++this.scrollTop;
         this.placeRows();
         this.animFrames = 2;
         return true;
      } else
      {
         return false;
      }
   }

   public final boolean scrollUp()
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return false;
      }

      if(this.scrollTop > 0)
      {
         --this.scrollTop;
         this.placeRows();
         this.animFrames = -2;
         return true;
      } else
      {
         return false;
      }
   }

   /**
    * Reallocates the line tables to newCapacity times rowsPerPage slots. Old entries are kept only
    * when newCapacity is above 1, so grow(1) from setBounds discards any previous layout. The copy
    * count is clamped in case rowsPerPage shrank.
    */
   private void grow(int newCapacity)
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return;
      }

      int[] widths = new int[newCapacity * this.rowsPerPage];
      int[] starts = new int[newCapacity * this.rowsPerPage];
      if(newCapacity > 1)
      {
         int count = this.capacity * this.rowsPerPage;
         if(count > widths.length)
         {
            count = widths.length;
         }

         for(int index = 0; index < count; ++index)
         {
            widths[index] = this.lineWidths[index];
            starts[index] = this.lineStarts[index];
         }
      }

      this.lineWidths = widths;
      this.lineStarts = starts;
      this.capacity = newCapacity;
   }

   /**
    * Appends one line, doubling capacity until the tables have room. Example: with rowsPerPage 5
    * and capacity 1 there are five slots, and the sixth line grows the tables to capacity 2, or
    * ten slots. Any exception is printed and the line is lost.
    */
   private void addEntry(int width, int start)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return;
      }

      try
      {
         while(this.lineCount >= this.capacity * this.rowsPerPage)
         {
            this.grow(this.capacity + this.capacity);
         }

         this.lineWidths[this.lineCount] = width;
         this.lineStarts[this.lineCount] = start;
         ++this.lineCount;
      } catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Computes where every visible row goes, or, in mode 2, the text's total width and how far it
    * may scroll.
    */
   private void placeRows()
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return;
      }

      int visibleRows;
      if(this.textMode != 2)
      {
         // Rows are spread over the box height only for the lines that exist, so a short text is
         // not laid out as if it had rowsPerPage lines.
         visibleRows = this.rowsPerPage <= this.lineCount ? this.rowsPerPage : this.lineCount;
         if(!this.isVerticalCenter() && !this.isVerticalFit())
         {
            this.itemGap = 2;
         } else
         {
            // Even spacing with a gap above, between and below the rows. Example: height 100 with
            // 5 rows of height 10 gives (100 - 50) / 6 = 8.
            this.itemGap = (this.bounds[3] - visibleRows * this.font.cellHeight) / (visibleRows + 1);
         }

         this.extraGap = 0;
         if(this.isVerticalCenter() && this.textMode == 1 && this.itemGap > 2)
         {
            this.itemGap = 2;
            // In centred paged mode the row gap is capped at 2, and the leftover height is shared
            // among the gaps that countVisiblePages counts: one above the first row and one after
            // each page end shown above the bottom row. rowY adds extraGap at exactly those
            // places.
            this.extraGap = (this.bounds[3] - visibleRows * this.font.cellHeight - (visibleRows + 1) * this.itemGap) / this.countVisiblePages();
         }

         if(this.isVerticalFit() && this.itemGap > 2)
         {
            this.itemGap = 2;
         }

         // Rows are placed in ascending order because rowY builds each row's y from the previous
         // row's itemY.
         for(int row = 0; row < this.rowsPerPage; ++row)
         {
            this.itemX[row] = this.columnX(row);
            this.itemY[row] = this.rowY(row);
         }

      } else
      {
         // Single-line mode: measure the whole text to know how far it can scroll
         this.lineWidths[0] = 0;

         for(int index = 0; index < this.dataLength; ++index)
         {
            byte code;
            // Break codes take no width here, code 0 adds a space, code -110 is skipped, and every
            // other glyph adds its width plus lineGap unless a space follows.
            if((code = this.data[index]) != -3 && code != -67 && code != -5)
            {
               if(code == 0)
               {
                  this.lineWidths[0] += this.spaceWidth;
               } else if(code != -110)
               {
                  this.lineWidths[0] += this.font.charWidth(code);
                  if(index + 1 < this.dataLength && this.data[index + 1] != 0)
                  {
                     this.lineWidths[0] += this.lineGap;
                  }
               }
            }
         }

         // maxScroll is how far the text overruns the box width inside both paddings, clamped to 0
         // when the text fits.
         this.maxScroll = this.lineWidths[0] - (this.bounds[2] - 2 * this.padding);
         if(this.maxScroll < 0)
         {
            this.maxScroll = 0;
         }

      }
   }

   /**
    * Left-aligns at padding, or centres the line within the width minus rightMargin. Example:
    * width 120 and a 60-pixel line give an offset of 30. It reads the width of line scrollTop +
    * row.
    */
   private int columnX(int row)
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return 0;
      } else
      {
         int offset = this.padding;
         if(this.isHorizontalCenter() || this.isHorizontalFit())
         {
            offset = (this.bounds[2] - this.lineWidths[this.scrollTop + row] - this.rightMargin) / 2;
         }

         return this.bounds[0] + offset;
      }
   }

   /**
    * Each row sits one cell height plus a gap below the previous row. After a row holding a page's
    * last line in centred paged mode, both itemGap and extraGap are added, which separates the
    * pages.
    */
   private int rowY(int row)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return 0;
      } else
      {
         int base;
         int gap;
         if(row > 0)
         {
            if(this.isVerticalCenter() && this.textMode == 1 && this.hasMarkerAt(row - 1 + this.scrollTop))
            {
               base = this.itemY[row - 1] + this.font.cellHeight + this.itemGap;
               gap = this.extraGap;
            } else
            {
               base = this.itemY[row - 1] + this.font.cellHeight;
               gap = this.itemGap;
            }
         } else
         {
            if(this.isVerticalFit())
            {
               int visibleRows = this.rowsPerPage <= this.lineCount ? this.rowsPerPage : this.lineCount;
               // Fit mode centres the block: the height left after all rows and gaps is halved and
               // added below the top gap; if nothing is left, rows start one gap below the top.
               int spare = this.bounds[3] - (visibleRows * this.font.cellHeight + this.itemGap * (visibleRows + 1));
               return spare > 0 ? this.bounds[1] + this.itemGap + spare / 2 : this.bounds[1] + this.itemGap;
            }

            if(this.isVerticalCenter() && this.textMode == 1)
            {
               base = this.bounds[1] + this.itemGap;
               gap = this.extraGap;
            } else
            {
               base = this.bounds[1];
               gap = this.itemGap;
            }
         }

         return base + gap;
      }
   }

   /**
    * Changing the size rebuilds the layout, so the current text is copied first and wrapped again
    * after grow(1) has reset the tables.
    */
   public final void setBounds(int left, int top, int width, int height)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return;
      }

      super.setBounds(left, top, width, height);
      if(this.textMode != 2)
      {
         byte[] saved = null;
         if(this.data != null)
         {
            saved = this.getData();
         }

         this.itemGap = 2;
         // Number of rows that fit with a 2-pixel gap per row. Example: height 100 and cell height
         // 10 give (100 - 2) / 12 = 8 rows; a box shorter than one row with two gaps still gets 1.
         this.rowsPerPage = height < 2 * this.itemGap + this.font.cellHeight ? 1 : (height - this.itemGap) / (this.itemGap + this.font.cellHeight);
         this.itemX = new int[this.rowsPerPage];
         this.itemY = new int[this.rowsPerPage];
         this.grow(1);
         if(this.data != null)
         {
            this.setData(saved);
         }
      } else if(this.textMode == 2)
      {
         this.placeRows();
         return;
      }

   }

   /**
    * Moves the box to a new left and top while keeping its width and height, then repositions the
    * rows.
    */
   public final void setSize(int left, int top)
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return;
      }

      super.setBounds(left, top, this.bounds[2], this.bounds[3]);
      this.placeRows();
   }

   /**
    * Advances one animation step and returns whether the caller should redraw. In mode 2,
    * scrollOffset moves by scrollStep and is clamped at either end. Example: maxScroll 5 and step
    * 2 give 2, 4, then 5 with a reversal. Other modes return true only on the tick where
    * animFrames reaches zero.
    */
   public final boolean tick()
   {
      if(gateSixteen != SplashCanvas.keys[16])
      {
         return false;
      }

      if(this.textMode == 2)
      {
         if(this.maxScroll > 0)
         {
            if(this.scrollState == 0 || this.scrollState == 2)
            {
               this.scrollOffset += this.scrollStep;
               if(this.scrollOffset < this.maxScroll)
               {
                  return true;
               }

               this.scrollOffset = this.maxScroll;
               this.scrollState = (byte)(this.scrollState == 2 ? 3 : 1);
               return true;
            }

            if(this.scrollState == 1 || this.scrollState == 3)
            {
               this.scrollOffset -= this.scrollStep;
               if(this.scrollOffset > 0)
               {
                  return true;
               }

               this.scrollOffset = 0;
               this.scrollState = (byte)(this.scrollState == 3 ? 4 : 0);
               return true;
            }

            // State 4 ends up here: the pass is over, so scrollOffset stays where it is, but the
            // call still reports true.
            return true;
         }

         return false;
      } else
      {
         if(this.animFrames > 0)
         {
            --this.animFrames;
            if(this.animFrames == 0)
            {
               return true;
            }
         } else
         {
            if(this.animFrames < 0)
            {
               ++this.animFrames;
               if(this.animFrames == 0)
               {
                  return true;
               }

               return false;
            }

            return false;
         }

         return false;
      }
   }

   public final void setTextById(int id)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return;
      }

      // Loads a text resource by id and lays it out as with setData.
      this.setData(GameScreen.textTable.getResource(id));
   }

   /**
    * Stores a private copy of text; null clears the box instead. In mode 2 this restarts the
    * scroll, keeping a one-pass request as state 2, and otherwise lays out wrapped lines and page
    * starts before placing rows.
    */
   public final void setData(byte[] text)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return;
      }

      if(text == null)
      {
         this.clear();
      } else
      {
         this.dataLength = text.length;
         this.data = new byte[this.dataLength];
         System.arraycopy(text, 0, this.data, 0, this.dataLength);
         if(this.textMode != 2)
         {
            // Without rows the box was never sized, so it takes the full layout size; setBounds
            // then calls setData again with a copy of the text, and the wrap happens there.
            if(this.rowsPerPage == 0)
            {
               this.setBounds(0, 0, Layout.width, Layout.height);
               return;
            }

            int page = 0;
            if(this.textMode == 1)
            {
               this.countPages();
            }

            this.lineCount = 0;
            int pos = 0;
            int wordStart = 0;

            // Codes -3 (page break), -67 (line break) and -5 (rule) end a line
            while(pos < this.dataLength)
            {
               while(wordStart < this.dataLength && this.data[wordStart] == 0)
               {
                  ++wordStart;
               }

               int lineWidth = 0;
               int lineStart = wordStart;

               // One line is filled while its width plus both paddings stays below the usable
               // width. Each round takes a run of spaces followed by a word.
               while(pos < this.dataLength && lineWidth + this.padding + this.padding < this.bounds[2] - this.rightMargin - 0)
               {
                  if(pos < this.dataLength && (this.data[pos] == -3 || this.data[pos] == -67 || this.data[pos] == -5))
                  {
                     if(this.textMode == 1 && this.data[pos] == -3)
                     {
                        // A page break begins the next page on the line after this one, because
                        // this line is not yet counted in lineCount.
                        this.pageStarts[++page] = (byte)(this.lineCount + 1);
                     }

                     ++pos;
                     wordStart = pos;
                     break;
                  }

                  int spaces;
                  for(spaces = 0; pos < this.dataLength && this.data[pos] == 0; ++pos)
                  {
                     ++spaces;
                  }

                  int wordWidth = 0;

                  // Measures one word, stopping at a space or a break code. Codes -64 to -33 use
                  // the width of canvas image code + 64 when that image exists.
                  for(wordStart = pos; pos < this.dataLength && this.data[pos] != 0 && this.data[pos] != -3 && this.data[pos] != -67 && this.data[pos] != -5; ++pos)
                  {
                     if(wordWidth > 0)
                     {
                        wordWidth += this.lineGap;
                     }

                     if(this.data[pos] >= -64 && this.data[pos] <= -33 && null != canvas.getImage(this.data[pos] - -64))
                     {
                        wordWidth += canvas.getImage(this.data[pos] - -64).getWidth();
                     } else
                     {
                        wordWidth += this.font.charWidth(this.data[pos]);
                     }

                     // A word too wide for an empty line is cut here
                     if(lineWidth == 0 && lineWidth + spaces * this.spaceWidth + wordWidth + this.padding + this.padding >= this.bounds[2] - this.rightMargin - 0)
                     {
                        // The glyph that overflowed stays on this line. A page or line break right
                        // after the cut is consumed, so it does not also produce an empty line.
                        ++pos;
                        if(pos < this.dataLength && (this.data[pos] == -3 || this.data[pos] == -67))
                        {
                           if(this.textMode == 1 && this.data[pos] == -3)
                           {
                              this.pageStarts[++page] = (byte)(this.lineCount + 1);
                           }

                           ++pos;
                        }

                        lineWidth = wordWidth;
                        wordStart = pos;
                        break;
                     }
                  }

                  if(lineWidth > 0)
                  {
                     if(lineWidth + spaces * this.spaceWidth + wordWidth + this.padding + this.padding >= this.bounds[2] - this.rightMargin - 0)
                     {
                        // The word does not fit, so the position rewinds to its first glyph and it
                        // starts the next line. The spaces before it stay in this line's byte
                        // range.
                        pos = wordStart;
                        break;
                     }

                     lineWidth += spaces * this.spaceWidth + wordWidth;
                  } else
                  {
                     // The first word on a line takes its width without the spaces before it, so
                     // leading spaces never widen a line.
                     lineWidth = wordWidth;
                     if(!this.numberedPages)
                     {
                        continue;
                     }

                     // Leaves two cells in front of the line for the page number and marker that
                     // render draws when numberedPages is set.
                     lineWidth += this.font.cellWidth * 2;
                  }
               }

               this.addEntry(lineWidth, lineStart);
            }

            // Text ending in a page or line break gets a final empty line, so the position after
            // the break has a row.
            if(this.dataLength > 0 && (this.data[this.dataLength - 1] == -3 || this.data[this.dataLength - 1] == -67))
            {
               this.addEntry(0, wordStart);
            }
         } else
         {
            this.scrollOffset = 0;
            this.scrollState = (byte)(this.scrollState == 2 || this.scrollState == 3 || this.scrollState == 4 ? 2 : 0);
         }

         this.placeRows();
      }
   }

   /**
    * Draws the text: the current page's background box, each visible row's glyphs, images, rules
    * and cursor, and the scroll arrows. In mode 2 it draws the clipped single line at its scroll
    * offset.
    */
   public final void render()
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return;
      }

      super.render();
      if(this.textMode != 2)
      {
         if(this.pageIndex != -1 && this.pageStarts != null && this.pageIndex < this.pageCount)
         {
            // The box spans from just above the page's first row to two pixels below its last row.
            // Rows are indexed relative to scrollTop, so both page ends are expected to be on
            // screen.
            int[] pageRect = new int[]{this.bounds[0] + 1, this.itemY[this.pageStarts[this.pageIndex] - this.scrollTop] - 1, this.bounds[2] - 2, this.itemY[this.pageStarts[this.pageIndex] + this.pageLength(this.pageIndex) - 1 - this.scrollTop] + this.font.cellHeight + 2 - this.itemY[this.pageStarts[this.pageIndex] - this.scrollTop]};
            canvas.fillRect(pageRect, 0x2390d3);
         }

         int markerPage = 0;

         for(int row = 0; row < this.rowsPerPage && this.scrollTop + row < this.lineCount; ++row)
         {
            int drawX = this.itemX[row];
            int drawY = this.itemY[row];
            int start = this.lineStarts[this.scrollTop + row];
            int end = this.scrollTop + row + 1 < this.lineCount ? this.lineStarts[this.scrollTop + row + 1] : this.dataLength;
            if(this.numberedPages && this.pageStarts != null && this.pageIndex < this.pageCount)
            {
               // markerPage only moves forward, since rows are drawn in order. It stops at the
               // first page starting at or after the current line.
               while(markerPage < this.pageCount && row + this.scrollTop > this.pageStarts[markerPage])
               {
                  ++markerPage;
               }

               // Page number and marker in front of the first line of a page
               if(markerPage < this.pageCount && row + this.scrollTop == this.pageStarts[markerPage])
               {
                  // drawTile returns the width it drew, so the page number glyph (digit codes
                  // start at 16, numbered from 1) is followed by lineGap and then tile 14.
                  int markerX = drawX + this.font.drawTile(16 + markerPage + 1, drawX, drawY, null) + this.lineGap;
                  this.font.drawTile(14, markerX, drawY, null);
               }

               // Matches the two cells that setData reserved at the start of each line when
               // numberedPages is set.
               drawX += this.font.cellWidth * 2;
            }

            for(int index = start; index < end; ++index)
            {
               if(index == this.highlightIndex)
               {
                  // The cursor box is as wide as the marked byte: zero for break codes, one space,
                  // or the glyph's drawn width plus lineGap. Because drawTile draws while
                  // measuring, the glyph is drawn again on top of the box below.
                  int[] cursor = new int[]{drawX, drawY, 0, this.font.cellHeight};
                  switch(this.data[index])
                  {
                  case -67:
                  case -5:
                  case -3:
                     cursor[2] = 0;
                     break;
                  case 0:
                     cursor[2] = this.spaceWidth;
                     break;
                  default:
                     cursor[2] = this.font.drawTile(this.data[index], drawX, drawY, null);
                     if(index + 1 < end && this.data[index + 1] != 0)
                     {
                        cursor[2] += this.lineGap;
                     }
                  }

                  canvas.fillRect(cursor, 0x6e);
               }

               switch(this.data[index])
               {
               case 0:
                  drawX += this.spaceWidth;
                  break;
               case -3:
                  break;
               case -67:
                  break;
               case -5:
                  // A rule code draws a horizontal line across the full box width at mid-cell
                  // height and does not advance drawX.
                  int[] rule = new int[]{this.bounds[0], drawY + this.font.cellHeight / 2, this.bounds[0] + this.bounds[2], drawY + this.font.cellHeight / 2};
                  canvas.drawLine(rule, 0xffffff);
                  break;
               default:
                  if(this.data[index] >= -64 && this.data[index] <= -33 && null != canvas.getImage(this.data[index] - -64))
                  {
                     Image image = canvas.getImage(this.data[index] - -64);
                     canvas.drawImageClipped(new int[]{drawX, drawY, image.getWidth(), image.getHeight()}, image, 0, 0, null);
                     drawX += image.getWidth();
                  } else
                  {
                     drawX += this.font.drawTile(this.data[index], drawX, drawY, null);
                  }

                  if(index + 1 < end && this.data[index + 1] != 0)
                  {
                     drawX += this.lineGap;
                  }
               }
            }
         }

         int wedgeShift = 0;
         if(this.textMode == 1 || this.textMode == 0)
         {
            // In modes 0 and 1 the arrows sit 4 pixels further right, since the shift is
            // subtracted from the x position.
            wedgeShift = -4;
         }

         if(this.scrollTop + this.rowsPerPage < this.lineCount)
         {
            // The down arrow appears only while lines remain below the view, and is emphasised
            // just after a downward scroll; the up arrow below works the same way for lines above.
            canvas.drawWedge(this.bounds[0] + this.bounds[2] - this.rightMargin + 1 - wedgeShift, this.bounds[1] + this.bounds[3] - 7 + 0, 6, false, this.animFrames > 0);
         }

         if(this.scrollTop > 0)
         {
            canvas.drawWedge(this.bounds[0] + this.bounds[2] - this.rightMargin + 1 - wedgeShift, this.bounds[1] + this.bounds[3] - 15 + 0, 6, true, this.animFrames < 0);
         }

      } else
      {
         if(this.textMode == 2)
         {
            // Text sits one padding below the top, or is centred vertically when the box is
            // vertically centred or fitted.
            int textY = !this.isVerticalCenter() && !this.isVerticalFit() ? this.padding : (this.bounds[3] - this.font.cellHeight) / 2;
            textY = this.bounds[1] + textY;
            int leftEdge = this.bounds[0];
            int rightEdge = this.bounds[0] + this.bounds[2];
            int textX = 0;
            // A scrolling line starts left of the box by scrollOffset. The isVisible branch pins
            // short text to the left padding, and otherwise short text is centred on its measured
            // width.
            if(this.maxScroll > 0)
            {
               textX = this.bounds[0] + this.padding - this.scrollOffset;
            } else if(this.isVisible())
            {
               textX = this.bounds[0] + this.padding;
            } else if(this.isHorizontalCenter() || this.isHorizontalFit())
            {
               textX = this.bounds[0] + (this.bounds[2] - this.lineWidths[0]) / 2;
            }

            int[] clip = new int[]{this.bounds[0], this.bounds[1], this.bounds[2], this.bounds[3]};

            for(int index = 0; index < this.dataLength; ++index)
            {
               // Drawing stops once the pen passes the right edge, since later glyphs could not be
               // seen.
               if(textX > rightEdge)
               {
                  break;
               }

               switch(this.data[index])
               {
               case 0:
                  textX += this.spaceWidth;
                  break;
               case -3:
               case -67:
               case -5:
               case -110:
                  break;
               default:
                  // Glyphs left of the box are only measured, not drawn
                  if(textX < leftEdge - this.font.charWidth(this.data[index]))
                  {
                     textX += this.font.charWidth(this.data[index]);
                  } else
                  {
                     textX += this.font.drawTile(this.data[index], textX, textY, clip);
                  }

                  if(index + 1 < this.dataLength && this.data[index + 1] != 0)
                  {
                     textX += this.lineGap;
                  }
               }
            }

         }
      }
   }

   /**
    * Drops the text and line count and resets scrolling. Mode 2 also zeroes its width and scroll
    * range, so tick stops reporting motion.
    */
   public final void clear()
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return;
      }

      this.lineCount = 0;
      this.scrollTop = 0;
      this.data = null;
      this.dataLength = 0;
      if(this.textMode == 2)
      {
         this.lineWidths[0] = 0;
         this.maxScroll = 0;
         this.scrollOffset = 0;
      }

   }

   /**
    * Returns a copy, so callers cannot change the laid-out bytes; with no text it returns a new
    * empty array.
    */
   public final byte[] getData()
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return null;
      }

      if(this.data == null)
      {
         return emptyBytes();
      } else
      {
         byte[] copy = new byte[this.data.length];
         System.arraycopy(this.data, 0, copy, 0, this.data.length);
         return copy;
      }
   }

   /**
    * Lines on a page are the gap to the next page's start, or, for the last page, the remaining
    * lines up to lineCount. Out-of-range pages and missing page data give 0.
    */
   private int pageLength(int page)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return 0;
      } else if(this.pageStarts != null)
      {
         if(page < this.pageCount - 1)
         {
            return this.pageStarts[page + 1] - this.pageStarts[page];
         } else
         {
            return page == this.pageCount - 1 ? this.lineCount - this.pageStarts[page] : 0;
         }
      } else
      {
         return 0;
      }
   }

   /**
    * Counts one page for non-empty text plus one for each -3, so empty text has no pages. Only
    * page 0's start is known here; setData records the others while wrapping.
    */
   private void countPages()
   {
      if(gateSixteen != SplashCanvas.keys[16])
      {
         return;
      }

      this.pageCount = 0;
      if(this.dataLength > 0)
      {
         ++this.pageCount;
      }

      for(int index = 0; index < this.dataLength; ++index)
      {
         if(this.data[index] == -3)
         {
            ++this.pageCount;
         }
      }

      this.pageStarts = new byte[this.pageCount];
      if(this.pageCount > 0)
      {
         this.pageStarts[0] = 0;
      }
   }

   /**
    * Selects a page and scrolls the least amount needed to show it: up to its first line if that
    * is above the view, or down until its last line is on the bottom row.
    */
   public final void gotoPage(int page)
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return;
      }

      this.pageIndex = page;
      if(this.pageStarts != null && this.pageIndex < this.pageCount)
      {
         if(this.pageStarts[this.pageIndex] < this.scrollTop)
         {
            this.scrollTop = this.pageStarts[this.pageIndex];
            this.placeRows();
         } else if(this.pageStarts[this.pageIndex] + this.pageLength(this.pageIndex) - this.rowsPerPage > this.scrollTop)
         {
            this.scrollTop = this.pageStarts[this.pageIndex] + this.pageLength(this.pageIndex) - this.rowsPerPage;
            this.placeRows();
         }
      }

   }

   /**
    * Returns 1 for the gap above the first row plus one for each page whose last line is visible
    * but not on the bottom row. This matches where rowY adds extraGap, so placeRows divides the
    * spare height by it.
    */
   private int countVisiblePages()
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return 0;
      }

      int count = 1;
      if(this.pageStarts == null)
      {
         return 0;
      } else
      {
         for(int page = 0; page < this.pageCount; ++page)
         {
            if(this.scrollTop <= this.pageStarts[page] + this.pageLength(page) - 1 && this.pageStarts[page] + this.pageLength(page) - 1 < this.scrollTop + this.rowsPerPage - 1)
            {
               ++count;
            }
         }

         return count;
      }
   }

   /**
    * True when line is the last line of some page. The loop skips pages that end before line, so
    * only the first candidate page is compared.
    */
   private boolean hasMarkerAt(int line)
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return false;
      }

      if(this.pageStarts == null)
      {
         return false;
      } else
      {
         int page;
         for(page = 0; page < this.pageCount && this.pageStarts[page] + this.pageLength(page) - 1 < line; ++page)
         {
            ;
         }

         return page < this.pageCount && this.pageStarts[page] + this.pageLength(page) - 1 == line;
      }
   }

   /**
    * Static helpers; each returns null, zero or false when its gate check fails.
    */
   public static final byte[] emptyBytes()
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return null;
      } else
      {
         return new byte[0];
      }
   }

   public static final byte[] copyBytes(byte[] source)
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return null;
      } else
      {
         byte[] copy = new byte[source.length];
         System.arraycopy(source, 0, copy, 0, source.length);
         return copy;
      }
   }

   /**
    * Glyph bytes for the decimal value, built by appending to an empty array.
    */
   public static final byte[] numberBytes(int value)
   {
      if(gateSixteen != SplashCanvas.keys[16])
      {
         return null;
      } else
      {
         return appendNumber(new byte[0], value);
      }
   }

   /**
    * Returns a copy of the bytes of the page numbered index, where pages are separated by code -3
    * and the separators are left out; returns null when index is past the last page. Example: {a,
    * -3, b, c} gives {b, c} for index 1, and a trailing -3 makes the last page empty.
    */
   public static final byte[] extractPage(byte[] source, int index)
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return null;
      } else
      {
         short pages = 1;

         for(short scan = 0; scan < source.length; ++scan)
         {
            if(source[scan] == -3)
            {
               ++pages;
            }
         }

         if(index >= pages)
         {
            return null;
         } else
         {
            short[] starts = new short[pages];
            short[] ends = new short[pages];
            starts[0] = 0;
            short pos = 0;

            // Each pass finds the next separator, ends the current page there and starts the next
            // page one byte later. Running off the end closes the last page at the array length.
            for(short page = 1; pos <= source.length; ++page)
            {
               while(pos < source.length && source[pos] != -3)
               {
                  ++pos;
               }

               if(pos >= source.length)
               {
                  ends[page - 1] = pos;
                  break;
               }

               ++pos;
               ends[page - 1] = (short)(pos - 1);
               starts[page] = pos;
            }

            int length = ends[index] - starts[index];
            ByteArrayOutputStream stream = new ByteArrayOutputStream(length);
            new DataOutputStream(stream);
            if(starts[index] < ends[index])
            {
               stream.write(source, starts[index], length);
            }

            return stream.toByteArray();
         }
      }
   }

   /**
    * Returns the number of pages, one more than the count of -3 bytes, so an empty array gives 1.
    */
   public static final short countSeparators(byte[] source)
   {
      if(gateSixteen != SplashCanvas.keys[16])
      {
         return 0;
      } else
      {
         short count = 1;

         for(short index = 0; index < source.length; ++index)
         {
            if(source[index] == -3)
            {
               ++count;
            }
         }

         return count;
      }
   }

   public static final byte[] concat(byte[] first, byte[] second)
   {
      if(gateFifteen != SplashCanvas.keys[15])
      {
         return null;
      } else if(second == null)
      {
         // With no second array, first is returned itself rather than a copy.
         return first;
      } else
      {
         byte[] result = new byte[first.length + second.length];
         System.arraycopy(first, 0, result, 0, first.length);
         System.arraycopy(second, 0, result, first.length, second.length);
         return result;
      }
   }

   /**
    * Appends value's decimal glyphs to a copy of target. The first loop counts digits, reserving
    * one extra slot for a minus sign, and 0 gets one digit. Digits are produced lowest first and
    * then written reversed. Example: -5 counts 2 slots, fills {21, 13} and appends {13, 21}.
    */
   public static final byte[] appendNumber(byte[] target, int value)
   {
      if(gateSeventeen != SplashCanvas.keys[17])
      {
         return null;
      } else
      {
         int digitCount = 0;
         boolean checkRemaining = false;
         int remaining = value;
         if(value < 0)
         {
            remaining = -remaining;
            checkRemaining = false;
         } else if(remaining == 0)
         {
            checkRemaining = false;
         } else
         {
            checkRemaining = true;
         }

         while(true)
         {
            if(checkRemaining)
            {
               if(remaining > 0)
               {
                  remaining /= 10;
                  checkRemaining = false;
                  continue;
               }

               // Glyph codes: digits start at 16, 13 is the minus sign
               byte[] digits = new byte[digitCount];
               int rest = value;
               if(value < 0)
               {
                  rest = -rest;
               }

               byte pos = 0;

               while(true)
               {
                  if(pos >= digitCount)
                  {
                     byte[] result = new byte[target.length + digitCount];
                     System.arraycopy(target, 0, result, 0, target.length);

                     for(pos = 0; pos < digitCount; ++pos)
                     {
                        result[pos + target.length] = digits[digitCount - pos - 1];
                     }

                     return result;
                  }

                  // For a negative value the last slot, which becomes the first byte after
                  // reversal, holds the minus glyph instead of a digit.
                  if(value < 0 && pos == digitCount - 1)
                  {
                     digits[pos] = 13;
                     rest = -rest;
                  } else
                  {
                     digits[pos] = (byte)(rest % 10 + 16);
                     rest /= 10;
                  }

                  ++pos;
               }
            }

            ++digitCount;
            checkRemaining = true;
         }
      }
   }

   /**
    * Copies target with value, truncated to a byte, added at the end.
    */
   public static final byte[] appendByte(byte[] target, int value)
   {
      if(gateSixteen != SplashCanvas.keys[16])
      {
         return null;
      } else
      {
         byte[] result = new byte[target.length + 1];
         System.arraycopy(target, 0, result, 0, target.length);
         result[target.length] = (byte)value;
         return result;
      }
   }

   /**
    * Copies all but the last byte; an empty array is returned as it is.
    */
   public static final byte[] dropLast(byte[] source)
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return null;
      } else
      {
         int length;
         if((length = source.length - 1) < 0)
         {
            return source;
         } else
         {
            byte[] result = new byte[length];
            System.arraycopy(source, 0, result, 0, length);
            return result;
         }
      }
   }

   /**
    * Appends the text resource with the given id; if the resource lookup gives null, target itself
    * is returned.
    */
   public static final byte[] appendText(byte[] target, int id)
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return null;
      } else
      {
         return concat(target, GameScreen.textTable.getResource(id));
      }
   }

   /**
    * Returns the byte at index with no range check.
    */
   public static final byte byteAt(byte[] source, int index)
   {
      if(gateFourteen != SplashCanvas.keys[14])
      {
         return 0;
      } else
      {
         return source[index];
      }
   }
}
