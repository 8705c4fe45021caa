/*
 * Lays out molecule documents as a paged table and prints that table one page at a time through
 * the Printable contract. The constructor reads an optional column spec that follows the
 * "SpreadsheetView:" prefix of the view handler's name. PageTableModel turns that spec into
 * parallel name and type arrays, and it fetches each cell from the inherited docStorage, which is
 * windowed to the current page starting at shift. print builds the panel when the first new page
 * index arrives and calls nextPage to move the storage window on each later one. A repeated index
 * repaints the same panel. A ViewPanel subclass draws structure cells, and text renderers draw
 * number and text cells.
 */
package beldetia.marvin.modules.print;

import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MFieldAccessor;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.marvin.view.swing.modules.TextCellRenderer;
import beldetia.struc.MDocument;
import beldetia.struc.MProp;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MStringProp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

class SpreadsheetMPageTable extends MultiPageTable {
    /**
     * Column kinds stored in PageTableModel.columnTypes; they also decide the header text and the
     * column class.
     */
    private static final int COLUMN_NUMBER = 0;
    private static final int COLUMN_STRUCTURE = 1;
    private static final int COLUMN_TEXT = 2;
    private PageTableModel tableModel;
    private JTable table;
    /**
     * Stays null until the first accepted page in print, which uses the null to decide whether to
     * build the panel or advance a page.
     */
    private JPanel tablePanel = null;

    public SpreadsheetMPageTable(ViewPanel panel, File file, Integer maxrec) {
        super(panel, file, maxrec);
        this.tableModel = new PageTableModel();
        this.initDocStorage();
        String nameAndArgs = panel.getViewHandler().getNameAndArgs();
        String columnSpec = null;
        // Without the prefix the spec stays null and the model uses its default number, structure
        // and name columns; for example "SpreadsheetView:#,M,T:Weight" leaves "#,M,T:Weight".
        if (nameAndArgs.startsWith("SpreadsheetView:")) {
            columnSpec = nameAndArgs.substring("SpreadsheetView:".length());
        }

        this.tableModel.parseColumnSpec(columnSpec);
    }

    public int pageSize() {
        return this.rowPerPage;
    }

    protected void initTablePanel(int width, int height) {
        this.tablePanel = new JPanel();
        // The row count is pinned to the page size, so each printed page has rowPerPage rows of
        // equal height even when fewer documents remain; rows without data read as null.
        this.table = new JTable(this.tableModel) {
            public int getRowCount() {
                return SpreadsheetMPageTable.this.pageSize();
            }
        };
        // Each renderer is picked by the column class that getColumnClass reports: String for
        // text, Integer for row numbers and MDocument for structures.
        this.table.setDefaultRenderer(String.class, new TextCellRenderer(0, null));
        this.table.setDefaultRenderer(Integer.class, new TextCellRenderer(1, null));
        MViewCellRenderer renderer = new MViewCellRenderer();
        this.table.setDefaultRenderer(MDocument.class, renderer);
        this.tablePanel.setLayout(new BorderLayout());
        this.tablePanel.add(this.table.getTableHeader(), "First");
        this.tablePanel.add(this.table, "Center");
        // Integer division spreads the imageable height over the rows; for example 720 / 10 gives
        // rows 72 points high.
        int rowHeight = height / this.rowPerPage;
        this.tablePanel.setPreferredSize(new Dimension(width, height));
        this.table.setRowHeight(rowHeight);
        this.tablePanel.validate();
    }

    /**
     * Places the panel in a frame and packs it, which lays out the table and header at their
     * preferred sizes; the frame is not made visible here.
     */
    private void buildFrame() {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(this.tablePanel);
        frame.pack();
    }

    public boolean isFirstPage() {
        return this.shift == 0;
    }

    public void nextPage() {
        // A visible panel is hidden while the window moves and shown again afterwards; a hidden
        // one is invalidated and then validated instead.
        boolean visible = this.tablePanel.isVisible();
        if (visible) {
            this.tablePanel.setVisible(false);
        } else {
            this.tablePanel.invalidate();
        }

        this.hasMorePages();
        // Moves the window one page forward and reloads storage from the new shift with a cache
        // twice the page size.
        this.shift += this.pageSize();
        this.docStorage.setCacheCapacity(this.pageSize() * 2);
        this.docStorage.setDocSource(this.docStorage.getDocSource(), this.shift, this.pageSize());
        // Past the record limit the storage size is cut down; for example with maxrec 25 and shift
        // 30 it becomes 5.
        if (this.maxrec != -1 && this.shift > this.maxrec) {
            this.docStorage.setSize(this.shift - this.maxrec);
        }

        this.hasMorePages();
        if (visible) {
            this.tablePanel.setVisible(true);
        } else {
            this.tablePanel.validate();
        }

    }

