/*
 * Stand-in for the viewer's document storage (the viewer is not part of this project). It serves a
 * window of the records that an importer reads: setDocSource names the first record and how many
 * to serve, and index 0 of getDoc is the window's first record.
 */
package beldetia.marvin.view;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.MFieldAccessor;
import beldetia.struc.MDocument;

import java.util.ArrayList;
import java.util.List;

public class MDocStorage {

    /** The record asked for is not in the window or not in the source. */
    public static class RecordUnavailableException extends Exception {

        public RecordUnavailableException(String message) {
            super(message);
        }
    }

    private MolImporter source;
    private final List<MDocument> records = new ArrayList<>();
    private int first;
    private int size;
    private int cacheCapacity;

    /** Reads up to the window's end; the size becomes the number of records in the window. */
    public void setDocSource(MolImporter importer, int first, int count) {
        if (importer != source) {
            source = importer;
            records.clear();
        }
        MDocument doc;
        while (records.size() < (long) first + count && (doc = importer.read()) != null) {
            records.add(doc);
        }
        this.first = first;
        this.size = Math.max(0, Math.min(count, records.size() - first));
    }

    public MolImporter getDocSource() {
        return source;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    /** Kept for the viewer's cache; this stand-in keeps every record it has read. */
    public void setCacheCapacity(int capacity) {
        this.cacheCapacity = capacity;
    }

    public MDocument getDoc(int index, Object unused1, Object unused2) throws RecordUnavailableException {
        return getMainDoc(index);
    }

    public MDocument getMainDoc(int index) throws RecordUnavailableException {
        int record = first + index;
        if (index < 0 || index >= size || record >= records.size()) {
            throw new RecordUnavailableException("Record " + (record + 1) + " is not available");
        }
        return records.get(record);
    }

    public MFieldAccessor getFieldAccessor() {
        return new MFieldAccessor();
    }
}
