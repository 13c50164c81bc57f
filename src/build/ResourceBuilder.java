/*
 * Generates the game's resource files into OUT_DIR. For each language it writes a text table
 * converted from a tab-separated source and a clue-pack file, then one art archive, placeholder
 * PNGs and ten one-note MIDI files. Every text passes through encode, which maps chars to glyph
 * indices and throws on any char without a glyph, so one bad text stops the build. Clue packs and
 * the art archive share one writer, archive, which lays entries after an 8-byte header and appends
 * their offsets. The level data, the palette entries and the part PNGs from 28 on all walk PARTS
 * in the same order, which keeps them aligned.
 */
import static java.nio.charset.StandardCharsets.US_ASCII;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Makes every resource the quiz game reads into the JAR root: the text tables from DATA_DIR, and
 * the clue packs, player figures, placeholder pictures and sounds described in this file.
 * Usage (the Maven build runs it): java src/build/ResourceBuilder.java DATA_DIR OUT_DIR
 */
public class ResourceBuilder {

    /** ResourceArchive.decode's table: a char's index is its glyph code. */
    static final String GLYPHS = " !\"#$%&'()*+,-./0123456789:;=?@{}ABCDEFGHIJKLMNOPQRSTUVWXYZ`[]\r\n\tabcdefghijklmnopqrstuvwxyz\b<>^_";
    /** The table's 96 glyphs and the 7 umlaut glyphs that follow it (not used by our texts). */
    static final int GLYPH_COUNT = 103;
    /**
     * The index into this array is the lang argument used throughout: 0 selects the English
     * strings and 1 the German column of CATEGORIES and the other German texts.
     */
    static final String[] LANGS = {"eng", "ger"};

    public static void main(String[] args) throws IOException {
        // args[0] is the directory holding lang_eng.txt and lang_ger.txt, and args[1] is the
        // output directory. With fewer than two arguments this throws
        // ArrayIndexOutOfBoundsException before anything is written.
        Path data = Paths.get(args[0]), out = Paths.get(args[1]);
        Files.createDirectories(out);
        // The text table keeps its source file name, and the clue file gets the jeop_ prefix; for
        // example, lang 1 writes lang_ger.txt and jeop_ger.rsp.
        for (int lang = 0; lang < LANGS.length; lang++) {
            String name = "lang_" + LANGS[lang] + ".txt";
            Files.write(out.resolve(name), textTable(data.resolve(name)));
            Files.write(out.resolve("jeop_" + LANGS[lang] + ".rsp"), cluePacks(lang));
        }
        Files.write(out.resolve("jeopardy_art.rsp"), artArchive());
        pictures(out);
        // SoundManager plays /1.ott../10.ott
        for (int i = 1; i <= 10; i++) {
            // The notes run from 60 for 1.ott up to 69 for 10.ott.
            Files.write(out.resolve(i + ".ott"), midi(59 + i));
        }
    }

    // ---- text ----

