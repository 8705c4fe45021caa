/*
 * Stand-in for the renderer (the renderer is not part of this project). It draws bonds as lines,
 * double and triple ones spaced by the bond spacing, atom symbols other than carbon as text, and
 * the frames of a multi-page document as its header marks. Document coordinates (y upwards) map
 * to graphics coordinates from the top left corner of the bounds set for the molecule.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

public class MolPainter {

    private final MolPainterCommon common;
    private Color background = Color.white;
    private double atomSize = 0.4;
    private double minX;
    private double maxY;
    private double width = 1;
    private double height = 1;
    private double scale = 1;

    public MolPainter(MolPainterCommon common) {
        this.common = common;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    /** The height of atom symbols, in document units. */
    public void setAtomSize(double atomSize) {
        this.atomSize = atomSize;
    }

    /** Sets the bounds to the molecule's atoms with a margin of one atom size. */
    public void setBoundsFor(Molecule mol, boolean unused1, boolean unused2) {
        double minY = 0;
        double maxX = 0;
        minX = maxY = 0;
        for (int i = 0; i < mol.atoms.size(); i++) {
            Molecule.Atom atom = mol.atoms.get(i);
            minX = i == 0 ? atom.x() : Math.min(minX, atom.x());
            maxX = i == 0 ? atom.x() : Math.max(maxX, atom.x());
            minY = i == 0 ? atom.y() : Math.min(minY, atom.y());
            maxY = i == 0 ? atom.y() : Math.max(maxY, atom.y());
        }
        minX -= atomSize;
        maxY += atomSize;
        width = maxX + atomSize - minX;
        height = maxY - (minY - atomSize);
    }

    /** Graphics units per document unit. */
    public void setScale(double scale) {
        this.scale = scale;
    }

    public void setPrinterScale(double scale) {
        this.scale = scale;
    }

    /** The largest scale at which the bounds fit in the size. */
    public double maxScale(Dimension size) {
        return Math.min(size.width / width, size.height / height);
    }

    /** The bounds in graphics coordinates, at the origin. */
    public Rectangle getBounds() {
        return new Rectangle(0, 0, (int) Math.ceil(width * scale), (int) Math.ceil(height * scale));
    }

    /** Maps a point of the document to graphics coordinates, in place. */
    public void calcGP(DPoint3 p) {
        p.x = (p.x - minX) * scale;
        p.y = (maxY - p.y) * scale;
        p.z = p.z * scale;
    }

    public void paintDocument(Graphics2D g, MDocument doc, Object unused) {
        paintMolecule(g, doc.getMainMoleculeGraph());
    }

    public void paintMolecule(Graphics2D g, Molecule mol) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.black);
        g.setStroke(new BasicStroke((float) Math.max(0.5, 0.05 * scale)));
        for (Molecule.Bond bond : mol.bonds) {
            DPoint3 a = point(mol.atoms.get(bond.atom1()));
            DPoint3 b = point(mol.atoms.get(bond.atom2()));
            double length = Math.hypot(b.x - a.x, b.y - a.y);
            double nx = length == 0 ? 0 : (a.y - b.y) / length * common.bondSpacing * scale;
            double ny = length == 0 ? 0 : (b.x - a.x) / length * common.bondSpacing * scale;
            for (int i = 0; i < bond.order(); i++) {
                double shift = i - (bond.order() - 1) / 2.0;
                g.draw(new Line2D.Double(a.x + shift * nx, a.y + shift * ny,
                    b.x + shift * nx, b.y + shift * ny));
            }
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(1, (int) Math.round(atomSize * scale))));
        FontMetrics fm = g.getFontMetrics();
        for (Molecule.Atom atom : mol.atoms) {
            if (atom.element().equals("C")) {
                continue;
            }
            DPoint3 p = point(atom);
            int w = fm.stringWidth(atom.element());
            int x = (int) Math.round(p.x - w / 2.0);
            int y = (int) Math.round(p.y - fm.getHeight() / 2.0);
            g.setColor(background);
            g.fillRect(x, y, w, fm.getHeight());
            g.setColor(Color.black);
            g.drawString(atom.element(), x, y + fm.getAscent());
        }
    }

    /** Draws the frame of each page and its number. */
    public void paintMultipageHeader(Graphics2D g, MDocument doc) {
        PageSettings ps = doc.getPageSettings();
        g.setColor(Color.gray);
        g.setStroke(new BasicStroke(0.5f));
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 8));
        for (int row = 0; row < ps.getRowCount(); row++) {
            for (int col = 0; col < ps.getColumnCount(); col++) {
                DPoint3 p = (DPoint3) ps.getUpperLeftPoint().clone();
                p.x += ps.getWidth() * col + ps.getLeftMargin();
                p.y += ps.getHeight() * row + ps.getTopMargin();
                calcGP(p);
                int w = (int) Math.round(Math.abs(ps.getWidth() - ps.getLeftMargin() - ps.getRightMargin()) * scale);
                int h = (int) Math.round(Math.abs(ps.getHeight() - ps.getTopMargin() - ps.getBottomMargin()) * scale);
                g.drawRect((int) Math.round(p.x), (int) Math.round(p.y), w, h);
                g.drawString("Page " + (row * ps.getColumnCount() + col + 1), (int) Math.round(p.x), (int) Math.round(p.y) - 2);
            }
        }
    }

    private DPoint3 point(Molecule.Atom atom) {
        DPoint3 p = new DPoint3(atom.x(), atom.y(), 0);
        calcGP(p);
        return p;
    }
}
