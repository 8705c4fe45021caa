/*
 * Prints a molecule, molecular document or panel through the Java printing API. Callers set the
 * content and drawing options by name through callback, and the "print" callback shows the page
 * and print dialogs and runs a printer job with this object as the Printable. The printer then
 * calls print for each page index. With no panel set, the document or molecule is painted by a
 * MolPainter, either scaled onto one page or tiled across a grid of pages; otherwise the panel's
 * child components are scaled and redrawn. The content and option fields are shared state read by
 * print, so they must be set before printing; if no printer job can be obtained, the frame shows a
 * warning window that a background thread closes after two seconds.
 */
package beldetia.marvin.common.swing.modules;

import beldetia.marvin.common.swing.DocumentSettingsConstants;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.MolPainterCommon;
import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.struc.DPoint3;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.PageSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

/**
 * <b>Print</b> is a printer service class.
 * Using the print method prints the last assigned container.
 * The container type can be Molecule, MDocument or MolPanel.
 * To set the container use the callback method.
 */

public class Print extends JFrame  implements
    CallbackIface, WindowListener, Printable, Runnable {
    /**
     * Painter settings copied into each MolPainter that print builds; changed through the
     * setAtomSize, setBondSpacing and setDispopts callbacks.
     */
    protected double atomSize = 0.4;
    protected double bondSpacing = 0.18;
    protected int dispopts = 0;
    /**
     * When non-null, print takes the component-copy path and ignores the molecule and document.
     */
    protected MolPanel molPanel = null;

    /**
     * Kept paired with document: setMol derives the document from the molecule, and setDocument
     * derives the molecule from the document's main graph.
     */
    private Molecule molecule = null;
    private MDocument document = null;
    public Image img;

    /**
     * Prints the current container.
     * @param currentGraph Graphics context of the printer
     * @param pageFormat The context into which the Printable task should render the pagen
     * @param pageIndex The zero based index of the page to be drawn.
     * @return Printable.NO_SUCH_PAGE if the page specified in pageIndex is  larger than the number of pages, otherwise PAGE_EXISTS
     */

    public int print(Graphics currentGraph, PageFormat pageFormat, int pageIndex) {
        // Imageable area size, rounded up, is what the content is fitted into; gSize below is the
        // full paper size, used for centering.
        Dimension imgSize = new Dimension(
            (int)Math.ceil(pageFormat.getImageableWidth()),
            (int)Math.ceil(pageFormat.getImageableHeight()));
        Dimension gSize = new Dimension(
            (int)Math.ceil(pageFormat.getWidth()),
            (int)Math.ceil(pageFormat.getHeight()));
        // Painter path: a fresh MolPainter is configured on every call, so option changes made
        // between pages apply to later pages.
        if (molPanel == null) {
            MolPainterCommon molPainterCommon = new MolPainterCommon();
            molPainterCommon.setDispopts(dispopts);
            molPainterCommon.setBondSpacing(bondSpacing);
            MolPainter molPainter =  new MolPainter(molPainterCommon);
            molPainter.setBackground(Color.white);
            molPainter.setAtomSize(atomSize);
            molPainter.setBoundsFor(molecule, false, false);
            if (document != null) {
                PageSettings pageSettings = document.getPageSettings();
                // A row or column count of zero skips this range check; otherwise, with 2 columns
                // and 3 rows, indices 0 to 5 are pages and 6 returns NO_SUCH_PAGE.
                if (pageSettings.getRowCount() > 0 &&
                    pageSettings.getColumnCount() > 0 &&
                    (pageIndex >= (pageSettings.getColumnCount() * pageSettings.getRowCount()) ||
                     pageIndex < 0)
                    ) {
                    return Printable.NO_SUCH_PAGE;
                }
                // Single-page mode has only index 0; the drawing is scaled to 90% of the largest
                // scale that fits the imageable area and then centered on the whole paper.
                if (!pageSettings.isMultiPageEnabled()) {
                    if (pageIndex != 0) return Printable.NO_SUCH_PAGE;
                    molPainter.setScale(0.9 * molPainter.maxScale(imgSize));
                    Rectangle rect = molPainter.getBounds();
                    // Centering uses the painter bounds after setScale, e.g. paper 612 wide with
                    // bounds 400 wide shifts right by 106.
                    currentGraph.translate((gSize.width - rect.width)/2, (gSize.height-rect.height)/2);
                    molPainter.paintDocument((Graphics2D) currentGraph, document, null);
                }
                else {
                    // Multi-page mode: the printer scale is the smaller ratio of imageable width
                    // or height to the page size minus both margins in document units, so one
                    // document page fills the imageable area.
                    molPainter.setPrinterScale(Math.min(pageFormat.getImageableWidth()/Math.abs(pageSettings.getWidth() - pageSettings.getLeftMargin() - pageSettings.getRightMargin()),
                        pageFormat.getImageableHeight()/Math.abs(pageSettings.getHeight() - pageSettings.getTopMargin() - pageSettings.getBottomMargin())));
                    // Pages are numbered row by row: with 3 columns, index 4 is column 1 of row 1.
                    int pageIndexX = pageIndex%pageSettings.getColumnCount();
                    int pageIndexY = pageIndex/pageSettings.getColumnCount();
                    double imageableWidthDiff, imageableHeightDiff;
                    double paperWidthDiff, paperHeightDiff;
                    double paperDiffX, paperDiffY;
                    double deviceDiffX, deviceDiffY;
                    double clipWidth, clipHeight;
                    double headerWidth, headerHeight;
                    double pageOffsetX, pageOffsetY;
                    // Starts from the printer's left and top imageable offsets, later reduced by
                    // the document margins measured in device units.
                    imageableWidthDiff = pageFormat.getImageableX();
                    imageableHeightDiff = pageFormat.getImageableY();
                    paperWidthDiff = pageFormat.getWidth() - pageFormat.getImageableWidth() - pageFormat.getImageableX();
                    paperHeightDiff = pageFormat.getHeight() - pageFormat.getImageableHeight() - pageFormat.getImageableY();
                    // calcGP converts a document point to graphics coordinates in place; distances
                    // from this converted origin give lengths in device units.
                    DPoint3 gPoint3D0 = new DPoint3(0.0, 0.0, 0.0);
                    molPainter.calcGP(gPoint3D0);

                    DPoint3 gPoint3DX = new DPoint3(pageSettings.getWidth()-pageSettings.getLeftMargin()-pageSettings.getRightMargin(),0.0,0.0);
                    molPainter.calcGP(gPoint3DX);

                    DPoint3 gPoint3DXY = new DPoint3(0.0,pageSettings.getHeight()-pageSettings.getTopMargin()-pageSettings.getBottomMargin(),0.0);
                    molPainter.calcGP(gPoint3DXY);

                    // Clip size is the page's printable area (page minus margins) in device units.
                    clipWidth = Math.abs(gPoint3DX.x - gPoint3D0.x);
                    clipHeight = Math.abs(gPoint3DXY.y - gPoint3D0.y);

                    DPoint3 gPoint3DPX = new DPoint3(pageSettings.getWidth(),0.0,0.0);
                    molPainter.calcGP(gPoint3DPX);

                    DPoint3 gPoint3DPXY = new DPoint3(0.0,pageSettings.getHeight(),0.0);
                    molPainter.calcGP(gPoint3DPXY);

                    // Full page size in device units, used as the step between tiles and as the
                    // header clip size.
                    paperDiffX = Math.abs(gPoint3DPX.x - gPoint3D0.x);
                    paperDiffY = Math.abs(gPoint3DPXY.y - gPoint3D0.y);

                    // The two points are reused to measure the left and top margins in device
                    // units.
                    gPoint3DPX.x = pageSettings.getLeftMargin();
                    molPainter.calcGP(gPoint3DPX);

                    gPoint3DPXY.y = pageSettings.getTopMargin();
                    molPainter.calcGP(gPoint3DPXY);

                    deviceDiffX = Math.abs(gPoint3DPX.x - gPoint3D0.x);
                    deviceDiffY = Math.abs(gPoint3DPXY.y - gPoint3D0.y);

                    imageableWidthDiff = imageableWidthDiff - deviceDiffX;
                    imageableHeightDiff = imageableHeightDiff - deviceDiffY;

                    // Offset of this tile from the first tile, in device units.
                    pageOffsetX = pageIndexX * paperDiffX;
                    pageOffsetY = pageIndexY * paperDiffY;

                    // Graphics position of this tile's printable area: upper-left point, plus
                    // whole pages to reach the tile, plus the margins.
                    DPoint3 pageRect = (DPoint3) pageSettings.getUpperLeftPoint().clone();
                    pageRect.x += pageSettings.getWidth() * pageIndexX + pageSettings.getLeftMargin();
                    pageRect.y += pageSettings.getHeight() * pageIndexY + pageSettings.getTopMargin();
                    molPainter.calcGP(pageRect);
                    headerWidth = paperDiffX;
                    headerHeight = paperDiffY;
                    // The header clip starts at the tile's paper corner, without margins.
                    DPoint3 pageHeaderMarkLeftTopPoint = (DPoint3) pageSettings.getUpperLeftPoint().clone();
                    pageHeaderMarkLeftTopPoint.x += pageSettings.getWidth() * pageIndexX;
                    pageHeaderMarkLeftTopPoint.y += pageSettings.getHeight() * pageIndexY;
                    molPainter.calcGP(pageHeaderMarkLeftTopPoint);

                    DPoint3 currentLeftTopPagePoint = (DPoint3) pageSettings.getUpperLeftPoint().clone();
                    molPainter.calcGP(currentLeftTopPagePoint);

                    // Shifts the drawing so this tile lines up with the printer's imageable
                    // origin; clips set afterwards are in the same drawing coordinates as the
                    // points computed above.
                    currentGraph.translate((int)Math.ceil(0 - pageOffsetX - currentLeftTopPagePoint.x + imageableWidthDiff),
                        (int)Math.ceil(0 - pageOffsetY - currentLeftTopPagePoint.y + imageableHeightDiff));
                    // The document is drawn clipped to this tile's printable area, then the header
                    // is drawn clipped to the whole tile page.
                    currentGraph.setClip((int)Math.ceil(pageRect.x), (int)Math.ceil(pageRect.y), (int)Math.ceil(clipWidth), (int)Math.ceil(clipHeight));
                    molPainter.paintDocument((Graphics2D) currentGraph, document, null);
                    currentGraph.setClip((int)Math.ceil(pageHeaderMarkLeftTopPoint.x), (int)Math.ceil(pageHeaderMarkLeftTopPoint.y), (int)Math.ceil(headerWidth), (int)Math.ceil(headerHeight));
                    molPainter.paintMultipageHeader((Graphics2D) currentGraph, document);
                }
            } else if (pageIndex != 0) return Printable.NO_SUCH_PAGE;
            return Printable.PAGE_EXISTS;
        }
        // The panel path prints a single page.
        if (pageIndex == 0) {
            // The panel background is white only for the copy and restored afterwards; the
            // graphics color set here is the fill color printVisibleComponents uses for the
            // background.
            Color color = molPanel.getBackground();
            molPanel.setBackground(Color.white);
            currentGraph.setColor(molPanel.getBackground());
            // Offset centers the imageable area on the paper, e.g. paper 612 by 792 with imageable
            // 468 by 648 gives 72 by 72.
            Dimension offset = new Dimension(
                (int)Math.ceil((gSize.width - imgSize.width)/2.0D),
                (int)Math.ceil((gSize.height - imgSize.height)/2.0D));
            printVisibleComponents((Graphics2D)currentGraph, imgSize, offset);
            molPanel.setBackground(color);
            return Printable.PAGE_EXISTS;
        }
        return Printable.NO_SUCH_PAGE;
    }

    /**
     * Draws molPanel's children into the given area, scaled uniformly to fit and centered, leaving
     * scroll bars out of both the measured size and the drawing. Each child is resized, and labels
     * and text areas given a scaled font, only for the duration of its draw; its own size and font
     * are set back afterwards.
     */
    protected void printVisibleComponents(Graphics2D currentGraph, Dimension size, Dimension offset) {
        int x, y;
        Dimension orgSize;
        Dimension scaledSize;
        // Component.getSize returns a new Dimension, so subtracting scroll bar sizes below changes
        // only this local measure.
        Dimension panelSize = molPanel.getSize();

        Component component[] = molPanel.getComponents();

        int i;
        for (i = 0; i < component.length; i++) {
            if (!(component[i] instanceof JScrollBar) && !(component[i] instanceof Scrollbar))
                continue;
            // A scroll bar wider than tall counts as horizontal and removes its height; otherwise
            // it removes its width.
            if (component[i].getSize().width > component[i].getSize().height)
                 panelSize.height -= component[i].getSize().height; else {
                panelSize.width -= component[i].getSize().width;
            }
        }
        // Scale is the smaller fit factor, e.g. area 500 by 600 and panel 250 by 400 give factors
        // 2.0 and 1.5, so scale 1.5.
        double factorX = (double)size.width / (double)panelSize.width;
        double factorY = (double)size.height / (double)panelSize.height;
        double scale = factorX < factorY ? factorX : factorY;


        Point basePos = new Point(offset.width, offset.height);


        // Centers along the axis with room to spare, only when that axis's factor exceeds 1; in
        // the example above x shifts by ceil((500 - 1.5*250)/2) = 63.
        if(factorX<factorY){
            if(factorY>1.0)
                basePos.y =offset.height+(int)Math.ceil( (size.height - (factorX*panelSize.height))/2.0);
        } else if( (factorX>1.0))
            basePos.x =offset.width + (int)Math.ceil((size.width - (factorY*panelSize.width))/2.0);

        // Fills the background three pixels beyond the scaled panel; pageRect is the clip every
        // child draw returns to.
        currentGraph.fillRect(basePos.x, basePos.y, (int)Math.ceil(panelSize.width * scale) + 3, (int)Math.ceil(panelSize.height * scale) + 3);
        Rectangle pageRect = new Rectangle(basePos.x, basePos.y, (int)Math.ceil(panelSize.width * scale), (int)Math.ceil(panelSize.height * scale));

        currentGraph.setClip(pageRect);
        Point pos;
        for (i = 0; i < component.length; i++) {
            if ((component[i] instanceof JScrollBar)|| (component[i] instanceof Scrollbar))
                continue;
            orgSize = component[i].getSize();
            pos = component[i].getLocation();
            Font font = null;
            Image img = null;
            String text = null;
            int fontSize = -1;
            // Canvases one pixel thick keep that dimension at 1 and scale only the other.
            if (component[i] instanceof ViewCanvas) {
                if (orgSize.height==1)
                    component[i].setSize((int)Math.ceil(orgSize.width * scale), 1);
                else if (orgSize.width==1)
                    component[i].setSize(1, (int)Math.ceil(orgSize.height * scale));
                else
                    component[i].setSize((int)Math.ceil(orgSize.width * scale), (int)Math.ceil(orgSize.height * scale));
            }
            else if (component[i] instanceof MolButton) {
                // A button with text is redrawn as text with its font size scaled and rounded up;
                // one without text is first painted at its own size into an off-screen image that
                // is drawn stretched later.
                if ( (text = ((MolButton)component[i]).getText()) != null) {
                    font = ((MolButton)component[i]).getFont();
                    fontSize = (int)Math.ceil(font.getSize() * scale);
                }
                else {
                    img = component[i].createImage(orgSize.width, orgSize.height);
                    component[i].paint(img.getGraphics());
                }
                component[i].setSize((int)Math.ceil(orgSize.width * scale), (int)Math.ceil(orgSize.height * scale));
            }
            else if (component[i] instanceof JLabel || component[i] instanceof JTextArea) {
                text = component[i] instanceof JLabel? ((JLabel)component[i]).getText() : ((JTextArea)component[i]).getText();
                if (text != null) {
                    font = component[i] instanceof JLabel? ((JLabel)component[i]).getFont() : ((JTextArea)component[i]).getFont();
                    // Labels and text areas get a font scaled and rounded down, set on the
                    // component itself and restored below.
                    fontSize = (int)Math.floor(font.getSize() * scale);
                    component[i].setFont(font.deriveFont((float)fontSize));
                }
                component[i].setSize((int)Math.ceil(orgSize.width * scale), (int)Math.ceil(orgSize.height * scale));
            }

            // Child position is scaled and then offset by the base position.
            x = (int)Math.ceil(pos.x * scale) + basePos.x;
            y = (int)Math.ceil(pos.y * scale) + basePos.y;
            // Children other than buttons and text-bearing labels or text areas paint themselves
            // at their scaled size through a translated graphics.
            if ( !(component[i] instanceof MolButton) && (!(component[i] instanceof JLabel || component[i] instanceof JTextArea) || text == null)) {
                currentGraph.translate(x, y);
                component[i].paint(currentGraph);
                component[i].setSize(orgSize);
                currentGraph.translate( -x, -y);
            }
            else if (text != null) {
                scaledSize = component[i].getSize();
                Color color = currentGraph.getColor();
                currentGraph.setClip(x, y, scaledSize.width, scaledSize.height);
                currentGraph.setColor(Color.black);
                currentGraph.setFont(font.deriveFont((float)fontSize));
                // Text area lines are drawn one font size apart, starting one font size below the
                // top; StringTokenizer skips empty lines, so they take no space.
                if (component[i] instanceof JTextArea) {
                    StringTokenizer st = new StringTokenizer(text, "\n");
                    int curY = y + fontSize;
                    while (st.hasMoreTokens()) {
                        text = st.nextToken();
                        currentGraph.drawString(text, x, curY);
                        curY += fontSize;
                    }
                }
                else
                    currentGraph.drawString(text, x, y + fontSize);
                // Clip and color are restored so the next child is not limited to this one's box.
                currentGraph.setClip(pageRect);
                currentGraph.setColor(color);
            }
            else {
                // Text-less button: its off-screen image is drawn stretched to the scaled size,
                // then flushed.
                scaledSize = component[i].getSize();
                currentGraph.setClip(x, y, scaledSize.width, scaledSize.height);
                currentGraph.drawImage(img, x, y, scaledSize.width, scaledSize.height, null);
                img.flush();
                currentGraph.setClip(pageRect);
            }
            if (text != null)
                component[i].setFont(font);
            component[i].setSize(orgSize);
        }
    }

    /**
     * Sets the atomsize, bondspacing, dispopts and container, or prints, using the callback.
     * @param name Use "setMolPanel", "print", "setAtomSize", "setBondSpacing", "setDispopts", "setMol", "setDocument".
     * @param arg Depending on the callback name the object can be a MolPanel, double: atom size, double: bond spacing, integer: dispopts, Molecule or MDocument.
     * @return null
     */

    public Object callback(String name, Object arg) {
        // Names are matched exactly; an unknown name does nothing and every name returns null. A
        // wrong argument type makes the cast throw ClassCastException.
        if (name.equals("setMolPanel"))
            molPanel = (MolPanel)arg; else
        if (name.equals("print")) {
            PrinterJob printJob;
            try {
                // A SecurityException here shows the warning window instead of printing.
                printJob = PrinterJob.getPrinterJob();
            }
            catch (SecurityException ex) {
                showWarning();
                return null;
            }
            // With a document, margins are converted with the 4.2 and 72 factors, top and bottom
            // with a negative divisor, and a paper size is looked up from the page width; with no
            // match the default paper size is kept.
            PageFormat pf = new PageFormat();
            if (document != null) {
                PageSettings ps = document.getPageSettings();
                Paper paper = pf.getPaper();
                double left = ps.getLeftMargin()/4.2*72;
                double right = ps.getRightMargin()/4.2*72;
                double top = ps.getTopMargin()/-4.2*72;
                double bottom = ps.getBottomMargin()/-4.2*72;
                double[] data = findPaperSize(ps.getWidth());
                if (data != null) {
                    paper.setSize(data[0], data[1]);
                    paper.setImageableArea(left, top, data[0]-left-right, data[1]-top-bottom);
                }
                pf.setPaper(paper);
            }
            // pageDialog returns the original format when the dialog is cancelled
            PageFormat newPf = printJob.pageDialog(pf);
            // Only a changed format goes on to the print dialog, so a cancelled page dialog ends
            // the print request.
            if (newPf != pf) {
                printJob.setPrintable(this, newPf);
                if (printJob.printDialog()) {
                    try {
                        // When a molecule is set, the whole job runs while holding its lock.
                        if (molecule != null) {
                            synchronized(molecule.getLock()) {
                                printJob.print();
                            }
                        } else printJob.print();
                    }
                    catch (SecurityException e) {
                        molPanel.getErrorDisplay().firewallError(e, null);
                    }
                    catch (PrinterException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (name.equals("setAtomSize"))
            atomSize = ((Double)arg).doubleValue(); else
        if (name.equals("setBondSpacing"))
            bondSpacing = ((Double)arg).doubleValue(); else
        if (name.equals("setDispopts"))
            dispopts = ((Integer)arg).intValue(); else
        if (name.equals("setMol")) {
            // Setting either the molecule or the document replaces both; null clears both.
            molecule = (Molecule)arg;
            document = molecule != null? molecule.getDocument() : null;
        } else if (name.equals("setDocument")) {
            document = (MDocument)arg;
            molecule = document != null? (Molecule)document.getMainMoleculeGraph() : null;

        }
        return null;
    }

    /**
     * Looks up the document width in MOL_XPOS with exact equality and returns the XPOS and YPOS
     * entries at that index as paper width and height, or null without a match. Indices 0 to
     * length-2 are compared, and with several matches the last one wins.
     */
    private double[] findPaperSize(double molWidth) {
        double[] result = null;
        int index = -1;
        for (int i = 0, n = DocumentSettingsConstants.MOL_XPOS.length-1; i < n; ++i) {
            if (DocumentSettingsConstants.MOL_XPOS[i] == molWidth) {
                index = i;
            }
        }
        if (index >= 0) {
            result = new double[2];
            result[0] = DocumentSettingsConstants.XPOS[index];
            result[1] = DocumentSettingsConstants.YPOS[index];
        }
        return result;
    }

    /**
     * Window events other than closing need no action.
     */
    public void windowOpened(WindowEvent windowevent) {
    }

    public void windowClosed(WindowEvent windowevent) {
    }

    public void windowIconified(WindowEvent windowevent) {
    }

    public void windowDeiconified(WindowEvent windowevent) {
    }

    public void windowActivated(WindowEvent windowevent) {
    }

    public void windowDeactivated(WindowEvent windowevent) {
    }

    /**
     * Closing the warning window hides and disposes this frame.
     */
    public synchronized void windowClosing(WindowEvent we) {
        setVisible(false);
        dispose();
    }

    /**
     * Runs on the thread started by showWarning and closes the warning after two seconds; an
     * interrupt leaves it open.
     */
    public void run() {
        try {
            Thread.sleep(2000L);
            setVisible(false);
            dispose();
        }
        catch (InterruptedException ex) {}
    }

    /**
     * Builds the warning content in this frame, registers the frame as its own window listener so
     * closing it disposes it, shows it and starts the timed close thread.
     */
    protected void showWarning(){
        Container c = getContentPane();
        c.setLayout(new GridLayout(1,1));
        JPanel panel = new JPanel();
        c.add(panel);
        panel.setBackground(new Color(0x800000));
        panel.setLayout(new GridLayout(1,1));
        JLabel label = new JLabel("Printing not allowed");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setFont(new Font("Times", Font.BOLD, 18));
        label.setForeground(new Color(0xffffff));
        panel.add(label);
        getRootPane().setPreferredSize(new Dimension(300, 100));
        setTitle("Warning");
        addWindowListener(this);
        pack();
        setVisible(true);
        Thread thread = new Thread(this);
        thread.start();
    }


}
