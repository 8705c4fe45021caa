/*
 * Runs the print modules end to end through ViewerExample.main with examples/sample.mrv, a
 * settings file, the module name printer or pdf, and a print mode. Mode 0 prints the view as shown
 * on one page, and mode 2 prints every record page by page. Printer output is taken from the PDF
 * printer folder after the Page Setup and Print windows are answered. PDF export answers the Save
 * chooser and the overwrite question, then checks the confirmation message. Pages are checked by
 * rendering them for ink or by stripping their text, and the last two tests cover cancelled,
 * refused and failing exports.
 */
package beldetia.marvin.modules.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.ViewerExample;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.After;
import org.junit.Test;

public class PrintModulesTest {

    @After
    public void close() {
        Dialogs.closeAll();
    }

    private static void view(String settings, String module, int mode) throws Exception {
        // The mode is passed as its decimal string, so 2 becomes "2".
        ViewerExample.main(new String[] {"examples/sample.mrv", "examples/" + settings, module, "" + mode});
    }

    private static PDDocument printed(String settings, int mode) throws Exception {
        List<String> before = Dialogs.printedNow();
        view(settings, "printer", mode);
        return Loader.loadPDF(Dialogs.printThrough(before));
    }

    private static PDDocument exported(String settings, int mode) throws Exception {
        // createTempFile already makes the file, so choosing it brings the overwrite question
        // answered Yes below.
        File out = File.createTempFile("export", ".pdf");
        view(settings, "pdf", mode);
        Dialogs.save(out);
        Dialogs.answer("Select an Option", "Yes");
        // The closing message must end with the path the PDF was written to before the file is
        // loaded.
        assertTrue(Dialogs.message("Message").endsWith(out.getAbsolutePath()));
        return Loader.loadPDF(out);
    }

    private static boolean inked(PDDocument pdf, int page) throws Exception {
        // renderImage numbers pages from 0, unlike the text helper below, which numbers from 1; at
        // half scale a pixel counts as dark when its lowest byte, the blue channel, is below 128,
        // and a page is inked above 100 dark pixels.
        BufferedImage image = new PDFRenderer(pdf).renderImage(page, 0.5f);
        int dark = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                dark += (image.getRGB(x, y) & 0xff) < 128 ? 1 : 0;
            }
        }
        return dark > 100;
    }

    private static String text(PDDocument pdf, int page) throws Exception {
        PDFTextStripper stripper = new PDFTextStripper();
        // Start and end page are the same, so only that page, numbered from 1, is stripped.
        stripper.setStartPage(page);
        stripper.setEndPage(page);
        return stripper.getText(pdf);
    }

    private static void assertShows(String text, String... parts) {
        for (String part : parts) {
            assertTrue(part + " in " + text, text.contains(part));
        }
    }

    @Test
    public void printsTheViewAsShown() throws Exception {
        try (PDDocument pdf = printed("grid.properties", 0)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertTrue(inked(pdf, 0));
        }
    }

    @Test
    public void printsEveryRecordOfTheGridPageByPage() throws Exception {
        try (PDDocument pdf = printed("grid.properties", 2)) {
            assertEquals(2, pdf.getNumberOfPages());
            assertTrue(inked(pdf, 0) && inked(pdf, 1));
        }
    }

    @Test
    public void exportsEveryRecordOfTheSpreadsheetToPdf() throws Exception {
        try (PDDocument pdf = exported("spreadsheet.properties", 2)) {
            assertEquals(2, pdf.getNumberOfPages());
            // Pages 1 and 2 here are the first and second pages, since the text helper numbers
            // from 1.
            assertShows(text(pdf, 1), "#", "$MolName", "Formula", "Ethanol", "CCO", "C2H6O", "46.07", "Pyridine");
            assertShows(text(pdf, 2), "Chloroform", "C(Cl)(Cl)Cl", "Tetracont", "7");
        }
    }

    @Test
    public void exportsTheViewAsShownToPdf() throws Exception {
        try (PDDocument pdf = exported("grid.properties", 0)) {
            assertEquals(1, pdf.getNumberOfPages());
            assertShows(text(pdf, 1), "Ethanol", "CCO", "MW: 46.07", "Source: fermentation", "Pyridine");
        }
    }

    @Test
    public void cancelledOrRefusedDialogsCancelTheExport() throws Exception {
        // A ViewPanel with null handler and settings is used since both runs below end in the
        // dialogs of initSettings.
        Print2Pdf module = new Print2Pdf(new ViewPanel(null, 0, null));
        Future<Object> cancelled = Dialogs.start(() -> {
            module.initSettings(0);
            return null;
        });
        // Cancel in the Save chooser must end initSettings with a CancelPrintException whose
        // message mentions canceled.
        Dialogs.answer("Save", "Cancel");
        assertCancelled(cancelled, "canceled");
        File existing = File.createTempFile("existing", ".pdf");
        Future<Object> refused = Dialogs.start(() -> {
            module.initSettings(0);
            return null;
        });
        Dialogs.save(existing);
        // No to the overwrite question must cancel with a denied to overwrite message and leave
        // the chosen file in place.
        Dialogs.answer("Select an Option", "No");
        assertCancelled(refused, "denied to overwrite");
        assertTrue(existing.exists());
    }

    private static void assertCancelled(Future<Object> result, String why) throws Exception {
        try {
            // An exception thrown inside the action reaches get wrapped in an ExecutionException,
            // so its cause is checked; a normal return fails the test.
            result.get();
            throw new AssertionError("not cancelled");
        } catch (ExecutionException ex) {
            assertTrue(ex.getCause() instanceof CancelPrintException);
            assertTrue(ex.getCause().getMessage(), ex.getCause().getMessage().contains(why));
        }
    }

    @Test
    public void anUnwritableOutputFileReachesTheErrorDisplay() throws Exception {
        view("grid.properties", "pdf", 2);
        // The folder does not exist, so the test answers no overwrite question and goes straight
        // from the chooser to the Error window.
        Dialogs.save(new File("/nonexistent/folder/out.pdf"));
        assertTrue(Dialogs.message("Error").startsWith("Print to PDF failed."));
    }
}
