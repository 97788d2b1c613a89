/*
 * Single shared loader for a packed resource archive and for the localized string table. load
 * reads a header and an index of named entries, then reads each payload from the same stream in
 * index order. It stores type-4 entries as decoded sprites and all others as raw bytes. Every read
 * feeds advanceProgress, which reports a percentage to GameScreen2 only while startLoading has set
 * a positive total. The language table is read once, when getInstance first creates the instance.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class ResourceLoader {
    private int totalBytes;
    private int loadedBytes;
    private String currentPath;
    /**
     * Values are Object[] sprites or byte[] payloads, keyed by the name exactly as stored;
     * getSprite lowercases its query, so it finds only lowercase names.
     */
    private Hashtable sprites;
    /**
     * Parallel lists: the value for languageKeys[i] is languageValues[i].
     */
    private Vector languageKeys = null;
    private Vector languageValues = null;
    private static ResourceLoader instance = null;

    private ResourceLoader() {
        loadLanguage();
    }

    static ResourceLoader getInstance() {
        if (instance == null) {
            instance = new ResourceLoader();
        }
        return instance;
    }

    /**
     * Maps a signed byte to 0..255; for example, -1 becomes 255.
     */
    private static int unsignedByte(byte b) {
        if (b < 0) {
            return b + 256;
        }
        return b;
    }

    /**
     * Big-endian: bytes 00 00 01 02 give 258. The four bytes are counted toward progress before
     * they are read.
     */
    private int readInt(InputStream inputStream) throws IOException {
        advanceProgress(4);
        return ((inputStream.read() & 0xFF) << 24) | ((inputStream.read() & 0xFF) << 16) | ((inputStream.read() & 0xFF) << 8) | (inputStream.read() & 0xFF);
    }

    private int readUnsignedShort2(InputStream inputStream) throws IOException {
        advanceProgress(2);
        return ((inputStream.read() & 0xFF) << 8) | (inputStream.read() & 0xFF);
    }

    private int readUnsignedByte(InputStream inputStream) throws IOException {
        advanceProgress(1);
        return inputStream.read();
    }

    /**
     * Reads in chunks of at most 1024 bytes and returns how many bytes arrived, which is less than
     * buffer.length if the stream ends early. A 2500-byte buffer is filled by reads of 1024, 1024
     * and 452.
     */
    private int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int offset = 0;
        do {
            int toRead;
            int n;
            if ((toRead = buffer.length - offset) > 1024) {
                toRead = 1024;
            }
            if ((n = inputStream.read(buffer, offset, toRead)) < 1) {
                return offset;
            }
            offset += n;
            advanceProgress(n);
        } while (offset < buffer.length);
        return offset;
    }

    /**
     * Returns four slots: 0 the frame images, 1 the canvas rectangle {0, 0, width, height}, 2
     * per-frame {dx, dy, image width, image height} arrays, 3 per-frame rectangles. Slots 2 and 3
     * stay null unless some frame needs them.
     */
    private Object[] readSprite(InputStream is) throws IOException {
        Object[] sprite = { null, null, null, null };
        int frameCount = readUnsignedByte(is);
        Image[] frames = new Image[frameCount];
        sprite[0] = frames;
        int[] canvasRect = new int[] { 0, 0, readUnsignedShort2(is), readUnsignedShort2(is) };
        sprite[1] = canvasRect;
        int defaultOffsets = 0;
        defaultOffsets = readUnsignedByte(is);
        int[] defaultFrameRect = null;
        // Header flag bit 2 means a default rectangle of four shorts follows.
        if ((defaultOffsets & 4) != 0) {
            defaultFrameRect = new int[4];
            for (int i = 0; i < 4; i++) {
                defaultFrameRect[i] = readUnsignedShort2(is);
            }
        }
        int[][] frameOffsets = (int[][])null;
        int[][] frameRects = (int[][])null;
        int dx = 0, dy = 0;
        defaultOffsets = 0;
        for (int i = 0; i < frames.length; i++) {
            dx = 0;
            dy = 0;
            // per-frame flags: bit 0 x offset, bit 1 y offset, bit 2 own rectangle
            if (((defaultOffsets = readUnsignedByte(is)) & 3) != 0) {
                if (frameOffsets == null) {
                    frameOffsets = new int[frames.length][];
                    for (int k = 0; k < frameOffsets.length; k++) {
                        frameOffsets[i] = null;
                    }
                    sprite[2] = frameOffsets;
                }
                if ((defaultOffsets & 1) != 0) {
                    dx = readUnsignedShort2(is);
                }
                if ((defaultOffsets & 2) != 0) {
                    dy = readUnsignedShort2(is);
                }
                // If both offsets are zero, this frame's entry stays null.
                if ((dx | dy) != 0) {
                    frameOffsets[i] = new int[] { dx, dy, 0, 0 };
                }
            }
            // With a default rectangle this triggers on frame 0, so every frame gets a rectangle;
            // without one, frames before the first frame that has its own rectangle stay null.
            if (frameRects == null && (defaultFrameRect != null || (defaultOffsets & 4) != 0)) {
                frameRects = new int[frames.length][];
                for (int k = 0; k < frameRects.length; k++) {
                    frameRects[i] = null;
                }
                sprite[3] = frameRects;
            }
            if ((defaultOffsets & 4) != 0) {
                frameRects[i] = new int[] { readUnsignedShort2(is), readUnsignedShort2(is), readUnsignedShort2(is), readUnsignedShort2(is) };
            } else if (frameRects != null) {
                // Every frame without its own rectangle shares the one default array, so changing
                // it for one frame changes it for all of them.
                frameRects[i] = defaultFrameRect;
            }
            int imageSize = readInt(is);
            byte[] data = new byte[imageSize];
            readFully(is, data);
            frames[i] = Image.createImage(data, 0, data.length);
            // The image size is recorded whenever the frame has an offset or its image size
            // differs from the canvas: on a 32x32 canvas, a 20x24 frame with no offset gets {0, 0,
            // 20, 24}.
            if ((frameOffsets != null && frameOffsets[i] != null) || frames[i].getWidth() != canvasRect[2] || frames[i].getHeight() != canvasRect[3]) {
                if (frameOffsets == null) {
                    frameOffsets = new int[frames.length][];
                    for (int k = 0; k < frameOffsets.length; k++) {
                        frameOffsets[i] = null;
                    }
                    sprite[2] = frameOffsets;
                }
                if (frameOffsets[i] == null) {
                    frameOffsets[i] = new int[] { 0, 0, frames[i].getWidth(), frames[i].getHeight() };
                } else {
                    frameOffsets[i][2] = frames[i].getWidth();
                    frameOffsets[i][3] = frames[i].getHeight();
                }
            }
        }
        return sprite;
    }

    private void unloadSprites() {
        sprites = null;
        currentPath = null;
        System.gc();
    }

    final void load(String resourcePath, boolean loadDefault) throws IOException {
        if (resourcePath.equals(currentPath)) return;
        // Earlier sprites are released before reading, so if this load fails no table is left.
        unloadSprites();
        InputStream inputStream = null;
        // The path is used as given; a leading slash resolves it from the root of the
        // application's resources.
        Class loaderClass = resourcePath.getClass();
        if ((inputStream = loaderClass.getResourceAsStream(resourcePath)) == null) {
            throw new IOException(new StringBuffer().append(resourcePath).append(" not found").toString());
        }
        // header: size of the index table, then the number of entries
        int totalSize = (readUnsignedByte(inputStream) << 24)
                      + (readUnsignedByte(inputStream) << 16)
                      + (readUnsignedByte(inputStream) << 8)
                      + readUnsignedByte(inputStream);
        int spriteCount = (readUnsignedByte(inputStream) << 8) + readUnsignedByte(inputStream);
        byte[] fullData = new byte[totalSize];
        // The whole index table must arrive, or load stops with an IOException.
        if (readFully(inputStream, fullData) != totalSize) throw new IOException();
        int offset = 0;
        // When loadDefault is true, the progress total is the sum of all entry lengths; otherwise
        // progress stays off for this load. The header and index reads above happen before this,
        // so they never count.
        if (loadDefault) {
            startLoading(computeTotalSize(fullData));
        } else {
            resetProgress();
        }
        sprites = new Hashtable(spriteCount);
        for (int i = 0; i < spriteCount; i++) {
            // Index entry layout: a 4-byte big-endian length, one type byte, one name-length byte,
            // then the name in ISO-8859-1. Payloads follow the index in the same order.
            int dataLength = (unsignedByte(fullData[offset++]) << 24)
                           + (unsignedByte(fullData[offset++]) << 16)
                           + (unsignedByte(fullData[offset++]) << 8)
                           + unsignedByte(fullData[offset++]);
            byte spriteType = fullData[offset++];
            int nameLength = unsignedByte(fullData[offset++]);
            String spriteName = new String(fullData, offset, nameLength, "ISO8859_1");
            offset += nameLength;
            switch (spriteType) {
                case 4:
                    // A sprite parses its own structure, so the index length is not used to bound
                    // its read.
                    sprites.put(spriteName, readSprite(inputStream));
                    break;
                default:
                    // Other types are stored as exactly dataLength raw bytes; getSprite's cast to
                    // Object[] means they cannot be fetched through it.
                    byte[] spriteData = new byte[dataLength];
                    readFully(inputStream, spriteData);
                    sprites.put(spriteName, spriteData);
                    break;
            }
        }
        inputStream.close();
        resetProgress();
    }

    /**
     * Walks the same index layout as load, skipping the type byte and the name, and sums the
     * lengths: entries of 1000 and 500 bytes give 1500.
     */
    private static int computeTotalSize(byte[] data) {
        int totalSize = 0;
        int offset = 0;
        while (offset < data.length) {
            int dataLength = (unsignedByte(data[offset++]) << 24)
                           + (unsignedByte(data[offset++]) << 16)
                           + (unsignedByte(data[offset++]) << 8)
                           + unsignedByte(data[offset++]);
            offset++;
            int nameLength = unsignedByte(data[offset++]);
            offset += nameLength;
            totalSize += dataLength;
        }
        return totalSize;
    }

    final Object[] getSprite(String spriteName) {
        Object[] sprite;
        // The name is lowercased before lookup; a missing name throws a RuntimeException that
        // quotes the name as given.
        if ((sprite = (Object[])sprites.get(spriteName.toLowerCase())) == null) {
            throw new RuntimeException(new StringBuffer().append("sprite \"").append(spriteName).append("\" not loaded").toString());
        }
        return sprite;
    }

    /**
     * Arms progress tracking and sets the GameScreen instance's progress to 0.
     */
    private void startLoading(int n) {
        GameScreen screen = null;
        totalBytes = n;
        loadedBytes = 0;
        screen = GameScreen.getInstance();
        screen.setProgress(0, true);
    }

    private void resetProgress() {
        totalBytes = -1;
    }

    /**
     * Does nothing while totalBytes is 0 or -1, which also avoids dividing by zero, or while no
     * game loop exists, when the bytes are not counted at all. With a total of 2000 and 500 loaded
     * it reports 25, and it reports only when the percentage changes.
     */
    private void advanceProgress(int n) {
        if (totalBytes <= 0) return;
        if (FlippysFlyingFrenzy.gameLoop != null) {
            loadedBytes += n;
            int percent = loadedBytes * 100 / totalBytes;
            if (percent != GameScreen2.getLoadProgress()) {
                GameScreen2.setLoadProgress(percent, true);
            }
        }
    }

    private void loadLanguage() {
        try {
            languageKeys = new Vector();
            languageValues = new Vector();
            String resourcePath = "/res/language.txt";
            int unicodeHeader = -1;
            DataInputStream dataInputStream = null;
            dataInputStream = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
            // UTF-16 little-endian byte order mark
            unicodeHeader = dataInputStream.readUnsignedShort();
            if (unicodeHeader != 0xFFFE) {
                dataInputStream.close();
                return;
            }
            boolean endOfData = false;
            while (!endOfData) {
                boolean lineComplete = true;
                String currentLine = "";
                Character lastChar = null;
                while (lineComplete) {
                    try {
                        // Low byte first, then high byte, as little-endian UTF-16 stores it.
                        Character currentChar = new Character((char)(dataInputStream.readUnsignedByte() + (dataInputStream.readUnsignedByte() << 8)));
                        if (lastChar == null) {
                            lastChar = currentChar;
                        }
                        // Carriage returns and line feeds are never stored; a backslash followed
                        // by n becomes a real newline.
                        if (currentChar.charValue() != '\n' && currentChar.charValue() != '\r') {
                            if (currentChar.charValue() == 'n' && currentLine.length() > 0 && currentLine.charAt(currentLine.length() - 1) == '\\') {
                                currentLine = currentLine.substring(0, currentLine.length() - 1);
                                currentLine = new StringBuffer().append(currentLine).append("\n").toString();
                            } else {
                                currentLine = new StringBuffer().append(currentLine).append(currentChar).toString();
                            }
                        }
                        // Only a CR LF pair ends a line; a lone CR or LF is dropped and the text
                        // runs on into the next line.
                        if (currentChar.charValue() == '\n' && lastChar.charValue() == '\r') {
                            lineComplete = false;
                        }
                        lastChar = currentChar;
                    } catch (Exception e) {
                        lineComplete = false;
                        endOfData = true;
                    }
                }
                if (currentLine != null) {
                    String trimmedLine = currentLine;
                    trimmedLine = currentLine.trim();
                    if (!trimmedLine.equals("")) {
                        // Lines have the form key = "value": both sides are trimmed and the value
                        // loses its first and last characters, so title = "Play" stores title and
                        // Play. A non-blank line without = makes substring throw, and the outer
                        // catch then ends loading, keeping the entries read so far.
                        String key = key = trimmedLine.substring(0, trimmedLine.indexOf("="));
                        key = key.trim();
                        String value = trimmedLine.substring(trimmedLine.indexOf("=") + 1, trimmedLine.length());
                        value = value.trim();
                        value = value.substring(1, value.length() - 1);
                        languageKeys.addElement(key);
                        languageValues.addElement(value);
                    }
                }
            }
            dataInputStream.close();
        } catch (Exception e) {
        }
    }

    /**
     * Linear search in which the first matching key wins; an unknown key, or an empty table,
     * returns the key itself.
     */
    final String localize(String key) {
        int size = languageKeys.size();
        String currentKey = null;
        for (int i = 0; i < size; i++) {
            currentKey = (String)languageKeys.elementAt(i);
            if (currentKey.equals(key)) {
                return (String)languageValues.elementAt(i);
            }
        }
        return key;
    }
}
