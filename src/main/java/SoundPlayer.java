/*
 * Plays one sound through a Player built from a byte array, with the MIME type from
 * AppGlobals.getMimeType. The static currentPlayer is shared by all instances: starting a
 * different player first stops and deallocates the current one, so sounds started through this
 * class do not overlap. play rewinds to the start and sets the loop count, stop halts playback,
 * and release stops and closes the player.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {

public static final int EMPTY = 0;
	private int toneVolume;
	private int tone = EMPTY;

	private Player player;
	private byte[] data = null;

	public static Player currentPlayer;

	private int loops = 1;

	public SoundPlayer(byte[] sndData, int t) {
		
		setData(sndData);
	}

	/**
	 * A failure here is only printed and leaves player null, so startPlayback tries to create it
	 * again.
	 */
	private void createPlayer()
	{

		try {
			String mimeType = AppGlobals.getMimeType(data);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

			player = Manager.createPlayer(inputStream, mimeType);
			player.addPlayerListener(this);
			player.realize();
			player.setLoopCount(1);
			inputStream.close();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	private void setData(byte[] sndData) throws IllegalArgumentException
	{
		data = sndData;
		createPlayer();
	}

	public final synchronized void play(int newLoops) throws IllegalArgumentException
	{
		try {
			if ( player != null )
			{

				if ( player.getMediaTime() != 0 )
				{

					player.setMediaTime(0);
				}
			}
		} catch (MediaException me) {
			System.out.println(me.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}

		loops = newLoops;

		// A loop count of 0 becomes -1, which MMAPI treats as looping until stopped; 1 plays once.
		if ( loops == 0 )
		{
			loops = -1;
		}
		
		startPlayback();
	}

	private synchronized void startPlayback()
	{
		try {
			// A nonzero tone plays for 100 milliseconds at toneVolume instead of using the player.
			if (this.tone != EMPTY)
			{
				Manager.playTone(this.tone, toneVolume, 100);
			}
			else
			{

				if (player == null) { createPlayer(); }


				if (currentPlayer != null && currentPlayer != player) {

					if ( currentPlayer.getState() != Player.CLOSED) 
					{
						currentPlayer.stop();
						currentPlayer.deallocate();
					}
					player.prefetch();
				}

				currentPlayer = player;

				// setLoopCount throws IllegalStateException on a started player, so the count is
				// set only when it is not running.
				if (player.getState() != Player.STARTED && player.getState() != Player.CLOSED) 
				{
					player.setLoopCount(loops);
				}

				if (player.getState() != Player.CLOSED) 
				{
					player.start();
				}
			}
		} catch (MediaException me) {
			System.out.println(me.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public final synchronized void stop() {
		try {

			if ( this.tone == EMPTY )
			{
				if (player != null)
				{
					if (player.getState() != Player.CLOSED) { player.stop(); }
				}
			}

		} catch (MediaException me) {
			System.out.println(me.toString());
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public final void release() {

		try {
			if ( this.tone == EMPTY )
			{
				if ( player != null )
				{
					if ( player.getState() != Player.CLOSED)
					{
						player.stop();
					}
				}
			}
		} catch (MediaException me) {
			System.out.println(me.toString());
		}

		// close has its own try so it still runs when stop fails; afterwards player stays set but
		// CLOSED, so startPlayback does not start it again.
		try {
			player.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
	}

	public final void playerUpdate(Player p, String evt, Object extra)
	{
		if ( evt == PlayerListener.STARTED )
		{
		}
		else if ( evt == PlayerListener.STOPPED ||
						evt == PlayerListener.END_OF_MEDIA )
		{
		}
	}

	static {
		int r[][] =
		{
			{28,21},
			{31,23},
			{33,24},
			{37,26},
			{41,28},
			{44,29},
			{49,31},
			{55,33},
			{62,35},
			{65,36},
			{73,38},
			{82,40},
			{87,41},
			{98,43},
			{110,45},
			{123,47},
			{131,48},
			{147,50},
			{165,52},
			{175,53},
			{196,55},
			{220,57},
			{247,59},
			{262,60},
			{294,62},
			{330,64},
			{349,65},
			{392,67},
			{440,69},
			{494,71},
			{523,72},
			{587,74},
			{659,76},
			{698,77},
			{784,79},
			{880,81},
			{988,83},
			{1047,84},
			{1175,86},
			{1319,88},
			{1397,89},
			{1568,91},
			{1760,93},
			{1976,95},
			{2093,96},
			{2349,98},
			{2637,100},
			{2793,101},
			{3136,103},
			{3520,105},
			{3951,107},
			{4186,108}
		};
	}

}
