/*
 * Checks the two page tables and the table serializer without a printer. Each test builds a
 * ViewPanel from settings text and creates GridBagMPageTable or SpreadsheetMPageTable over
 * examples/sample.mrv with a record limit. It then calls print and hasMorePages page by page on
 * the graphics of a 600 by 800 image with a default PageFormat. The private tableModel and table
 * fields are read by reflection to check which records and columns the last printed page holds.
 * The last test makes serialization fail and reads the error window through Dialogs.
 */
package beldetia.marvin.modules.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import beldetia.marvin.view.swing.CellFiller;
import beldetia.marvin.view.swing.ViewCanvas;
import beldetia.marvin.view.swing.ViewHandler;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Test;

public class PageTablesTest {

    private static final File SAMPLE = new File("examples/sample.mrv");

    private final PageFormat format = new PageFormat();

    private final Graphics page = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).getGraphics();

    @After
    public void close() {
        Dialogs.closeAll();
    }

    /**
     * Settings are written as properties text: rows as given, two columns for a name starting with
     * Grid and one otherwise, then each extra line; view("GridView", "2") thus gives rows=2 and
     * cols=2, four cells to a page, as the page counts below show.
     */
    private static ViewPanel view(String name, String rows, String... settings) throws Exception {
        Properties props = new Properties();
        props.load(new java.io.StringReader("rows=" + rows + "\ncols=" + (name.startsWith("Grid") ? 2 : 1)
            + "\n" + String.join("\n", settings)));
        return new ViewPanel(new ViewHandler(null, null, new CellFiller(props), name), 0, props);
    }

    private static Object field(Object table, String name) throws Exception {
        // getDeclaredField finds only fields declared by the object's own class, and setAccessible
        // opens the private field for reading.
        java.lang.reflect.Field f = table.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(table);
    }

    @Test
    public void gridPagesEndAtTheRecordLimitWithAShortLastPage() throws Exception {
        // Seven records at four to a page give a full page 0 and a page 1 with three, so page 2
        // returns NO_SUCH_PAGE.
        GridBagMPageTable grid = new GridBagMPageTable(view("GridView", "2"), SAMPLE, 7);
        assertEquals(Printable.PAGE_EXISTS, grid.print(page, format, 0));
        BufferedImage again = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        // Asking for page 0 again still returns PAGE_EXISTS and draws onto a fresh image instead
        // of treating the page as done.
        assertEquals("a repeated request paints the page again", Printable.PAGE_EXISTS, grid.print(again.getGraphics(), format, 0));
        assertNotEquals(0, again.getRGB(5, 5));
        // hasMorePages answers for the page just printed: true after page 0, false after page 1
        // once the limit is reached.
        assertTrue(grid.hasMorePages());
        assertEquals(Printable.PAGE_EXISTS, grid.print(page, format, 1));
        assertFalse(grid.hasMorePages());
        assertEquals(Printable.NO_SUCH_PAGE, grid.print(page, format, 2));
        TableModel model = (TableModel) field(grid, "tableModel");
        assertEquals(3, model.getRowCount());
        assertEquals("Acetonitrile", ((MDocument) model.getValueAt(0, 0)).getPrimaryMolecule().getName());
        assertNull(model.getValueAt(1, 1));

        // With a limit of four the first page already holds every record, so no page follows it.
        GridBagMPageTable limited = new GridBagMPageTable(view("GridView", "2"), SAMPLE, 4);
        limited.print(page, format, 0);
        assertFalse(limited.hasMorePages());
    }

    @Test
    public void spreadsheetPagesEndAtTheRecordLimit() throws Exception {
        SpreadsheetMPageTable sheet = new SpreadsheetMPageTable(view("SpreadsheetView:#,M", "5"), SAMPLE, 7);
        sheet.print(page, format, 0);
        assertTrue(sheet.hasMorePages());
        sheet.print(page, format, 1);
        assertFalse(sheet.hasMorePages());
        // Requesting the last page again still returns PAGE_EXISTS after hasMorePages has turned
        // false.
        assertEquals(Printable.PAGE_EXISTS, sheet.print(page, format, 1));
        TableModel model = (TableModel) field(sheet, "tableModel");
        // Five rows to a page with a limit of seven put records 1 to 5 on page 0 and records 6 and
        // 7 on page 1, so row 1 of the model shows 7 in the # column and row 2 is empty.
        assertEquals(7, model.getValueAt(1, 0));
        assertNull(model.getValueAt(2, 0));
    }

    @Test
    public void spreadsheetColumnsFollowTheSpec() throws Exception {
        TableModel model = (TableModel) field(new SpreadsheetMPageTable(
            view("SpreadsheetView:#,M,T:$MolName,T:$GenName,T:Formula\\, raw,X", "5"), SAMPLE, 7), "tableModel");
        String[] names = {"#", "structure", "$MolName", "$GenName", "Formula, raw", "*"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], model.getColumnName(i));
        }
        assertEquals(1, model.getValueAt(0, 0));
        assertEquals("Ethanol", model.getValueAt(0, 2));
        assertNull("no licence, no generated name", model.getValueAt(0, 3));

        // Without a spec after the view name the model has three columns, the structure second and
        // the molecule name third.
        TableModel plain = (TableModel) field(new SpreadsheetMPageTable(view("SpreadsheetView", "5"), SAMPLE, 7), "tableModel");
        assertEquals(3, plain.getColumnCount());
        assertEquals("structure", plain.getColumnName(1));
        assertEquals("Ethanol", plain.getValueAt(0, 2));
    }

    @Test
    public void gridCellsShowTheLabelStructureAndTextsWithNormalisedFields() throws Exception {
        File file = File.createTempFile("fields", ".mrv");
        // The scalars are written padded and as " 007 ", "1.50" and a blank, so the cell text
        // shows how field values are normalised.
        Files.writeString(file.toPath(), "<cml><MDocument><MChemicalStruct><molecule title=\"Water\"><propertyList>"
            + "<property title=\"A\"><scalar> 007 </scalar></property><property title=\"B\"><scalar>1.50</scalar></property>"
            + "<property title=\"C\"><scalar> </scalar></property></propertyList>"
            + "<atomArray atomID=\"a1\" elementType=\"O\" x2=\"0\" y2=\"0\"/></molecule></MChemicalStruct></MDocument></cml>");
        GridBagMPageTable grid = new GridBagMPageTable(view("GridView", "1", "showName=true", "showGenName=true",
            "showSmiles=true", "showFields=true", "fields=A,B,C,D"), file, 1);
        grid.print(page, format, 0);
        JTable table = (JTable) field(grid, "table");
        Component cell = table.getDefaultRenderer(MDocument.class)
            .getTableCellRendererComponent(table, table.getValueAt(0, 0), false, false, 0, 0);
        Component[] parts = ((ViewPanel) cell).getComponents();
        assertEquals("label, structure, name, SMILES, fields; no generated name without licence", 5, parts.length);
        assertEquals("1", ((JLabel) parts[0]).getText());
        assertTrue(parts[1] instanceof ViewCanvas);
        assertEquals("Water", ((JTextArea) parts[2]).getText());
        // The single oxygen atom with no bonds gives the SMILES O without brackets.
        assertEquals("O", ((JTextArea) parts[3]).getText());
        // A is shown as 7 and B as 1.5, while C, blank after trimming, and the requested but
        // absent D get no line.
        assertEquals("A: 7\nB: 1.5", ((JTextArea) parts[4]).getText());
    }

    @Test
    public void aFailedSerializationReachesTheErrorDisplay() throws Exception {
        TableSerializer serializer = new TableSerializer(view("GridView", "2"));
        // Replacing the serializer's output file with a directory at the same path makes writing
        // it fail.
        serializer.getFile().delete();
        serializer.getFile().mkdir();
        // serialize runs on a pool thread because the error window it opens is modal;
        // Dialogs.message reads its text and closes it with OK, letting that thread finish.
        Dialogs.start(() -> {
            serializer.serialize();
            return null;
        });
        assertTrue(Dialogs.message("Error").startsWith("Cannot convert molecule(s) to `mrv' format"));
    }
}
