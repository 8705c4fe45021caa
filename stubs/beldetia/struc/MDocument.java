/*
 * Stand-in for the chemistry core's document (the core is not part of this project): one
 * molecule and the page settings it is laid out on.
 */
package beldetia.struc;

import beldetia.marvin.io.MolExportException;

public class MDocument {

    private final Molecule molecule;
    private final PageSettings pageSettings;

    public MDocument(Molecule molecule, PageSettings pageSettings) {
        this.molecule = molecule;
        this.pageSettings = pageSettings;
        molecule.document = this;
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public Molecule getMainMoleculeGraph() {
        return molecule;
    }

    public Molecule getPrimaryMolecule() {
        return molecule;
    }

    public String exportToFormat(String format) throws MolExportException {
        return molecule.exportToFormat(format);
    }
}