    public void prevPage() {
        // shift is not clamped, so calling this while isFirstPage is true makes it negative, and
        // isValidRow then rejects every row.
        this.shift -= this.pageSize();
        this.docStorage.setCacheCapacity(this.pageSize() * 2);
        this.docStorage.setDocSource(this.docStorage.getDocSource(), this.shift, this.pageSize());
    }

    public boolean hasMorePages() {
        // Uses the last printed page index, not shift; with page size 10 and maxrec 25, index 1
        // gives 20 < 25 (more) and index 2 gives 30 < 25 (none). With maxrec at -1 the test is
        // always false.
        return (this.previousPage + 1) * this.pageSize() < this.maxrec;
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) throws PrinterException {
        Graphics2D graphics2D = (Graphics2D)graphics;
        // The printing system may ask for the same page index more than once, so a repeated index
        // reprints the current panel without advancing. A new index is accepted only while
        // hasMorePages holds.
        if (pageIndex != this.previousPage && !this.hasMorePages()) {
            return Printable.NO_SUCH_PAGE;
        } else if (pageIndex == this.previousPage) {
            this.tablePanel.print(graphics2D);
            return Printable.PAGE_EXISTS;
        } else {
            this.previousPage = pageIndex;
            Dimension dimension = new Dimension();
            // Dimension rounds the imageable size up to whole units, so a width of 451.3 becomes
            // 452.
            dimension.setSize(format.getImageableWidth(), format.getImageableHeight());
            if (this.tablePanel == null) {
                this.initTablePanel(dimension.width, dimension.height);
                this.buildFrame();
            } else {
                this.nextPage();
            }

            this.tablePanel.print(graphics2D);
            return Printable.PAGE_EXISTS;
        }
    }

    /**
     * Keeps columnNames and columnTypes parallel; a null name means the header comes from the
     * type.
     */
    class PageTableModel extends AbstractTableModel {
        private String[] columnNames = null;
        private int[] columnTypes = null;

        public PageTableModel() {
        }

        private void parseColumnSpec(String spec) {
            if (spec == null) {
                this.columnNames = new String[]{null, null, "$MolName"};
                this.columnTypes = new int[]{COLUMN_NUMBER, COLUMN_STRUCTURE, COLUMN_TEXT};
            } else {
                // Removes only the first occurrence of a comma followed by a vertical bar.
                String trimmed = spec.replaceFirst(",\\|", "");
                // escaped commas are masked so that the tokenizer does not split on them
                String commaMask = "@#%";
                String masked = trimmed.indexOf("\\,") != -1 ? trimmed.replaceAll("\\\\,", commaMask) : trimmed;

                StringTokenizer tokenizer = new StringTokenizer(masked, ",");
                // countTokens is read before any token is consumed, so both arrays get the same
                // length; an empty spec gives zero columns.
                this.columnNames = new String[tokenizer.countTokens()];
                this.columnTypes = new int[tokenizer.countTokens()];

                for(int i = 0; i < this.columnTypes.length; ++i) {
                    String token = tokenizer.nextToken();
                    // Masked text is restored only when masking changed the string; for example
                    // T:a\,b becomes the header "a,b".
                    if (!masked.equals(trimmed)) {
                        token = token.replaceAll(commaMask, ",");
                    }

                    // "#" gives a number column, "M" a structure column and "T:x" a text column
                    // headed x; any other token becomes an unnamed text column headed "*".
                    if (token.equals("#")) {
                        this.columnTypes[i] = COLUMN_NUMBER;
                        this.columnNames[i] = null;
                    } else if (token.equals("M")) {
                        this.columnTypes[i] = COLUMN_STRUCTURE;
                        this.columnNames[i] = null;
                    } else if (token.startsWith("T:")) {
                        this.columnTypes[i] = COLUMN_TEXT;
                        this.columnNames[i] = token.substring("T:".length());
                    } else {
                        this.columnTypes[i] = COLUMN_TEXT;
                        this.columnNames[i] = null;
                    }
                }

            }
        }

        /**
         * getValueAt also uses this header text as its lookup key, so the name picks the cell
         * content.
         */
        public String getColumnName(int column) {
            String name = this.columnNames[column];
            if (name != null) {
                return name;
            } else {
                int type = this.columnTypes[column];
                if (type == COLUMN_STRUCTURE) {
                    return "structure";
                } else {
                    return type == COLUMN_NUMBER ? "#" : "*";
                }
            }
        }

        public Class getColumnClass(int column) {
            int type = this.columnTypes[column];
            if (type == COLUMN_NUMBER) {
                return Integer.class;
            } else if (type == COLUMN_STRUCTURE) {
                return MDocument.class;
            } else {
                return type == COLUMN_TEXT ? String.class : super.getColumnClass(column);
            }
        }