    /**
     * Lines "id<TAB>text" (text in double quotes keeps its outer spaces) to the form of
     * ResourceArchive.load: per id a 2-byte big-endian length and the chars, then two zero bytes.
     */
    static byte[] textTable(Path source) throws IOException {
        // The TreeMap keeps ids sorted so the table comes out in ascending order. A later line
        // with the same id replaces the earlier text.
        TreeMap<Integer, String> texts = new TreeMap<>();
        for (String line : Files.readAllLines(source, US_ASCII)) {
            // Blank lines and lines starting with # are skipped as comments in the source.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // A line without a tab gives -1 here, and substring(0, tab) below then throws
            // StringIndexOutOfBoundsException.
            int tab = line.indexOf('\t');
            String text = line.substring(tab + 1);
            // Quotes are stripped only when both ends have one and the text is longer than one
            // char. A lone " therefore stays as it is, while "" becomes empty and is rejected by
            // the length check below.
            if (text.length() > 1 && text.startsWith("\"") && text.endsWith("\"")) {
                text = text.substring(1, text.length() - 1);
            }
            encode(text); // the game decodes at run time; this only rejects chars it has no glyph for
            texts.put(Integer.parseInt(line.substring(0, tab)), text);
        }
        ByteArrayOutputStream table = new ByteArrayOutputStream();
        // Ids run from 0 to the highest id with no gaps, so a text's position in the table is its
        // id. An empty source leaves texts empty, and lastKey then throws NoSuchElementException.
        for (int id = 0; id <= texts.lastKey(); id++) {
            // A zero length would read as the end mark, so an id without text gets "-".
            byte[] text = texts.getOrDefault(id, "-").getBytes(US_ASCII);
            if (text.length == 0) {
                throw new IllegalArgumentException(source + ": text " + id + " is empty");
            }
            // The length is written high byte first, then low byte. A 300-char text writes 1, then
            // 44, because ByteArrayOutputStream.write keeps only the low 8 bits of its argument.
            table.write(text.length >> 8);
            table.write(text.length);
            table.write(text, 0, text.length);
        }
        // The two zero bytes read as a length of 0, which is the end mark the per-id loop never
        // produces.
        table.write(0);
        table.write(0);
        // The size check runs on the finished table, end mark included.
        if (table.size() > 20000) {
            throw new IllegalArgumentException(source + ": load reads only 20000 bytes");
        }
        return table.toByteArray();
    }

    /** ResourceArchive.decode for the chars our texts use; any other char is an error. */
    static byte[] encode(String text) {
        byte[] codes = new byte[text.length()];
        for (int i = 0; i < codes.length; i++) {
            char c = text.charAt(i);
            // The chars '|', '~' and '\\' get fixed negative codes instead of a GLYPHS index. Any
            // other char maps to its index in GLYPHS, so 'A' becomes 33 and 'a' becomes 65. None
            // of the fixed codes is -1, so only chars that are absent from GLYPHS throw.
            int code = c == '|' ? -3 : c == '~' ? -67 : c == '\\' ? -5 : GLYPHS.indexOf(c);
            if (code == -1) {
                throw new IllegalArgumentException("no glyph for '" + c + "' in: " + text);
            }
            // The cast keeps the low byte, so a negative code is stored as its two's-complement
            // byte; for example, -3 becomes 0xFD.
            codes[i] = (byte) code;
        }
        return codes;
    }

    // ---- archives and clue packs ----

    /**
     * ResourceArchive.loadData's form, little-endian: the number of offsets, the offset of the
     * offset table, the entries, then the offsets from the file start; entry i spans offsets i to
     * i + 1, so the last offset marks the end of the last entry.
     */
    static byte[] archive(List<byte[]> entries) {
        int[] offsets = new int[entries.size() + 1];
        // The first entry starts right after the 8-byte header of two ints.
        offsets[0] = 8;
        for (int i = 0; i < entries.size(); i++) {
            offsets[i + 1] = offsets[i] + entries.get(i).length;
        }
        // The file size is the end of the last entry plus 4 bytes per offset. For example, entries
        // of 10 and 6 bytes give offsets 8, 18 and 24, and a file of 24 + 12 = 36 bytes.
        ByteBuffer file = ByteBuffer.allocate(offsets[entries.size()] + 4 * offsets.length).order(ByteOrder.LITTLE_ENDIAN);
        // With no entries this writes 1 and 8: a single offset, with the table right after the
        // header.
        file.putInt(offsets.length).putInt(offsets[entries.size()]);
        for (byte[] entry : entries) {
            file.put(entry);
        }
        for (int offset : offsets) {
            file.putInt(offset);
        }
        return file.array();
    }

    /** An entry as ResourceArchive.getResource reads it: a big-endian int length, then the bytes. */
    static byte[] sized(String text) {
        byte[] codes = encode(text);
        // The length counts glyph codes at one byte per char, so "Pack 1" gives the int 6 followed
        // by six codes, 10 bytes in all.
        return ByteBuffer.allocate(4 + codes.length).putInt(codes.length).put(codes).array();
    }

