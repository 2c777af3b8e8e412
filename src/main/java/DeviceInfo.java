/*
 * Wraps the MIDP record store calls so that most helpers open a named store, do one read or write
 * and close it again, turning any exception into a quiet no-op, null or false; openResource only
 * wraps a jar resource stream in a DataInputStream. Record ids passed to readRecord and setRecord
 * are the store's own ids, which start at 1 for the first record added.
 */
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

/* Reads the jar's resources and keeps small records in the phone's record stores. */
public final class DeviceInfo {

	public static final DataInputStream openResource(String name) {
		return new DataInputStream(DeviceInfo.class.getResourceAsStream(name));
	}

	public static final boolean recordStoreExists(String name) {
		String[] names = RecordStore.listRecordStores();
		// listRecordStores returns null when the suite owns no stores, so the null check ends the
		// loop and the method answers false.
		for (int i = 0; names != null && i < names.length; i++) {
			if (names[i].equals(name)) {
				return true;
			}
		}
		return false;
	}

	public static final void createRecordStore(String name) {
		try {
			// Opening with true creates the store if it is absent; closing at once leaves no
			// handle open.
			RecordStore.openRecordStore(name, true).closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static final void addRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			store.addRecord(data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	public static final byte[] readRecord(String name, int id) {
		try {
			// With false a missing store throws, so the catch returns null instead of creating an
			// empty store.
			RecordStore store = RecordStore.openRecordStore(name, false);
			byte[] data = store.getRecord(id);
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	public static final void setRecord(String name, int id, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			store.setRecord(id, data, 0, data.length);
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/* true when the store exists and holds at least one record */
	public static final boolean hasRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, false);
			int count = store.getNumRecords();
			store.closeRecordStore();
			return count > 0;
		} catch (Exception e) {
			return false;
		}
	}
}
