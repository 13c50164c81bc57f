/**
 * Shows a scrollable, paged text board with a top bar and a soft-key strip, its content and keys
 * chosen by mode. Mode 4 shows text 107 with its own titles and, on select keys 17 or 18, sets
 * finalRound to 1 and pushes the board panel; mode 6 shortens the board by 15 pixels instead of
 * 19, ignores select keys and pops itself on key 19. The timer started in onStart drives update,
 * which keeps scrolling in scrollDirection and asks for a repaint whenever the board reports a
 * change.
 */
public final class LevelScreen extends GameScreen {

	public PagedTextBox board = new PagedTextBox((byte) 0);
	public byte mode;
	public byte scrollDirection;

	public final boolean buildLayout() {
		layoutTop();

		board.rightMargin = 10;

		layoutSoftBar();
		return true;
	}

	public final boolean onEnter() {

		if (mode == 6) {
			board.setBounds( Layout.boardX, Layout.boardY, Layout.boardWidth, Layout.boardHeight - 15 );
		} else {
			board.setBounds( Layout.boardX, Layout.boardY, Layout.boardWidth, Layout.boardHeight - 11 - 8 );
		}
				
		switch (mode) {
			case 4:
				board.numberedPages = false;
				board.setTextById(107);
				setTopText(108);
				setLeftText(110);
				setRightText(111);
				break;
			case 6:
				setLeftLabel("");
				setRightLabel("Back");
				break;
			default:
				break;
		}
		// Entering always starts with scrolling stopped.
		scrollDirection = 0;
		return true;
	}

	public final void onExit() {
		clearBars();
		board.clear();
	}

	public final void onStart() {
		startTimer(100);
	}
	public final void onLeave() {
		GameCanvas.releaseScreen(this);
		stopTimer();
	}

	public final void onResume() {
		scrollDirection = 0;
		stopTimer();
	}

	/**
	 * scrollDirection is -1 (up), 0 or 1 (down). Keys 13 and 14 scroll once now, and update
	 * keeps scrolling each tick. Key 20 only stops an upward scroll and 21 only a downward one.
	 * Unhandled keys return false.
	 */
	public final boolean onKey(int key) {
		boolean handled = true;

		switch (key) {
			case 11:
				JeopardyApplet.instance.toggleSound();
				break;
			case 13:
					scrollDirection = -1;
					if ( board.scrollUp() )
					{
						needsRepaint = true;
					}

				break;
			case 14:
					scrollDirection = 1;
					if ( board.scrollDown() )
					{
						needsRepaint = true;
					}

				break;
			case 17:
			case 18:
				if (mode == 6) break;
				onSelect();
				break;
			case 19:
				if (mode == 6) {
					gameCanvas.popScreen();
				}
				break;
			case 20:
					if ( scrollDirection < 0 ) 
					{
						scrollDirection = 0;
					}
				break;
			case 21:
					if (scrollDirection > 0) 
					{
						scrollDirection = 0;
					}
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	public final void update() {

		if (scrollDirection != 0) {
			if (scrollDirection > 0) {
				if (board.scrollDown()) needsRepaint = true;
			} else if (scrollDirection < 0) {
				if (board.scrollUp()) needsRepaint = true;
			}
		}

		// tick runs on every update, not only while scrolling, so changes made inside the board
		// also trigger a repaint.
		if(board.tick()) 
		{
			needsRepaint = true;
		}
	}
	public final void draw() {
		JeopardyApplet.instance.showDefaultFrame();

		board.render();

		// Covers the bottom 15 pixels, given as x, y, width and height, in color 994709; the
		// soft-key labels are then drawn on top of it.
		int[] strip = new int[4];
		strip[0] = 0;
		strip[1] = Layout.screenHeight - 15;
		strip[2] = Layout.screenWidth ;
		strip[3] = 15;
		gameCanvas.fillRect(strip, 994709);

		rightLabel.render();
		leftLabel.render();
	}

	private void onSelect() {
		switch (mode) {
			case 4:
				JeopardyApplet.instance.finalRound = 1;
				gameCanvas.pushScreen(JeopardyApplet.instance.boardPanel);
				break;

		}

	}

	public final void setBoardText(int textId) {
		board.setTextById(textId);
	}

	public final void setNumberedPages(boolean numbered) {
		if (numbered) {
			board.numberedPages = true;
		} else {
			board.numberedPages = false;
		}
	}

}
