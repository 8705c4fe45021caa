/*
 * Stand-in for the chemistry core's export module (the core is not part of this project). It
 * writes MRV: open gives the head, convert one <MDocument> per molecule, close the tail.
 */
package beldetia.marvin.io;

import beldetia.struc.Molecule;

public class MolExportModule {

    /**
     * The format argument is ignored in this stub, which always gives the MRV head; the library's
     * module instead sets up its output from the format and options it is given.
     */
    public Object open(String format) {
        return "<?xml version=\"1.0\"?>\n<cml>\n";
    }

    public Object convert(Molecule mol) throws MolExportException {
        StringBuilder sb = new StringBuilder("<MDocument><MChemicalStruct>\n<molecule");
        if (mol.getName() != null) {
            sb.append(" title=\"").append(escape(mol.getName())).append('"');
        }
        sb.append(">\n<propertyList>\n");
        for (String key : mol.getPropertyKeys()) {
            sb.append("<property title=\"").append(escape(key)).append("\"><scalar>")
                .append(escape(mol.getProperty(key))).append("</scalar></property>\n");
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder elements = new StringBuilder();
        StringBuilder xs = new StringBuilder();
        StringBuilder ys = new StringBuilder();
        for (int i = 0; i < mol.atoms.size(); i++) {
            Molecule.Atom atom = mol.atoms.get(i);
            String sep = i == 0 ? "" : " ";
            ids.append(sep).append("a").append(i + 1);
            elements.append(sep).append(atom.element());
            xs.append(sep).append(atom.x());
            ys.append(sep).append(atom.y());
        }
        sb.append("</propertyList>\n<atomArray atomID=\"").append(ids).append("\" elementType=\"")
            .append(elements).append("\" x2=\"").append(xs).append("\" y2=\"").append(ys)
            .append("\"/>\n<bondArray>\n");
        for (Molecule.Bond bond : mol.bonds) {
            sb.append("<bond atomRefs2=\"a").append(bond.atom1() + 1).append(" a")
                .append(bond.atom2() + 1).append("\" order=\"").append(bond.order()).append("\"/>\n");
        }
        return sb.append("</bondArray>\n</molecule>\n</MChemicalStruct></MDocument>\n").toString();
    }

    public Object close() {
        return "</cml>\n";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
