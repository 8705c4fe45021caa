/*
 * Stand-in for the viewer's structure canvas (the viewer is not part of this project): draws its
 * molecule centred and scaled to the canvas's current size.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.struc.Molecule;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;

public class ViewCanvas extends JComponent {

    private Molecule molecule;

    public ViewCanvas() {
        setMinimumSize(new Dimension(10, 10));
    }

    public void setMolecule(Molecule molecule) {
        this.molecule = molecule;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        if (molecule == null || molecule.isEmpty()) {
            return;
        }
        MolPainter painter = new MolPainter(new MolPainterCommon());
        painter.setBoundsFor(molecule, false, false);
        painter.setScale(0.9 * painter.maxScale(getSize()));
        Rectangle bounds = painter.getBounds();
        Graphics2D g2 = (Graphics2D) g.create();
        g2.translate((getWidth() - bounds.width) / 2, (getHeight() - bounds.height) / 2);
        painter.paintMolecule(g2, molecule);
        g2.dispose();
    }
}
