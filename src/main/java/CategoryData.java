/**
 * Holds the data of one category, read from consecutive entries of a resource archive.
 */
public final class CategoryData {

	/**
	 * Entry at the category's first index.
	 */
	public byte[] header;

    /** First entry of each slot. */
    private byte[][] names;

    /** Second entry of each slot. */
    private byte[][] descriptions;

    /** Choices of each slot (third entry), shuffled on load. Null if not present. */
    private byte[][] choices;

    /** Position of the originally first choice after shuffling, per slot. */
    private byte[] correctChoices;

    /** Index of the category's first entry. */
	public int categoryId;
    /** Length value passed to load(). */
    public int questionCount;

	/**
	 * Constructs CategoryData and initializes all arrays.
	 */
	public CategoryData() {
		// There are always 5 slots; a mirror load fills only slot 0 and leaves the others as they
		// were.
		this.names = new byte[5][];
		this.descriptions = new byte[5][];
		this.choices = new byte[5][];
		this.correctChoices = new byte[5];
	}

	/**
	 * Gets the first entry of the specified slot.
	 *
	 * @param slot the slot number (0-4)
	 * @return the entry data
	 */
	public final byte[] getName(int slot) {
		return this.names[slot];
	}

	/**
	 * Gets the second entry of the specified slot.
	 *
	 * @param slot the slot number (0-4)
	 * @return the entry data
	 */
	public final byte[] getDescription(int slot) {
		return this.descriptions[slot];
	}

	/**
	 * Gets the shuffled choices of the specified slot.
	 *
	 * @param slot the slot number (0-4)
	 * @return the choices, or null if none
	 */
	public final byte[] getChoices(int slot) {
		return this.choices[slot];
	}

	/**
	 * Gets the position that the originally first choice of the slot has after shuffling.
	 *
	 * @param slot the slot number (0-4)
	 * @return the choice position
	 */
	public final byte getCorrectChoice(int slot) {
		return this.correctChoices[slot];
	}

	/**
	 * Loads category data from consecutive archive entries and shuffles the choices.
	 *
	 * @param app the applet instance, used to pick choices
	 * @param data the resource archive
	 * @param index the index of the category's first entry
	 * @param length the value stored in questionCount
	 * @param mirror if true, load only the first slot
	 */
	public final void load(JeopardyApplet app, ResourceArchive data, int index, int length, boolean mirror) {

		this.categoryId = index;
		this.questionCount = length;

		int i = index;
		this.header = data.getResource(i);
		i++;

		int len = mirror ? 1 : 5;

		// Each slot reads three consecutive entries after the header, because i also advances in
		// the loop header. Example: index 20 gives header 20, slot 0 at 21 to 23, slot 1 at 24 to
		// 26.
		for (int slot = 0; slot < len; slot ++, i++) {
			this.names[slot] = data.getResource(i);
			i++;
			this.descriptions[slot] = data.getResource(i);
			i++;
			this.choices[slot] = data.getResource(i);
		}

		// Shuffle the choices of each slot (at most 4)
		for (int slot = 0; slot < len; ++ slot) {
			byte[] media = this.choices[slot];

			byte[] shuffled = null;
			int choiceCount;
			if (media != null) {
				// Only the first 4 choices are kept; any further ones are dropped.
				if ((choiceCount = PagedTextBox.countSeparators(media)) > 4) {
	                choiceCount = 4;
				}

				int remaining = choiceCount;
				byte[] order = new byte[4];
				for (int idx = 0; idx < choiceCount; ++ idx) {
					order[idx] = ((byte) idx);
				}

				while (remaining > 0) {
					if (shuffled == null) {
						shuffled = PagedTextBox.emptyBytes();
					} else {
						shuffled = PagedTextBox.appendByte(shuffled, -3);
					}

					// pick must lie in 0 to remaining - 1, since only that part of order still
					// holds unused choices.
					int pick = app.nextRandom(remaining);
					shuffled = PagedTextBox.concat(shuffled, PagedTextBox.extractPage(media, order[pick]));

					if (order[pick] == 0) {
						// Record where the first choice was placed
						this.correctChoices[slot] = (byte) (choiceCount - remaining);
					}

					// The picked entry is overwritten by the last unused one, so every choice is
					// drawn exactly once.
					order[pick] = order[--remaining];
				}
			}
			// With no entry or no choices, this stays null.
			this.choices[slot] = shuffled;
		}
	}
}
