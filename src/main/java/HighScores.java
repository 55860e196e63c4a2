/*
 * Keeps a high-score table as a list of name and score entries ordered from highest to lowest
 * score, persisted in the record store "tc.hsc". The constructor loads the table and falls back to
 * six zero entries when loading fails or finds nothing. submit updates the table for the name held
 * by the NameForm, save rewrites every record from the list, and draw renders it centred with the
 * current player's row in white. Names are matched without regard to case in submit,
 * findPlayerIndex and draw.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScores {
	/**
	 * Entries are kept in descending score order by insert, so index 0 is the best score and the
	 * last index the lowest.
	 */
	private Vector scores;

	private Font font;
	private int width;
	private int height;
	private NameForm nameForm;
	
    public HighScores(NameForm nameForm, int width, int height, Font font) {
    	boolean loaded;
    	
    	this.nameForm = nameForm;
    	this.font = font;
    	this.width = width;
    	this.height = height;
    	
    	scores = new Vector();
    	
    	loaded = load();
    	// A partly failed load also resets, discarding any entries read before the failure;
    	// afterwards the list is never empty, which submit relies on.
    	if (!loaded || (size() <= 0)) {
	    	resetScores();
    	}
    }
    
    private void resetScores() {
    	scores.removeAllElements();
    	scores.addElement(new ScoreEntry("Noname", 0));
    	scores.addElement(new ScoreEntry("Noname", 0));
    	scores.addElement(new ScoreEntry("Noname", 0));
    	scores.addElement(new ScoreEntry("Noname", 0));
    	scores.addElement(new ScoreEntry("Noname", 0));
    	scores.addElement(new ScoreEntry("Noname", 0));
    }
    
    private boolean load() {
    	RecordStore recordStore;
    	RecordEnumeration enumeration;
    	int id;
    	ByteArrayInputStream byteInStream;
    	DataInputStream in;
    	boolean success;
    	String playerName;
    	int score;
    	
    	recordStore = null;
    	enumeration = null;
    	success = true;
    	
		try {
			// The second argument creates the store when it does not exist yet, so a first run
			// finds zero records and returns true with an empty list.
			recordStore = RecordStore.openRecordStore("tc.hsc", true);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			return false;
		}
		
		try {
			enumeration = recordStore.enumerateRecords(null, null, false);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			success = false;
		}

		// The list is cleared before reading, so a reload replaces the table instead of adding to
		// it.
		scores.removeAllElements();
		try {
			while (enumeration.hasNextElement()) {
				id = enumeration.nextRecordId();
		
				byteInStream = new ByteArrayInputStream(recordStore.getRecord(id));
				in = new DataInputStream(byteInStream);
				
				try {
		            playerName = in.readUTF();
		            score = in.readInt();
	
		            // Each record holds a UTF name followed by an int score; insert sorts as it
		            // goes, so the order of records in the store does not matter.
		            insert(new ScoreEntry(playerName, score));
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
    	RecordEnumeration enumeration;
    	int id;
    	ByteArrayOutputStream byteOutStream;
    	DataOutputStream out;
    	int i;
    	ScoreEntry entry;
    	byte[] data;

    	recordStore = null;
    	enumeration = null;
    	byteOutStream = new ByteArrayOutputStream();
    	out = new DataOutputStream(byteOutStream);
    	
		try {
			recordStore = RecordStore.openRecordStore("tc.hsc", true);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
			return;
		}
		
		try {
			enumeration = recordStore.enumerateRecords(null, null, false);
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}

		// Every existing record is deleted first, so the store ends up holding exactly one record
		// per current entry.
		try {
			while (enumeration.hasNextElement()) {
				id = enumeration.nextRecordId();
		
				try {
					recordStore.deleteRecord(id);
				} catch (RecordStoreException r) {
					System.out.println(r);
					r.printStackTrace();
				}
	        }
			enumeration.destroy();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}
		
		// Each entry is written as its own record in the same UTF name then int score layout that
		// load reads back.
		for (i = 0; i < size(); i++) {
			entry = (ScoreEntry)scores.elementAt(i);
			
            try {
				out.writeUTF(entry.name);
	            out.writeInt(entry.score);
				out.flush();
			} catch (IOException r) {
				System.out.println(r);
				r.printStackTrace();
			}
            data = byteOutStream.toByteArray();
			// Reset once copied, so the next record starts empty even when adding fails.
			byteOutStream.reset();
			try {
				recordStore.addRecord(data, 0, data.length);
			} catch (RecordStoreException r) {
				System.out.println(r);
				r.printStackTrace();
			}
		}
		
		try {
			recordStore.closeRecordStore();
		} catch (RecordStoreException r) {
			System.out.println(r);
			r.printStackTrace();
		}
    }

    private int size() {
    	return scores.size();
    }
    
    public final void submit(int score) {
    	ScoreEntry entry;
    	int index;
    	ScoreEntry current;
    	
    	entry = new ScoreEntry(nameForm.getPlayerName(), score);
    	
    	index = findPlayerIndex();
    	// A player already in the table keeps a single entry, replaced only by a strictly higher
    	// score.
    	if (index != -1) {
    		current = (ScoreEntry)scores.elementAt(index);
    		if (entry.score > current.score) {
    			scores.removeElementAt(index);
    			insert(entry);
    		}
    	}
    	else {
	    	// For a new name the lowest entry is the bar; inserting and then dropping the last
	    	// keeps the size fixed, e.g. scores 50, 40, 30, 20, 10, 5 with a new 25 become 50, 40,
	    	// 30, 25, 20, 10.
	    	current = (ScoreEntry)scores.elementAt(size() - 1);
	    	if (entry.score > current.score) {
	    		insert(entry);
	    		scores.removeElementAt(size() - 1);
	    	}
    	}
    }
    
    private void insert(ScoreEntry entry) {
    	Enumeration enumeration;
    	ScoreEntry current;
    	
    	enumeration = scores.elements();
    	// Inserts before the first entry with a strictly lower score, so a new score lands after
    	// existing equal scores; it returns right after inserting so the enumeration is not
    	// advanced over the changed list.
    	while(enumeration.hasMoreElements()) {
    		current = (ScoreEntry)enumeration.nextElement();
    		if (current.score < entry.score) {
    			scores.insertElementAt(entry, scores.indexOf(current));
    			return;
    		}
    	}
    	// No lower score was found, so the entry belongs at the end, which also covers an empty
    	// list.
    	scores.addElement(entry);
    }
    
    public final int findPlayerIndex() {
    	String playerName;
    	ScoreEntry current;
    	int i;
    	
    	// Both sides are upper-cased, so "player" and "PLAYER" match; the first matching index is
    	// returned, and -1 when none matches.
    	playerName = nameForm.getPlayerName().toUpperCase();
    	
    	for (i = 0; i < size(); i++) {
        	current = (ScoreEntry)scores.elementAt(i);
        	if (playerName.compareTo(current.name.toUpperCase()) == 0) {
        		return i;        		
        	}
    	}
    	
    	return -1;
    }

    public final void draw(Graphics g) {
    	String title;
    	int top;
    	int y;
    	ScoreEntry entry;
    	int i;
    	int start;
    	int end;
    	String playerName;
    	String text;
    	
		title = Strings.get(2);

		// Centres a block of size() + 2 lines, the title, a blank line and one line per entry,
		// with 3-pixel gaps, e.g. height 320, font height 16 and six entries give (320 - (128 +
		// 21)) / 2 = 85.
		top = (height - ((size() + 2) * font.getHeight() + 3 * (size() + 2 - 1))) / 2;

		g.setFont(font);
        start = (width - font.stringWidth(title)) / 2;
		
    	g.setColor(64, 64, 64);
    	// Each text is drawn twice, dark and then lighter one pixel down and to the right, for a
    	// shadow effect.
    	g.drawString(title, start, top, Graphics.LEFT | Graphics.TOP);
    	g.setColor(128, 128, 128);
    	g.drawString(title, start + 1, top + 1, Graphics.LEFT | Graphics.TOP);
    	
    	// Skips the title line and the blank line below it, plus one 3-pixel gap.
    	y = top + font.getHeight() + font.getHeight();
    	y += 3;
    	
    	// find out how long it will be for full size of highscore
    	start = (width - font.stringWidth("Sample Name   9999")) / 2;
    	// The column is as wide as a sample name-and-score string; names are left-aligned at start
    	// and scores right-aligned at end.
    	end = start + font.stringWidth("Sample Name   9999");

    	playerName = nameForm.getPlayerName().toUpperCase();
    	
    	for (i = 0; i < size(); i++) {
        	entry = (ScoreEntry)scores.elementAt(i);

    		if (playerName.compareTo(entry.name.toUpperCase()) == 0) {
	        	g.setColor(64, 64, 64);
	        	g.drawString(entry.name, start, y, Graphics.LEFT | Graphics.TOP);
	        	g.setColor(255, 255, 255);
	        	g.drawString(entry.name, start + 1, y + 1, Graphics.LEFT | Graphics.TOP);
	
	        	text = Integer.toString(entry.score);
	        	g.setColor(64, 64, 64);
	        	g.drawString(text, end - font.stringWidth(text), y, Graphics.LEFT | Graphics.TOP);
	        	g.setColor(255, 255, 255);
	        	g.drawString(text, end - font.stringWidth(text) + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    		}
    		else {
	        	g.setColor(64, 64, 64);
	        	g.drawString(entry.name, start, y, Graphics.LEFT | Graphics.TOP);
	        	g.setColor(128, 128, 128);
	        	g.drawString(entry.name, start + 1, y + 1, Graphics.LEFT | Graphics.TOP);

	        	text = Integer.toString(entry.score);
	        	g.setColor(64, 64, 64);
	        	g.drawString(text, end - font.stringWidth(text), y, Graphics.LEFT | Graphics.TOP);
	        	g.setColor(128, 128, 128);
	        	g.drawString(text, end - font.stringWidth(text) + 1, y + 1, Graphics.LEFT | Graphics.TOP);
    		}
        	
        	y += font.getHeight() + 3;
        }
    }
}
