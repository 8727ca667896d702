/*
 * Keeps user preferences in one singleton and persists them as a single record in the vkstorage
 * record store. The constructor reads the record field by field with DataInputStream and
 * saveSettings writes the same fields in the same order, so a change to one sequence must be
 * mirrored in the other. Values missing from an older or damaged record keep their defaults,
 * because a read failure stops loading without resetting fields already read. Callers change
 * public fields and then call saveSettings to persist them.
 */
package com.vk.main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.Log;
import unnamed.RecordStoreReader;

/** handles storing and restoring settings from persistent storage */
public final class Settings {

	/** singleton instance */
	private static Settings instance = null;		

	/** sound enabled */ 
	public boolean soundEnabled = true;

	/** delay in milliseconds */
    public long delayMillis = 1000 * 5;
    
    /** when set, login and password are stored with the settings */
    public boolean vibrationEnabled = true;
    
    /** login */
    public String login = "";

    /** password */
    public String password = "";
    
    /**
     * Used only by load and save here; it is carried through the record unchanged.
     */
    private String cachedSettingsKey = "";

    public boolean notificationsEnabled = true;
    
    /** debug enabled */
    public boolean debugEnabled = false;
    
    /** when set, MusicPlayer.play() plays its sound */
    public boolean showImages = true;
    
    public boolean autoLoad = true;

	public boolean showOnline = false;
	public boolean compactMode = false;
	public boolean historyEnabled = false;

	/** color scheme index */
	public int themeIndex = -1;

	/** font choice, see DeviceConfig.loadFonts() */
	public int fontSize = 1;

	/** custom key codes */
	private int keyCodeA = 0;
    /**
     * With keyCodeA these nine codes map, in order, to DeviceConfig's previous, next, back, menu,
     * clear, left soft, right soft, star and hash keys; 0 means not customised.
     */
    private int keyCodeB = 0;
    private int keyCodeC = 0;
    private int keyCodeD = 0;
    private int keyCodeE = 0;
    private int keyCodeF = 0;
    private int keyCodeG = 0;
    private int keyCodeH = 0;
    private int keyCodeI = 0;
	
	/** index of currently selected language */
	public int languageIndex = -1;
	
	/** fullscreen mode enabled */
	public boolean fullscreen = false;
	
	/** returns Settings singleton instance */
	public static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