    static final int PACKS = 5; // loadDefaultPack's clueCount
    static final String[][] CATEGORIES = {
        {"Sums", "Summen"}, {"Differences", "Differenzen"}, {"Products", "Produkte"},
        {"Quotients", "Quotienten"}, {"Squares", "Quadrate"}, {"Three numbers", "Drei Zahlen"}};

    /**
     * The clue file that loadSavedGame copies into record stores "1".."5": per pack a big-endian
     * int length and the pack, an archive of sized entries in glyph codes. Entry 0 names the pack
     * (nothing reads it). Category k starts at 1 + 16k with its name, then per row the clue, the
     * answer title and the four choices, right one first (CategoryData.load); the final category at
     * 97 has one clue. Numbers grow with the row, and with pack and category they differ.
     */
    static byte[] cluePacks(int lang) throws IOException {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // DataOutputStream.writeInt is big-endian, unlike the little-endian archive inside each
        // pack.
        DataOutputStream out = new DataOutputStream(file);
        for (int pack = 0; pack < PACKS; pack++) {
            List<byte[]> entries = new ArrayList<>();
            entries.add(sized((lang == 0 ? "Pack " : "Paket ") + (pack + 1)));
            for (int k = 0; k < CATEGORIES.length; k++) {
                entries.add(sized(CATEGORIES[k][lang]));
                for (int row = 0; row < 5; row++) {
                    // a, b and c are the operands for this row. Pack 0, category 0, row 0 gives a
                    // = 2, b = 2 and c = 1. a grows by 2 per row, b grows by 1 per row and per
                    // pack, and (pack + k) % 3 adds 0 to 2 to a across categories and packs.
                    int a = 2 + 2 * row + (pack + k) % 3, b = 2 + row + pack, c = row + 1;
                    // There is one question per category, in CATEGORIES order. The difference and
                    // quotient clues are built backwards from a sum or a product, so their answer
                    // is always the whole number a.
                    String[] clue = {a + " + " + b, (a + b) + " - " + b, a + " x " + b,
                        (a * b) + (lang == 0 ? " / " : " : ") + b, a + " x " + a, a + " + " + b + " + " + c};
                    int[] right = {a + b, a, a * b, a, a * a, a + b + c};
                    // Each row adds three entries, so a category with its name takes 1 + 5 * 3 =
                    // 16 entries.
                    addClue(entries, lang, clue[k], right[k]);
                }
            }
            entries.add(sized(lang == 0 ? "Final" : "Finale"));
            // Pack 0 asks 11 x 12 with the answer 132. The final category's name sits at entry 1 +
            // 16 * 6 = 97, so each pack holds 101 entries.
            addClue(entries, lang, (11 + pack) + " x " + (12 + pack), (11 + pack) * (12 + pack));
            byte[] bytes = archive(entries);
            out.writeInt(bytes.length);
            out.write(bytes);
        }
        return file.toByteArray();
    }

    /**
     * The choices are right, right + 1, right - 1 and right + 2, joined by '|'; for example, 132
     * gives "132|133|131|134".
     */
    static void addClue(List<byte[]> entries, int lang, String question, int right) {
        entries.add(sized(question + " = ?"));
        entries.add(sized(lang == 0 ? "What is" : "Was ist"));
        entries.add(sized(right + "|" + (right + 1) + "|" + (right - 1) + "|" + (right + 2)));
    }

    // ---- player figures (art entry 27) ----

    /**
     * One part of a player figure. group is its SpriteSet group (a category of loadLevelData);
     * shapes is the number of its PNGs from 28 on (state A); palettes are its colours (state B:
     * art entries from 53 on, each recolouring PART_COLOUR); frames is the length of its strip of
     * w x h frames, drawn in frameColours, y its top below the figure's top.
     */
    record Part(int group, int shapes, int[] palettes, int frames, int w, int h, int y, int... frameColours) {
    }

