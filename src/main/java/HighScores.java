/*
 * Keeps a ten-place high-score table in two parallel static arrays, names and decimal-string
 * scores, sorted highest first, and stores it in a record store. Loading replaces the built-in
 * defaults only when the store holds exactly ten records. Saving deletes and rebuilds the store as
 * one 13-byte record per place, with the name in the first eight bytes and one digit per byte
 * after it.
 */
import javax.microedition.rms.RecordStore;

public final class HighScores {
    private String storeName = "FlippyS60.N";
    public static String[] playerNames = { "Ace", "Blaze", "Comet", "Dash", "Echo", "Flash", "Gale", "Hawk", "Ivy", "Jet" };
    public static String[] scores = { "10000", "9000", "8000", "7000", "6000", "5000", "4000", "3000", "2000", "1000" };

    public HighScores() {
        loadScores();
    }

    private boolean loadScores() {
        RecordStore store = null;
        try {
            // Passing false means a missing store is not created; the built-in defaults then stay.
            store = RecordStore.openRecordStore(storeName, false);
        } catch (Exception e) {
            return false;
        }
        int n = 0;
        try {
            n = store.getNumRecords();
        } catch (Exception e) {
            return false;
        }
        byte[] arr = new byte[14];
        // Any other record count leaves the defaults untouched.
        if (n == scores.length) {
            try {
                for (int i = 0; i < n; i++) {
                    store.getRecord(i + 1, arr, 0);
                    playerNames[i] = "";
                    // bytes 0-7 hold the name, bytes 8-12 the score digits
                    for (int j = 0; j < 8; j++) {
                        // Bytes below 31, such as the zero padding after a short name, are left
                        // out.
                        if (arr[j] >= 31) {
                            playerNames[i] = new StringBuffer().append(playerNames[i]).append((char) arr[j]).toString();
                        }
                    }
                    // Each byte is a digit value, not a character code: bytes 0, 9, 0, 0, 0 join
                    // to "09000", and the round trip through parseInt drops the leading zero,
                    // giving "9000".
                    scores[i] = "" + Integer.parseInt("" + arr[8] + arr[9] + arr[10] + arr[11] + arr[12]);
                }
            } catch (Exception e) {
                return false;
            }
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public final boolean saveScores() {
        try {
            // Deleting first means the store starts empty, so the addRecord branch normally runs;
            // the setRecord branch handles a store that still has records.
            RecordStore.deleteRecordStore(storeName);
        } catch (Exception e) {
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName, true);
        } catch (Exception e) {
            return false;
        }
        byte[][] bArr = new byte[scores.length][13];
        int score = 0;
        for (int i = 0; i < scores.length; i++) {
            score = Integer.parseInt(scores[i]);
            for (int j = 0; j < playerNames[i].length(); j++) {
                bArr[i][j] = (byte) playerNames[i].charAt(j);
            }
            // 12345 is stored as the bytes 1, 2, 3, 4, 5; this layout holds scores of up to five
            // digits.
            bArr[i][8] = (byte) (score / 10000);
            score %= 10000;
            bArr[i][9] = (byte) (score / 1000);
            score %= 1000;
            bArr[i][10] = (byte) (score / 100);
            score %= 100;
            bArr[i][11] = (byte) (score / 10);
            score %= 10;
            bArr[i][12] = (byte) score;
        }
        int n = 0;
        try {
            n = store.getNumRecords();
        } catch (Exception e) {
            return false;
        }
        if (n != 0) {
            try {
                for (int i2 = 0; i2 < bArr.length; i2++) {
                    store.setRecord(i2 + 1, bArr[i2], 0, bArr[i2].length);
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            try {
                for (int i3 = 0; i3 < bArr.length; i3++) {
                    store.addRecord(bArr[i3], 0, bArr[i3].length);
                }
            } catch (Exception e) {
                return false;
            }
        }
        try {
            store.closeRecordStore();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean qualifies(int score) {
        // A tie with the lowest entry qualifies: if the last score is 1000, a score of 1000
        // returns true.
        return score >= Integer.parseInt(scores[scores.length - 1]);
    }

    /**
     * Overwrites the last place unconditionally, then exchange-sorts into descending order,
     * swapping each name with its score. Adding 6500 to the default table moves it to index 4,
     * just below 7000.
     */
    public static void addScore(String name, int score) {
        scores[scores.length - 1] = "" + score;
        playerNames[scores.length - 1] = "" + name;
        for (int i = 0; i < scores.length; i++) {
            for (int j = i + 1; j < scores.length; j++) {
                if (Integer.parseInt(scores[i]) < Integer.parseInt(scores[j])) {
                    String temp = scores[i];
                    scores[i] = scores[j];
                    scores[j] = temp;
                    String temp2 = playerNames[i];
                    playerNames[i] = playerNames[j];
                    playerNames[j] = temp2;
                }
            }
        }
    }
}
