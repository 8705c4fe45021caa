/*
 * Checks the Print module end to end. Each test loads records from examples/sample.mrv and hands a
 * document, a molecule or a panel to Print through its callback calls. It then prints to the PDF
 * printer folder and reads the result back with PDFBox. Printing runs on a Dialogs worker thread
 * because it opens modal Page Setup and Print windows, which the test thread then answers. The
 * After method disposes every window, so a dialog left open by a failed test cannot block the next
 * one. The last test instead refuses the print job through a security manager and watches the
 * warning window.
 */
package beldetia.marvin.common.swing.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.formats.MolImporter;
import beldetia.marvin.common.swing.MolButton;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.modules.print.Dialogs;
import beldetia.marvin.modules.print.Print2Device;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import java.io.File;
import java.io.FileInputStream;
import java.security.Permission;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;

public class PrintTest {

    /**
     * Returns the n-th record counting from 1, reading and dropping the n - 1 records before it,
     * so record(4) skips three; a number past the last record gives null, as read does after the
     * end.
     */
    private static MDocument record(int n) throws Exception {
        MolImporter importer = new MolImporter(new FileInputStream("examples/sample.mrv"));
        for (int i = 1; i < n; i++) {
            importer.read();
        }
        return importer.read();
    }

    /**
     * The folder listing is taken before printing starts, so that printThrough can tell the new
     * PDF from files left by earlier runs.
     */
    private static PDDocument print(Print print) throws Exception {
        List<String> before = Dialogs.printedNow();
        Dialogs.start(() -> print.callback("print", null));
        return Loader.loadPDF(Dialogs.printThrough(before));
    }

    @After
    public void close() {
        Dialogs.closeAll();
    }

    @Test
    public void printsOneDocumentOnThePaperOfItsPageWidth() throws Exception {
        Print print = new Print();
        print.callback("setAtomSize", 0.4);
        print.callback("setDocument", record(4));
        try (PDDocument pdf = print(print)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertEquals(595, pdf.getPage(0).getMediaBox().getWidth(), 1);
            assertEquals(842, pdf.getPage(0).getMediaBox().getHeight(), 1);
            // Only the label of the N atom is expected as text on the page; trimming drops the
            // line breaks around it.
            assertEquals("N", new PDFTextStripper().getText(pdf).trim());
        }
        Print lone = new Print();
        lone.callback("setMol", new Molecule());
        // Page index 1 asks for a second page; NO_SUCH_PAGE shows that a molecule set without a
        // document prints on page 0 only.
        assertEquals("a molecule without a document is one page", Printable.NO_SUCH_PAGE,
            lone.print(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics(), new PageFormat(), 1));
    }

    @Test
    public void printsAMultiPageDocumentPageByPageWithItsHeaderMarks() throws Exception {
        Print print = new Print();
        print.callback("setDocument", record(7));
        try (PDDocument pdf = print(print)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertEquals(612, pdf.getPage(0).getMediaBox().getWidth(), 1);
            PDFTextStripper stripper = new PDFTextStripper();
            // With a start page of 2 and no end page, the text runs from page 2 to the end, which
            // for this two-page document is the second page alone.
            stripper.setStartPage(2);
            String second = stripper.getText(pdf);
            assertTrue(second, second.contains("Page 2") && second.contains("O") && !second.contains("Page 1"));
        }
    }

    @Test
    public void printsAPanelAsShownWithoutItsScrollBar() throws Exception {
        MolPanel panel = new MolPanel();
        // A null layout keeps the bounds set below: the canvas fills the top from 0 to 200, the
        // label, text area and button stack below it down to y 290, and the scroll bar takes the
        // 20-pixel strip right of x 200, which together fill the 220 by 290 panel.
        panel.setLayout(null);
        ViewCanvas canvas = new ViewCanvas();
        canvas.setMolecule(record(4).getPrimaryMolecule());
        canvas.setBounds(0, 0, 200, 200);
        JLabel label = new JLabel("Pyridine");
        label.setBounds(0, 200, 200, 20);
        JTextArea text = new JTextArea("MW: 79.10\nFormula: C5H5N");
        text.setBounds(0, 220, 200, 40);
        MolButton button = new MolButton("Go");
        button.setBounds(0, 260, 100, 30);
        JScrollBar bar = new JScrollBar(JScrollBar.VERTICAL);
        bar.setBounds(200, 0, 20, 290);
        for (Component c : new Component[] {canvas, label, text, button, bar}) {
            panel.add(c);
        }
        panel.setSize(220, 290);
        Print print = new Print();
        print.callback("setMolPanel", panel);
        try (PDDocument pdf = print(print)) {
            assertEquals(1, pdf.getNumberOfPages());
            String shown = new PDFTextStripper().getText(pdf);
            // Each string comes from a different child: N from the structure on the canvas, then
            // the label, both lines of the text area and the button caption.
            for (String s : new String[] {"N", "Pyridine", "MW: 79.10", "Formula: C5H5N", "Go"}) {
                assertTrue(shown, shown.contains(s));
            }
        }
    }

    @Test
    public void refusedPrintingShowsAWarningThatClosesItself() throws Exception {
        // Only the queuePrintJob permission is refused; every other check passes, so the test and
        // the AWT keep running under this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
                if (perm.getName().equals("queuePrintJob")) {
                    throw new SecurityException("no printing");
                }
            }
        });
        Print print = new Print();
        try {
            print.callback("print", null);
            // Either call may end in the CancelPrintException caught below; reaching the next line
            // means neither threw, so printing was not refused.
            new Print2Device().initSettings(0);
            throw new AssertionError("Print2Device printed");
        } catch (CancelPrintException ex) {
            assertTrue(ex.getMessage().startsWith("Printing is not allowed"));
        } finally {
            // Removing the manager in finally keeps the refusal from reaching later tests even
            // when an assertion above fails.
            System.setSecurityManager(null);
        }
        Window warning = Dialogs.waitFor("Warning");
        assertTrue(warning.isShowing());
        // The warning must be showing when found and no longer displayable three seconds later, so
        // it has closed and been disposed without any click.
        Thread.sleep(3000);
        assertTrue(!warning.isDisplayable());
    }
}