    /**
     * Each palette entry of a part replaces this palette index. The figure parts draw their frames
     * in this colour, so recolouring it changes only the part's own fill.
     */
    static final int PART_COLOUR = 14;
    /**
     * The order matters: the level data, the palette entries from art 53 and the part PNGs from 28
     * all follow it. A part's index within its group is its order among that group's parts here.
     */
    static final Part[] PARTS = {
        new Part(0, 2, new int[] {0xC03030, 0x30A040, 0x3050D0}, 1, 24, 20, 20, PART_COLOUR), // shirt
        new Part(1, 2, new int[] {0xF0C8A0, 0xD09060, 0x8A5A30}, 1, 16, 16, 4, PART_COLOUR),  // face
        new Part(1, 3, new int[] {0x202020, 0x6A4020, 0xE0C060}, 1, 20, 6, 0, PART_COLOUR),   // hair
        // podium: getItemValue(2, 0), its y, is the height of the figure above it; the score box
        // of SpriteSet lies at y 50..62 on it
        new Part(2, 1, new int[0], 1, 44, 24, 40, 3),
        new Part(2, 1, new int[0], 2, 8, 4, 42, 9, 6),   // buzzer light: off, on
        new Part(3, 1, new int[0], 2, 34, 2, 62, 8, 7),  // score sign: green, red
    };

    /**
     * BLINK alternates between nothing and frame 0, so a head in a reaction state flashes three
     * times.
     */
    static final int[] BLINK = {-1, 0, -1, 0, -1, 0};
    /** Per group its states' frame sequences; a part shows min(entry, its last frame), -1 nothing. */
    static final int[][][] STATES = {
        {{0}},                               // shirt
        {{0}, BLINK, BLINK, BLINK, BLINK},   // head: still, then the four reactions of SpriteSet.move
        {{0}, {1}},                          // podium: idle, busy (light on)
        {{0}, {1}},                          // score sign: score not negative, negative
    };

    /** The editor's pages 2..7 of text 13: {part, 0 to cycle its shape or 1 its colour}. */
    static final int[][] EDITS = {{2, 0}, {2, 1}, {1, 0}, {1, 1}, {0, 0}, {0, 1}};

    /** A name and look ({shape, colour} of shirt, face, hair); opponents add power, health, 7 skills. */
    record Player(String name, int[] look, int power, int health, int... skills) {
    }

    /**
     * Every new profile starts with shape 0 and colour 1 for each of shirt, face and hair.
     */
    static final Player NEW = new Player("New", new int[] {0, 1, 0, 1, 0, 1}, 0, 0);
    static final Player[] PROFILES = {
        new Player("Anna", new int[] {1, 1, 0, 2, 1, 3}, 0, 0),
        new Player("Tom", new int[] {0, 3, 1, 1, 2, 2}, 0, 0)};
    /**
     * The skills varargs are written as given, one byte each, after power and health.
     */
    static final Player[] OPPONENTS = {
        new Player("Bob", new int[] {0, 2, 1, 3, 0, 1}, 3, 5, 4, 4, 4, 4, 4, 4, 6),
        new Player("Eve", new int[] {1, 3, 0, 1, 2, 3}, 5, 7, 5, 5, 5, 5, 5, 5, 7),
        new Player("Ned", new int[] {1, 2, 1, 2, 1, 2}, 7, 9, 6, 6, 6, 6, 6, 6, 8)};

    /** formatVersion: the board sets the figures at height + 2 - 76, the editor moves 76 - 11 down. */
    static final int FORMAT = 76;

