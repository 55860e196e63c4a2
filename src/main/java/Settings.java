/*
 * Stores the sound and music switches with a version byte in the record store "tc.ini", one record
 * laid out as a byte and then two booleans. The constructor applies defaults, sound off and music
 * on, then loads; if loading fails it adds a new record built from the values then held. load and
 * createRecord remember the record id, and save overwrites that id, so one of them must run before
 * save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings {
	private String storeName;
	private int recordId;
	
	public byte version;
	public boolean soundOn;
	public boolean musicOn;
	
    public Settings() {
    	this.version = 0;
    	this.soundOn = false;
    	this.musicOn = false;
    	
    	resetDefaults();
    	
    	// storeName must be set before load and createRecord run, since both open the store by
    	// this name.
    	storeName = "tc.ini";
    	// On any load failure a new record is written from the values currently held, if the store
    	// opens.
    	if (!load()) {
        	createRecord();
    	}
    }
    
    private void resetDefaults() {
    	version = 0;
    	soundOn = false;
    	musicOn = true;
    }
    
    private boolean load() {
    	RecordStore recordStore;
    	RecordEnumeration enumeration;
    	int id;
    	ByteArrayInputStream byteInStream;
    	DataInputStream in;
    	boolean success;
    	int count;
    	
    	recordStore = null;
    	enumeration = null;
    	success = true;
    	count = 0;
    	
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			return false;
		}
		
		try {
			// An empty store counts as a failed load, which makes the constructor create the first
			// record.
			count = recordStore.getNumRecords();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			success = false;
		}

		if (count > 0) {
			try {
				enumeration = recordStore.enumerateRecords(null, null, false);
			} catch (RecordStoreException r) {
				System.out.println(r);
				r.printStackTrace();
				success = false;
			}
			
			// Keep reading until the end of the enumeration.
			try {
				// Should several records exist, each is read in turn, so the fields and recordId
				// end up holding the last one read.
				while (enumeration.hasNextElement()) {
					id = enumeration.nextRecordId();
			
					byteInStream = new ByteArrayInputStream(recordStore.getRecord(id));
					in = new DataInputStream(byteInStream);
					
					try {
						// The id is kept before the fields are read, so save targets this record
						// even if reading it hits the end of the data.
						this.recordId = id;
			            version = in.readByte();
			            soundOn = in.readBoolean();
			            musicOn = in.readBoolean();
			        } catch (EOFException r) {
						System.out.println(r);
						r.printStackTrace();
						success = false;
			        }
		        }
				enumeration.destroy();
			} catch (RecordStoreException r) {
				System.out.println(r);
				r.printStackTrace();
				success = false;
			} catch (IOException r) {
				System.out.println(r);
				r.printStackTrace();
				success = false;
			}
		}
		else {
			success = false;
		}
		
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			success = false;
		}
		return success;
    }
    
    public final void save() {
    	RecordStore recordStore;
    	int id;
    	ByteArrayOutputStream byteOutStream;
    	DataOutputStream out;
    	byte[] data;

    	// Uses the id found by load or fixed by createRecord; setRecord replaces that record in
    	// place instead of adding another.
    	id = recordId;
    	recordStore = null;
    	byteOutStream = new ByteArrayOutputStream();
    	out = new DataOutputStream(byteOutStream);
    	
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			return;
		}
		
		try {
			// Saved records always carry version 1, while createRecord writes whatever version the
			// object currently holds.
			this.version = 1;
	        out.writeByte(this.version);
	        out.writeBoolean(this.soundOn);
	        out.writeBoolean(this.musicOn);
			out.flush();
		} catch (IOException r) {
			System.out.println(r);
			r.printStackTrace();
		}
        data = byteOutStream.toByteArray();
		try {
			recordStore.setRecord(id, data, 0, data.length);
			byteOutStream.reset();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}
		
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}
    }
    
    private void createRecord() {
    	RecordStore recordStore;
    	int id;
    	ByteArrayOutputStream byteOutStream;
    	DataOutputStream out;
    	byte[] data;

    	recordStore = null;
    	byteOutStream = new ByteArrayOutputStream();
    	out = new DataOutputStream(byteOutStream);

		id = 0;
    	
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			return;
		}
		
		try {
			try {
				// The next record id is the one addRecord below assigns, so taking it first lets
				// save find this record later.
				id = recordStore.getNextRecordID();
			} catch (RecordStoreException r) {
				System.out.println(r);
				r.printStackTrace();
			}

			this.recordId = id;

			out.writeByte(this.version);
	        out.writeBoolean(soundOn);
	        out.writeBoolean(musicOn);
			out.flush();
		} catch (IOException r) {
			System.out.println(r);
			r.printStackTrace();
		}
        data = byteOutStream.toByteArray();
		try {
			recordStore.addRecord(data, 0, data.length);
			byteOutStream.reset();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}
		
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}
    }
}
