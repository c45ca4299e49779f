import javax.microedition.rms.RecordStore;

/**
 * Record stores by name. Each store holds its records under fixed ids; a write to an id the
 * store does not have yet adds records until that id exists.
 */
public final class Storage {
    private Storage() {
    }

    public static void writeRecord(String name, int id, byte[] data) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            while (store.getNextRecordID() <= id) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    /** Returns the record's bytes, or null when the store or the record is missing or empty. */
    public static byte[] readRecord(String name, int id) {
        if (!exists(name)) {
            return null;
        }
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(id);
            return data == null || data.length == 0 ? null : data;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static boolean exists(String name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static void delete(String name) {
        try {
            if (exists(name)) {
                RecordStore.deleteRecordStore(name);
            }
        } catch (Exception e) {
        }
    }

    private static void close(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }
}