    private Settings() {

		// loading saved settings from persistent storage...
		final String recordStoreName = "vkstorage";
		new RecordStoreReader();
        InputStream in = null;
    	DataInputStream inStream = null;
        try {
			in = RecordStoreReader.readRecordStore(recordStoreName);
			// No saved record, as on first run, leaves every field at its default, such as
			// languageIndex -1, which makes FBMidlet show the language prompt.
			if (in == null) {
				return;
			}
        
			// Field order here must match saveSettings exactly; a mismatch shifts every later
			// value.
			inStream = new DataInputStream(in);
            this.debugEnabled = inStream.readBoolean();
            this.soundEnabled = inStream.readBoolean();
            this.delayMillis = inStream.readLong();
            this.vibrationEnabled = inStream.readBoolean();
			// These come back as empty strings whenever the record was saved with vibrationEnabled
			// false.
			this.login = inStream.readUTF();
            this.password = inStream.readUTF();
            keyCodeA = inStream.readInt();
            keyCodeB = inStream.readInt();
            keyCodeC = inStream.readInt();
            keyCodeD = inStream.readInt();
            keyCodeE = inStream.readInt();
            keyCodeF = inStream.readInt();
            keyCodeG = inStream.readInt();
            keyCodeH = inStream.readInt();
            keyCodeI = inStream.readInt();
            fontSize = inStream.readInt();
            showImages = inStream.readBoolean();
            themeIndex = inStream.readInt();
            autoLoad = inStream.readBoolean();
            languageIndex = inStream.readInt();
            historyEnabled = inStream.readBoolean();
            fullscreen = inStream.readBoolean();
            notificationsEnabled = inStream.readBoolean();
            cachedSettingsKey = inStream.readUTF();
            showOnline = inStream.readBoolean();
			compactMode = inStream.readBoolean();

			Log.info("Loaded settings from record store: " + recordStoreName);
			Log.info("lang: " + languageIndex);
        } catch (final Throwable ex) {
        	Log.error("Can not load settings", ex);
    	} finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final Exception ex) {
                }
            }
			if (inStream != null) {
                try {
                    inStream.close();
                } catch (final Exception ex) {
                }
			}
		}
	}

	/**
	 * Returns a new array on each call in keyCodeA to keyCodeI order, which
	 * DeviceConfig.loadKeyCodes indexes directly.
	 */
	public int[] getIntSettings() {
		return new int[] {keyCodeA, keyCodeB, keyCodeC, keyCodeD, keyCodeE, keyCodeF, keyCodeG, keyCodeH, keyCodeI};
	}

	public void setIntSettings(int[] src) {
        // An array that is null or not exactly nine long is ignored without notice; accepted codes
        // live in memory only until saveSettings writes them.
        if (src != null && src.length == 9) {
            keyCodeA = src[0];
            keyCodeB = src[1];
            keyCodeC = src[2];
            keyCodeD = src[3];
            keyCodeE = src[4];
            keyCodeF = src[5];
            keyCodeG = src[6];
            keyCodeH = src[7];
            keyCodeI = src[8];
        }
	}

	public void saveSettings() {
		final String recordStoreName = "vkstorage";
		new RecordStoreReader();
        ByteArrayOutputStream out = null;
    	DataOutputStream outStream = null;
        try {
       
			try {
				final String name = recordStoreName;
				// The whole store is dropped first; a failure here, such as the store not existing
				// yet, only logs a warning and saving continues.
				RecordStore.deleteRecordStore(name);
			} catch (final Throwable ex) {
				Log.warn("Failed to delete old saved settings file. " + ex.getMessage());
			}

            out = new ByteArrayOutputStream();
	        outStream = new DataOutputStream(out);
			
            outStream.writeBoolean(this.debugEnabled);
            outStream.writeBoolean(this.soundEnabled);
            outStream.writeLong(this.delayMillis);
            outStream.writeBoolean(this.vibrationEnabled);
			// Two strings are written in both branches, empty when credentials are not kept, so
			// the layout the loader reads stays fixed.
			if (this.vibrationEnabled) {
				outStream.writeUTF(this.login);
				outStream.writeUTF(this.password);
			} else {
				outStream.writeUTF("");
				outStream.writeUTF("");
			}
            outStream.writeInt(keyCodeA);
            outStream.writeInt(keyCodeB);
            outStream.writeInt(keyCodeC);
            outStream.writeInt(keyCodeD);
            outStream.writeInt(keyCodeE);
            outStream.writeInt(keyCodeF);
            outStream.writeInt(keyCodeG);
            outStream.writeInt(keyCodeH);
            outStream.writeInt(keyCodeI);
            outStream.writeInt(fontSize);
            outStream.writeBoolean(showImages);
            outStream.writeInt(themeIndex);
            outStream.writeBoolean(autoLoad);
            outStream.writeInt(languageIndex);
            outStream.writeBoolean(historyEnabled);
            outStream.writeBoolean(fullscreen);
            outStream.writeBoolean(notificationsEnabled);
            outStream.writeUTF(cachedSettingsKey);
            outStream.writeBoolean(showOnline);
			outStream.writeBoolean(compactMode);

            final byte[] bytes = out.toByteArray();
            RecordStore rs = null;
	        try {
				final String name = recordStoreName;

                rs = RecordStore.openRecordStore(name, true);
                final RecordEnumeration re = rs.enumerateRecords(null, null, false);
                // Removes one leftover record in case the delete above failed, so the store
                // normally keeps a single record.
                if (re.hasNextElement()) {
                    final int id = re.nextRecordId();
                    rs.deleteRecord(id);
                }
                rs.addRecord(bytes, 0, bytes.length);
				
			} finally {
				// The store is closed even when adding fails; close errors are ignored.
				try {
					if (rs != null) {
						rs.closeRecordStore();
					}
				} catch (final Exception ex) { 
				}
			}
			Log.info("Stored settings to record store: " + recordStoreName);
		} catch (final Throwable ex) {
			Log.error("Store settings failed: ", ex);
		} finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final Exception ex) {
                }
            }
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (final Exception ex) {
                }
            }
		}
	}
}