    /** Art entry 27 in the order loadLevelData reads it. */
    static byte[] levelData() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // The header is the format byte, a 0, and then the group count, which is 4 here.
        b.write(FORMAT);
        b.write(0);
        b.write(STATES.length);
        for (int group = 0; group < STATES.length; group++) {
            // The parts are found by scanning PARTS for this group, so group 1 holds face then
            // hair, and group 2 holds podium then buzzer light.
            List<Part> parts = partsOf(group);
            b.write(parts.size());
            for (Part p : parts) {
                // state limits and their image ranges, frame width (SpriteSet divides the strip by
                // it into the frame count Animation takes, and centres on half of it), x, y
                for (int v : new int[] {p.shapes, p.shapes, p.palettes.length, p.palettes.length, p.w, 0, p.y}) {
                    b.write(v);
                }
            }
            // Each state writes its length once, then one frame sequence per part of the group, in
            // part order.
            b.write(STATES[group].length);
            for (int[] sequence : STATES[group]) {
                b.write(sequence.length);
                for (Part p : parts) {
                    for (int frame : sequence) {
                        // The frame is clamped to the part's last frame. The podium has one frame,
                        // so its busy sequence {1} shows frame 0 while the buzzer light shows
                        // frame 1. A -1 stays -1 and is written as the byte 0xFF.
                        b.write(Math.min(frame, p.frames - 1));
                    }
                }
            }
        }
        // Each edit page writes a 1, the part's group, its index within that group, and 0 for
        // shape or 1 for colour. For example, {2, 0} writes hair, which is group 1, index 1,
        // shape.
        b.write(EDITS.length);
        for (int[] edit : EDITS) {
            Part p = PARTS[edit[0]];
            b.write(1);
            b.write(p.group);
            b.write(partsOf(p.group).indexOf(p));
            b.write(edit[1]);
        }
        // The looks follow in this order: the new-profile look, then the profile count and the
        // profiles' looks, then the opponent count and each opponent's look, power, health and
        // skills.
        writeLook(b, NEW);
        b.write(PROFILES.length);
        for (Player player : PROFILES) {
            writeLook(b, player);
        }
        b.write(OPPONENTS.length);
        for (Player player : OPPONENTS) {
            writeLook(b, player);
            b.write(player.power);
            b.write(player.health);
            for (int skill : player.skills) {
                b.write(skill);
            }
        }
        return b.toByteArray();
    }

    static List<Part> partsOf(int group) {
        List<Part> parts = new ArrayList<>();
        for (Part p : PARTS) {
            if (p.group == group) {
                parts.add(p);
            }
        }
        return parts;
    }

    /** States A and B of every part in level data order; parts past the look stay 0. */
    static void writeLook(ByteArrayOutputStream b, Player player) {
        // 2 * PARTS.length is 12 bytes, one shape and one colour per part. A look supplies 6 of
        // them, so podium, buzzer light and score sign each write 0, 0.
        for (int i = 0; i < 2 * PARTS.length; i++) {
            b.write(i < player.look.length ? player.look[i] : 0);
        }
    }

    // ---- art archive ----

    static final int COLUMNS = 16, ROWS = 7, CELL_W = 8, CELL_H = 10;

    /**
     * jeopardy_art.rsp. ResourceArchive.mapIndex reads art 24 from entry 0, 26 from 1, 27 from 2
     * and any other index i from i - 50: palettes 53.. from 3.., the names 109 from 59.
     */
    static byte[] artArchive() throws IOException {
        List<byte[]> entries = new ArrayList<>();
        entries.add(fontHeader(9)); // 24: the font of /23.png (score boxes)
        entries.add(fontHeader(8)); // 26: the font of /25.png (every other text)
        entries.add(levelData());   // 27
        for (Part p : PARTS) {
            for (int colour : p.palettes) {
                int[] palette = BASE.clone();
                palette[PART_COLOUR] = colour;
                // Each palette is BASE with PART_COLOUR replaced, 48 RGB bytes cut to 45, so the
                // last colour's three bytes are dropped. The nine palettes of shirt, face and hair
                // fill entries 3 to 11, which are art 53 to 61.
                entries.add(Arrays.copyOf(rgb(palette), 0x2D)); // getImage(x, y, 0x2D) copies 45 bytes
            }
        }
        // Palettes can take at most entries 3 to 58, because entry 59 must hold art 109.
        if (entries.size() > 109 - 50) {
            throw new IllegalStateException("palettes run into entry 109");
        }
        // Empty entries pad the gap. Their start and end offsets are equal, so each one reads as
        // zero bytes.
        while (entries.size() < 109 - 50) {
            entries.add(new byte[0]);
        }
        // 109: pages split by "|": a new profile's name, the profiles, the opponents (loadSlotBytes)
        StringBuilder names = new StringBuilder(NEW.name);
        for (Player player : PROFILES) {
            names.append('|').append(player.name);
        }
        for (Player player : OPPONENTS) {
            names.append('|').append(player.name);
        }
        // The names are stored as raw glyph codes without a length prefix, unlike sized entries.
        // With the players here the text is New|Anna|Tom|Bob|Eve|Ned.
        entries.add(encode(names.toString()));
        return archive(entries);
    }

    /**
     * TileSheet's header, big-endian: sheet size, columns, rows, 10 skipped bytes, glyph count,
     * then per glyph its height - 1, then per glyph its width.
     */
    static byte[] fontHeader(int height) {
        // The header is 30 bytes of fixed fields plus one height byte and one width byte per
        // glyph: 30 + 206 = 236 bytes.
        ByteBuffer header = ByteBuffer.allocate(30 + 2 * GLYPH_COUNT);
        // The sheet is 16 x 7 cells of 8 x 10 px, which is 128 x 70 pixels. position(26) leaves
        // the 10 bytes after the four ints as the zeros from allocate.
        header.putInt(COLUMNS * CELL_W).putInt(ROWS * CELL_H).putInt(COLUMNS).putInt(ROWS).position(26);
        header.putInt(GLYPH_COUNT);
        for (int code = 0; code < GLYPH_COUNT; code++) {
            // Every glyph gets the same value, height - 1; for example, 8 for the score-box font.
            header.put((byte) (height - 1));
        }
        for (int code = 0; code < GLYPH_COUNT; code++) {
            header.put((byte) glyphWidth(code));
        }
        return header.array();
    }

    /**
     * Codes past GLYPHS, the umlauts 96 to 102, are measured as 'A' and get 5. For example, code
     * 0, the space, is 4 wide and 'i' is 2 wide.
     */
    static int glyphWidth(int code) {
        char c = code < GLYPHS.length() ? GLYPHS.charAt(code) : 'A'; // umlauts as wide as capitals
        return "!'.,:;`il".indexOf(c) >= 0 ? 2 : "\"()[]{}Ijt1 ".indexOf(c) >= 0 ? 4 : "MWmw@#%&".indexOf(c) >= 0 ? 6 : 5;
    }

    // ---- pictures ----

    /** The one palette of all pictures: 16 colours, 0 transparent. */
    static final int[] BASE = {0x000000, 0xFFFFFF, 0x000000, 0x0F2D95, 0x1941B3, 0x59ADFF, 0xFFD800, 0xD02020,
        0x20A040, 0x808080, 0xC0C0C0, 0x404040, 0xFF8000, 0x8040C0, 0xA0A0A0, 0x000040};

    /**
     * Each 0xRRGGBB int becomes three bytes, red first. The byte casts drop the bits above each
     * channel, so 0xC03030 gives C0 30 30.
     */
    static byte[] rgb(int[] colours) {
        ByteBuffer bytes = ByteBuffer.allocate(3 * colours.length);
        for (int colour : colours) {
            bytes.put((byte) (colour >> 16)).put((byte) (colour >> 8)).put((byte) colour);
        }
        return bytes.array();
    }

    /** Placeholder /N.png files: plain colours and frames, sized as the screens use them. */
    static void pictures(Path out) throws IOException {
        for (int i = 0; i < 3; i++) {
            // Title pictures 0 to 2 differ only in their fill colour, 4, 5 or 6, and all have a
            // colour 1 border.
            new Pic(120, 60, 4 + i).frame(0, 0, 120, 60, 1).save(out, i); // title pictures
        }
        new Pic(176, 220, 3).frame(0, 0, 176, 220, 5).save(out, 3);     // menu backdrop
        for (int i = 4; i < 8; i++) {
            new Pic(158, 104, i == 5 ? 13 : 4).frame(0, 0, 158, 104, 1).save(out, i); // boards
        }
        new Pic(176, 24, 3).box(0, 22, 176, 2, 5).save(out, 8);         // header
        new Pic(176, 43, 15).frame(0, 0, 176, 43, 5).save(out, 9);       // intro backdrop
        // 10: 2 x 5 value tiles of 44 x 18, column = board, row = value (row + 1 dots); the board
        // draws them over the highlight tiles (11), so a clear 2 px ring lets the highlight show
        Pic values = new Pic(88, 90, 0);
        for (int t = 0; t < 10; t++) {
            // Tile t sits in column t % 2 and row t / 2. For example, t = 7 is placed at x 44, y
            // 54 and gets four dots.
            int x = t % 2 * 44, y = t / 2 * 18;
            // The odd column, board 2, uses colour 13. Each tile is a 40 x 14 face inset 2 px in
            // its 44 x 18 cell.
            values.box(x + 2, y + 2, 40, 14, t % 2 == 0 ? 4 : 13).frame(x + 2, y + 2, 40, 14, 1);
            for (int dot = 0; dot <= t / 2; dot++) {
                values.box(x + 4 + 5 * dot, y + 8, 3, 3, 6);
            }
        }
        values.save(out, 10);
        // Cell 0 stays fully transparent, and cell 1 gets a two-pixel ring in colour 6.
        new Pic(88, 18, 0).frame(44, 0, 44, 18, 6).frame(45, 1, 42, 16, 6).save(out, 11); // 2 x 1: none, selected
        new Pic(176, 10, 11).frame(0, 0, 176, 10, 9).save(out, 12);      // button
        new Pic(17, 6, 6).save(out, 13);                                 // countdown key
        new Pic(16, 16, 8).frame(0, 0, 16, 16, 2).save(out, 14);         // sound on
        new Pic(16, 16, 9).frame(0, 0, 16, 16, 2).save(out, 15);         // sound off
        for (int i = 0; i < 3; i++) {                                    // ratings: empty, half, full
            // The fill width (9i + 1) / 2 gives 0, 5 and 9 px for the empty, half and full
            // ratings.
            new Pic(9, 9, 0).box(0, 0, (9 * i + 1) / 2, 9, 6).frame(0, 0, 9, 9, 6).save(out, 16 + i);
        }
        new Pic(24, 24, 0).frame(0, 0, 24, 24, 1).box(10, 4, 4, 16, 1).box(4, 10, 16, 4, 1).save(out, 22); // add
        fontSheet(9).save(out, 23);
        fontSheet(8).save(out, 25);
        // The ids follow PARTS and then shapes. With 2 + 2 + 3 + 1 + 1 + 1 shapes they run from 28
        // to 37, matching the state A counts in the level data.
        int id = 28; // figure parts in level data order, one PNG per shape (shape s has s stripes)
        for (Part p : PARTS) {
            for (int shape = 0; shape < p.shapes; shape++) {
                // The frames form a strip side by side. For example, the buzzer light is 16 x 4,
                // with off in colour 9 and on in colour 6.
                Pic part = new Pic(p.w * p.frames, p.h, 0);
                for (int f = 0; f < p.frames; f++) {
                    part.box(f * p.w, 0, p.w, p.h, p.frameColours[f]);
                    // Only parts taller than 4 px get an outline in colour 2. The buzzer light and
                    // the score sign stay a single flat colour per frame.
                    if (p.h > 4) {
                        part.frame(f * p.w, 0, p.w, p.h, 2);
                    }
                    for (int stripe = 0; stripe < shape; stripe++) {
                        part.box(f * p.w + 3 + 3 * stripe, 1, 1, p.h - 2, 2);
                    }
                }
                part.save(out, id++);
            }
        }
    }

    /** Glyph code k as a block of its size in cell k; TileSheet takes codes from 96 on 4 px lower. */
    static Pic fontSheet(int height) {
        Pic sheet = new Pic(COLUMNS * CELL_W, ROWS * CELL_H, 0);
        // Code 0, the space, stays empty. Code k goes to column k % 16 and row k / 16, so code 33
        // ('A') lands at x 8, y 20. The blocks of codes from 96 start at y 64, and box cuts them
        // off at the 70 px edge of the sheet.
        for (int code = 1; code < GLYPH_COUNT; code++) {
            sheet.box(code % COLUMNS * CELL_W, code / COLUMNS * CELL_H + (code < 96 ? 0 : 4), glyphWidth(code), height, 1);
        }
        return sheet;
    }

    /** A picture in BASE colours. */
    static final class Pic {
        /**
         * The pixels hold one palette index per byte, row after row, with w bytes per row.
         */
        final int w, h;
        final byte[] pixels;

        Pic(int w, int h, int colour) {
            this.w = w;
            this.h = h;
            pixels = new byte[w * h];
            Arrays.fill(pixels, (byte) colour);
        }

        Pic box(int x, int y, int bw, int bh, int colour) {
            // Rows outside 0 to h are skipped, and each row's span is cut to 0 to w.
            for (int j = Math.max(y, 0); j < Math.min(y + bh, h); j++) {
                Arrays.fill(pixels, j * w + Math.max(x, 0), j * w + Math.min(x + bw, w), (byte) colour);
            }
            return this;
        }

        Pic frame(int x, int y, int bw, int bh, int colour) {
            // The four one-pixel boxes are the top, bottom, left and right edges. They overlap at
            // the corners, and the inside keeps its pixels.
            return box(x, y, bw, 1, colour).box(x, y + bh - 1, bw, 1, colour).box(x, y, 1, bh, colour).box(x + bw - 1, y, 1, bh, colour);
        }

        /**
         * /id.png, 8-bit indexed with a PLTE of 16 colours (48 bytes), the form whose palette
         * GameMidlet.embedPng overwrites, and a tRNS that makes colour 0 transparent.
         */
        void save(Path out, int id) throws IOException {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // Each row is prefixed by filter byte 0. DeflaterOutputStream writes the zlib-wrapped
            // stream that IDAT expects, and closing it at the end of the try block finishes the
            // stream before data is read.
            try (DeflaterOutputStream rows = new DeflaterOutputStream(data)) {
                for (int j = 0; j < h; j++) {
                    rows.write(0); // filter: none
                    rows.write(pixels, j * w, w);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            // IHDR holds width, height, bit depth 8 and colour type 3, which is indexed. The three
            // zeros left by allocate select the standard compression, filter and interlace
            // methods.
            chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 3).array());
            chunk(png, "PLTE", rgb(BASE));
            // A one-byte tRNS with alpha 0 covers index 0 only, so every other index stays opaque.
            chunk(png, "tRNS", new byte[1]);
            chunk(png, "IDAT", data.toByteArray());
            chunk(png, "IEND", new byte[0]);
            Files.write(out.resolve(id + ".png"), png.toByteArray());
        }
    }

    /**
     * A chunk is its length, then type plus data, then a CRC32 over type and data but not the
     * length. The int cast writes the CRC's 32 bits unchanged.
     */
    static void chunk(OutputStream png, String type, byte[] data) throws IOException {
        byte[] typed = ByteBuffer.allocate(4 + data.length).put(type.getBytes(US_ASCII)).put(data).array();
        CRC32 crc = new CRC32();
        crc.update(typed);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typed);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- sound ----

    /** A MIDI file of one short note (AppGlobals.getMimeType gives audio/midi for "MT"). */
    static byte[] midi(int note) {
        // The track is a note-on at delta 0 with velocity 64, a note-off 0x60 = 96 ticks later
        // (one quarter note at the header's 96 ticks per quarter), then end of track.
        byte[] track = {0, (byte) 0x90, (byte) note, 64, 0x60, (byte) 0x80, (byte) note, 64, 0, (byte) 0xFF, 0x2F, 0};
        // The header chunk has length 6, format 0 and one track. The 22 extra bytes are the
        // 14-byte header chunk plus the 8-byte track chunk header.
        return ByteBuffer.allocate(22 + track.length).put("MThd".getBytes(US_ASCII)).putInt(6)
            .putShort((short) 0).putShort((short) 1).putShort((short) 96)
            .put("MTrk".getBytes(US_ASCII)).putInt(track.length).put(track).array();
    }
}