        public int getColumnCount() {
            return this.columnTypes.length;
        }

        /**
         * Stops at the record limit; for example maxrec 25, shift 20 and 10 stored documents give
         * 5 rows. Zero is raised to 1 so the table keeps one row.
         */
        public int getRowCount() {
            int size = SpreadsheetMPageTable.this.docStorage.getSize();
            if (SpreadsheetMPageTable.this.maxrec != -1) {
                size = Math.min(size, SpreadsheetMPageTable.this.maxrec - SpreadsheetMPageTable.this.shift);
            }

            if (size == 0) {
                size = 1;
            }

            return size;
        }

        public Object getValueAt(int row, int column) {
            // The limit is checked against the absolute index shift + row, while the storage is
            // read with the page-relative row.
            if (!this.isValidRow(SpreadsheetMPageTable.this.shift + row)) {
                return null;
            } else {
                Object value = null;

                try {
                    MDocument doc = SpreadsheetMPageTable.this.docStorage.getDoc(row, null, null);
                    String columnName = this.getColumnName(column);
                    // Any column whose header is "structure", including one written as
                    // T:structure, receives the whole document.
                    if (columnName.equals("structure")) {
                        value = doc;
                    } else {
                        String text;
                        if (columnName.equals("#")) {
                            // Row numbers are absolute and 1-based; with shift 20, row 0 shows 21.
                            value = new Integer(SpreadsheetMPageTable.this.shift + row + 1);
                        } else if (columnName.equals("$MolName")) {
                            value = doc.getPrimaryMolecule().getName();
                        } else if (columnName.equals("$SMILES")) {
                            try {
                                value = doc.exportToFormat("smiles");
                            } catch (MolExportException ex) {
                                value = null;
                            }
                        } else {
                            if (columnName.equals("$GenName")) {
                                text = null;
                                // Without that license the text stays null and the cell stays
                                // empty.
                                if (LicenseHandler.getInstance().isLicensed("Structure to Name Plugin")) {
                                    Molecule primaryMolecule = doc.getPrimaryMolecule();

                                    try {
                                        text = primaryMolecule.exportToFormat("name");
                                    } catch (MolExportException ex) {
                                        // Walks the whole cause chain, so text ends up as the
                                        // message of the innermost cause, which may itself be
                                        // null.
                                        for(Throwable cause = ex; cause != null; cause = cause.getCause()) {
                                            text = cause.getMessage();
                                        }
                                    }
                                }

                                value = text;
                            } else {
                                // Any other header is matched against the row's data field keys.
                                // When several keys match, the last one wins; with no match the
                                // value stays null.
                                MFieldAccessor fieldAccessor = SpreadsheetMPageTable.this.docStorage.getFieldAccessor();
                                Molecule mainMoleculeGraph = (Molecule)doc.getMainMoleculeGraph();
                                String[] keys = fieldAccessor.getKeys(row, mainMoleculeGraph);
                                MProp[] props = new MProp[keys.length];
                                fieldAccessor.getFields(row, mainMoleculeGraph, keys, props);

                                for(int i = 0; i < props.length; ++i) {
                                    if (keys[i].equals(columnName)) {
                                        value = props[i];
                                    }
                                }

                                // String properties are unwrapped to their value; other property
                                // objects are returned as they are.
                                if (value instanceof MStringProp) {
                                    value = ((MStringProp)value).getPropValue();
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // unreadable cells are left empty
                }

                return value;
            }
        }

        /**
         * Negative indices are rejected, and so are indices at or past maxrec when a limit is set;
         * with maxrec 25, 24 is valid and 25 is not.
         */
        boolean isValidRow(int row) {
            if (row < 0) {
                return false;
            } else {
                if (SpreadsheetMPageTable.this.maxrec != -1) {
                    if (SpreadsheetMPageTable.this.maxrec <= row) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /**
     * A single view panel is reused for every structure cell; each call resizes it and loads the
     * cell's molecule before returning it.
     */
    class MViewCellRenderer extends ViewPanel implements TableCellRenderer {
        public MViewCellRenderer() {
            super(null, 2, null);
            super.init();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (value == null) {
                // Returns null for cells without a document.
                return null;
            } else {
                int rowHeight = table.getRowHeight(row);
                int columnCount = table.getColumnCount();
                // Width is an even share of the table; for example 600 / 3 gives 200 per cell,
                // whatever the real column width.
                int cellWidth = table.getWidth() / columnCount;
                this.setPreferredSize(new Dimension(cellWidth, rowHeight));
                Molecule mainMoleculeGraph = (Molecule)((MDocument)value).getMainMoleculeGraph();
                if (mainMoleculeGraph != null) {
                    this.setM(0, mainMoleculeGraph);
                }

                return this;
            }
        }
    }
}
