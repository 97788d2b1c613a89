/*
 * Keeps integer settings in memory as lowercase keys with five-byte encoded values and persists
 * them in one record store as alternating key and value records. loadSettings fills the vectors
 * from the store. setSetting and getSetting encode and decode values in memory only, so
 * saveSettings or saveSetting must be called to write changes back.
 */
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public final class Settings {

    private static String storeName = "Flippy_S60-K";
    private static Vector keys = new Vector();
    private static Vector values = new Vector();

    private static boolean storeExists() {
        String[] strings;
        String stringToFind = storeName;
        // listRecordStores returns null when the MIDlet suite owns no stores; checking first keeps
        // loadSettings from creating an empty store.
        if ((strings = RecordStore.listRecordStores()) == null) {
            return false;
        }
        for (int i = 0; i < strings.length; i++) {
            if (stringToFind.equals(strings[i])) {
                return true;
            }
        }
        return false;
    }

    public static boolean loadSettings() {
        // Check for anything to load
        if (!storeExists()) {
            return false;
        }
        try {
            RecordStore store;
            store = RecordStore.openRecordStore(storeName, true);
            // How many records in storage ?
            int records = store.getNumRecords();

            // Pair i sits at record IDs 2i + 1 and 2i + 2, so pair 0 uses 1 and 2 and pair 1 uses
            // 3 and 4; an odd trailing record is ignored.
            for (int i = 0; i < records >> 1; i++) {
                putRecord(new String(store.getRecord((i << 1) + 0 + 1)), store.getRecord((i << 1) + 1 + 1));
            }
            store.closeRecordStore();

            return true;
        } catch (Exception exception) {
            return false;
        }

    }

    public static void saveSettings() {
        try {
            RecordStore store;
            // Open record store
            store = RecordStore.openRecordStore(storeName, true);
            // How many records in storage ?
            int records = store.getNumRecords();

            // Overwrites the pairs already in the store with the first entries in memory, in
            // order, then appends the remaining entries as new key and value records.
            for (int i = 0; i < (records / 2); i++) {
                byte[] key = ((String) keys.elementAt(i)).getBytes();
                byte[] value = (byte[]) values.elementAt(i);
                store.setRecord((i << 1) + 0 + 1, key, 0, key.length);
                store.setRecord((i << 1) + 1 + 1, value, 0, value.length);

            }
            for (int i = 0; i < keys.size() - records / 2; i++) {
                byte[] key = ((String) keys.elementAt(i + records / 2)).getBytes();
                byte[] value = (byte[]) values.elementAt(i + records / 2);
                store.addRecord(key, 0, key.length);
                store.addRecord(value, 0, value.length);

            }
            store.closeRecordStore();
        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    private static byte[] findRecord(String key) {
        // Keys are stored lowercase, so lookups ignore case.
        key = key.toLowerCase();
        for (int i = 0; i < keys.size(); i++) {
            String k = (String) keys.elementAt(i);
            if (k.equals(key)) {
                return (byte[]) values.elementAt(i);
            }
        }
        return null;
    }

    //
    //  Get settings for a certain key    
    //
    public static int getSetting(String key) {
        byte[] data;
        if ((data = findRecord(key)) != null) {
            int a, b, c, d, crc;
            a = data[0] < 0 ? data[0] + 256 : data[0];
            b = data[1] < 0 ? data[1] + 256 : data[1];
            c = data[2] < 0 ? data[2] + 256 : data[2];
            d = data[3] < 0 ? data[3] + 256 : data[3];

            //
            // Check checksum (verify data)
            //
            crc = data[4] < 0 ? data[4] + 256 : data[4];
            // The checksum is recomputed from the low nibbles of the four bytes and must match the
            // fifth byte; a missing key or a mismatch yields 0.
            int realCrc = 0;

            // Calculate checksum from stored data
            realCrc += 0xf - (a & 0xf);
            realCrc += 0x40 - (b & 0xf);
            realCrc += 0x20 - (c & 0xf);
            realCrc += 0xf - (d & 0xf);

            if (realCrc != crc) {
                System.out.println("CRC-fail in variable '" + key + "'");
                return 0;
            }

            // The four bytes form a big-endian int, so bytes 0, 0, 0, 1 give 1.
            return (a << 24) + (b << 16) + (c << 8) + (d << 0);
        }

        return 0;
    }

    //save just 1 settings
    public static void saveSetting(String key) {
        try {

            RecordStore store;
            // Open record store
            store = RecordStore.openRecordStore(storeName, true);
            // How many records in storage ?
            int records = store.getNumRecords();

            // Only a key already stored within the first records / 2 pairs is rewritten; a key
            // added since the last full save is not written here.
            for (int i = 0; i < (records / 2); i++) {
                if (keys.elementAt(i).equals(key.toLowerCase())) {
                    byte[] bKey = ((String) keys.elementAt(i)).getBytes();
                    byte[] value = (byte[]) values.elementAt(i);

                    store.setRecord((i << 1) + 0 + 1, bKey, 0, bKey.length);
                    store.setRecord((i << 1) + 1 + 1, value, 0, value.length);
                }
            }
            store.closeRecordStore();

        } catch (Exception exception) {
            System.out.println(exception);
        }
    }

    public static void setSetting(String key, int value) {
        // Encode value into 32 bits
        int a, b, c, d, crc;
        a = (value >> 24) & 0xff;
        b = (value >> 16) & 0xff;
        c = (value >> 8) & 0xff;
        d = (value >> 0) & 0xff;

        // Simple 8-bit checksum
        int realCrc = 0;
        // For value 1 the bytes are 0, 0, 0, 1 and the checksum is 15 + 64 + 32 + 14, which is
        // 125; the largest possible sum is 126, so the mask never changes it.
        realCrc += 0xf - (a & 0xf);
        realCrc += 0x40 - (b & 0xf);
        realCrc += 0x20 - (c & 0xf);
        realCrc += 0xf - (d & 0xf);
        crc = realCrc & 0xff;
        putRecord(key, new byte[]{
                    (byte) a, (byte) b, (byte) c, (byte) d, (byte) crc

                });
    }

    /**
     * Replaces the value of an existing lowercase key or appends a new pair, keeping keys and
     * values at matching indexes.
     */
    private static void putRecord(String k, byte[] v) {
        k = k.toLowerCase();
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.elementAt(i);
            if (key.equals(k)) {
                values.setElementAt(v, i);
                return;
            }
        }
        keys.addElement(k);
        values.addElement(v);
    }
}
