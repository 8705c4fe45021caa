/*
 * Stand-in for the chemistry core's importer (the core is not part of this project). It reads MRV:
 * a <cml> holding one <MDocument> per record, each with one <molecule> (title, propertyList,
 * atomArray, bondArray). Page settings come from attributes of <MDocument>: multiPage, rows,
 * columns, pageWidth, pageHeight, leftMargin, rightMargin, topMargin, bottomMargin, upperLeftX,
 * upperLeftY (document units, y upwards); missing ones keep PageSettings' defaults.
 */
package beldetia.formats;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MolImporter {

    private final List<MDocument> documents = new ArrayList<>();
    private int next = 0;

    public MolImporter(InputStream in) throws IOException {
        NodeList docs;
        try {
            docs = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("MDocument");
        } catch (Exception ex) {
            throw new IOException("Cannot read MRV: " + ex.getMessage(), ex);
        } finally {
            in.close();
        }
        for (int i = 0; i < docs.getLength(); i++) {
            Element doc = (Element) docs.item(i);
            Element mol = (Element) doc.getElementsByTagName("molecule").item(0);
            documents.add(new MDocument(readMolecule(mol), readPageSettings(doc)));
        }
    }

    /** The next record, or null after the last one. */
    public MDocument read() {
        return next < documents.size() ? documents.get(next++) : null;
    }

    private static Molecule readMolecule(Element element) {
        Molecule mol = new Molecule();
        if (element == null) {
            return mol;
        }
        if (element.hasAttribute("title")) {
            mol.setName(element.getAttribute("title"));
        }
        NodeList props = element.getElementsByTagName("property");
        for (int i = 0; i < props.getLength(); i++) {
            Element prop = (Element) props.item(i);
            mol.setProperty(prop.getAttribute("title"), prop.getTextContent().trim());
        }
        Element atoms = (Element) element.getElementsByTagName("atomArray").item(0);
        List<String> ids = new ArrayList<>();
        if (atoms != null) {
            ids = Arrays.asList(split(atoms, "atomID"));
            String[] elements = split(atoms, "elementType");
            String[] xs = split(atoms, "x2");
            String[] ys = split(atoms, "y2");
            for (int i = 0; i < ids.size(); i++) {
                mol.atoms.add(new Molecule.Atom(elements[i], Double.parseDouble(xs[i]),
                    Double.parseDouble(ys[i])));
            }
        }
        NodeList bonds = element.getElementsByTagName("bond");
        for (int i = 0; i < bonds.getLength(); i++) {
            Element bond = (Element) bonds.item(i);
            String[] refs = split(bond, "atomRefs2");
            mol.bonds.add(new Molecule.Bond(ids.indexOf(refs[0]), ids.indexOf(refs[1]),
                Integer.parseInt(bond.getAttribute("order"))));
        }
        return mol;
    }

    private static PageSettings readPageSettings(Element doc) {
        PageSettings d = new PageSettings();
        return new PageSettings(Boolean.parseBoolean(doc.getAttribute("multiPage")),
            (int) number(doc, "rows", d.getRowCount()),
            (int) number(doc, "columns", d.getColumnCount()),
            number(doc, "pageWidth", d.getWidth()), number(doc, "pageHeight", d.getHeight()),
            number(doc, "leftMargin", d.getLeftMargin()),
            number(doc, "rightMargin", d.getRightMargin()),
            number(doc, "topMargin", d.getTopMargin()),
            number(doc, "bottomMargin", d.getBottomMargin()),
            new DPoint3(number(doc, "upperLeftX", 0), number(doc, "upperLeftY", 0), 0));
    }

    private static double number(Element element, String name, double otherwise) {
        String value = element.getAttribute(name);
        return value.isEmpty() ? otherwise : Double.parseDouble(value);
    }

    private static String[] split(Element element, String name) {
        return element.getAttribute(name).trim().split("\\s+");
    }
}
