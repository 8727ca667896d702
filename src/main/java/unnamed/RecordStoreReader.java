/*
 * Reads the first record of an existing RMS record store as a stream. It returns null when the
 * store or its records are missing, turns any other failure into an IOException thrown unchecked,
 * and closes the store in every case.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class RecordStoreReader {

    public static InputStream readRecordStore(String rsName) {
        RecordStore rs = null;
        try {
            try {
                rs = RecordStore.openRecordStore(rsName, false);
                // With no comparator the enumeration order is unspecified, so a store holding
                // several records may yield any of them.
                RecordEnumeration re = rs.enumerateRecords(null, null, false);
                if (re.hasNextElement()) {
                    return new ByteArrayInputStream(re.nextRecord());
                } else {
                    return null;
                }
            } catch (RecordStoreNotFoundException e) {
                return null;
            } catch (Exception e) {
                throw rethrow(new IOException(new StringBuffer().append("Recordstore read failed for ").append(rsName).append(". ").append(e.getClass().getName()).append(": ").append(e.getMessage()).toString()));
            }
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    // Throws the checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure leaves this cast unchecked, so the exception propagates unchanged; the return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
