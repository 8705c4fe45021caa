/*
 * Stand-in for the chemistry core's molecule (the core is not part of this project): atoms with
 * element and 2D coordinates, bonds with order, a name and string properties.
 */
package beldetia.struc;

import beldetia.formats.MFileFormatUtil;
import beldetia.marvin.io.MolExportException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Molecule {

    /** An atom: its element symbol and 2D coordinates. */
    public record Atom(String element, double x, double y) {
    }

    /** A bond between two atom indices, with its order (1, 2 or 3). */
    public record Bond(int atom1, int atom2, int order) {
    }

    public final List<Atom> atoms = new ArrayList<>();
    public final List<Bond> bonds = new ArrayList<>();
    private final Map<String, String> properties = new LinkedHashMap<>();
    private final Object lock = new Object();
    private String name;
    MDocument document;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public String[] getPropertyKeys() {
        return properties.keySet().toArray(new String[0]);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public boolean isEmpty() {
        return atoms.isEmpty();
    }

    public Object getLock() {
        return lock;
    }

    public MDocument getDocument() {
        return document;
    }

    /** Knows "smiles" alone; any other format throws MolExportException. */
    public String exportToFormat(String format) throws MolExportException {
        if (!format.equalsIgnoreCase("smiles")) {
            throw new MolExportException("Cannot export to format `" + format + "'");
        }
        return MFileFormatUtil.convertToSmilingFormat(this)[0];
    }
}
