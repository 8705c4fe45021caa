/*
 * Prints a table of molecule documents page by page. Each page is a grid of rowPerPage rows by the
 * view's visible column count, filled from a document storage window that starts at shift. The
 * first print call builds an off-screen panel holding a JTable; every later call for a new page
 * first moves the window forward with nextPage and then paints the panel. The table model reads
 * documents by row and column, and a single ViewPanel renderer, laid out once from the viewer's
 * cell settings, is refilled for each cell with its structure, index label and text fields. Pages
 * must be requested in increasing order, because each new page moves the shared window forward.
 */
package beldetia.marvin.modules.print;

import beldetia.formats.MFileFormatUtil;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.view.swing.CellFiller;
import beldetia.marvin.view.swing.ViewPanel;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

class GridBagMPageTable extends MultiPageTable {

    private PageTableModel tableModel;

    private JTable table;

    private JPanel panel = null;

    /**
     * Number of grid columns, copied from the view's visible column count; pageSize reads it, so
     * it must be set before the storage is created.
     */
    private int columns;

    public GridBagMPageTable(ViewPanel viewPanel, File file, Integer maxrec) {
        super(viewPanel, file, maxrec);
        columns = viewPanel.getVisibleCols();
        tableModel = new PageTableModel();
        // Called only after columns is set, because the storage window size comes from pageSize.
        initDocStorage();
    }

    @Override
    public int pageSize() {
        // Documents per page; for example, 4 rows and 3 columns give 12.
        return rowPerPage * columns;
    }

    @Override
    public boolean isFirstPage() {
        return shift == 0;
    }

    @Override
    public void nextPage() {
        // While the storage window moves, the panel is hidden, or only invalidated if it was
        // already hidden, and afterwards it is returned to the same state so that the next paint
        // lays out the new page.
        boolean oldVisible = panel.isVisible();
        if (oldVisible) {
        	panel.setVisible( false );
        } else {
        	panel.invalidate();
        }
        hasMorePages();
        // Moves the window one page forward and re-sources the storage at the new offset with a
        // two-page cache; with 12 per page, shift goes 0, 12, 24.
        shift += pageSize();
        docStorage.setCacheCapacity(pageSize() * 2);
        docStorage.setDocSource(docStorage.getDocSource(), shift, pageSize());
        // When the new offset passes maxrec, the storage size is set to shift minus maxrec; a
        // maxrec of -1 skips this step.
        if (maxrec != -1 && shift > maxrec) {
            docStorage.setSize(shift - maxrec);
        }
        hasMorePages();
        if (oldVisible) {
        	panel.setVisible( true );
        } else {
        	panel.validate();
        }
    }

    @Override
    public void prevPage() {
        // Moves the window one page back with the same two-page cache; callers must not call this
        // on the first page, or shift goes negative.
        shift -= pageSize();
        docStorage.setCacheCapacity(pageSize() * 2);
        docStorage.setDocSource(docStorage.getDocSource(), shift, pageSize());
    }

    @Override
    public boolean hasMorePages() {
        // Counts from the last printed index: with 12 per page and maxrec 30, previousPage -1, 0
        // and 1 give true (0, 12 and 24 are below 30), and 2 gives false (36), so three pages
        // print.
        return (previousPage + 1) * pageSize() < maxrec;
    }

    @Override
    protected void initTablePanel(int w, int h) {      
        panel = new JPanel();

        table = new JTable( tableModel );

        MViewCellRenderer rend = new MViewCellRenderer();
        // Every column reports MDocument as its class, so this renderer draws every cell.
        table.setDefaultRenderer( MDocument.class, rend );

        panel.setLayout( new BorderLayout() );
        panel.add( table, BorderLayout.CENTER );
        
        // The printable height is split evenly across the rows by integer division; for example,
        // 720 / 4 gives 180.
        int rowHeight = h / rowPerPage;

        Dimension size = new Dimension( w, h );
        panel.setPreferredSize( size );
        table.setRowHeight( rowHeight );
        table.setGridColor( Color.black );

        panel.validate();
    }

    private void buildFrame() {
        // The panel is put in a packed frame, which is not made visible here, so that it has a
        // real size and layout before it is printed.
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        frame.getContentPane().add( panel );
        frame.pack();
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
        Graphics2D g2d = (Graphics2D)g;

        // Once hasMorePages is false no new page is produced, which ends the caller's printing loop.
        if (pageIndex != previousPage && ! hasMorePages()) {
            return Printable.NO_SUCH_PAGE;
        }

        // A repeated request for the page just printed paints it again, as the print system may
        // ask for one page several times; setting previousPage afterwards is what moves
        // hasMorePages forward.
        if (pageIndex == previousPage) {
            panel.print( g2d );
            return Printable.PAGE_EXISTS;
        }
        previousPage = pageIndex;

        Dimension tableSize = new Dimension();
        tableSize.setSize( pf.getImageableWidth(), pf.getImageableHeight() );

        // The first call builds the panel at the imageable size and uses the window already set at
        // shift 0; every later call moves forward one page first.
        if (panel == null) {
            initTablePanel(tableSize.width, tableSize.height);
            buildFrame();
        } else {
        	nextPage();
        }

        panel.print( g2d );

        return Printable.PAGE_EXISTS;
    }

    private String propertiesText( Molecule mol, String[] fields ) {
    	StringBuffer sb = new StringBuffer();
    	for (int i = 0; i < fields.length; i++) {
    		propertyText( mol, fields[i], sb );
    	}

    	// Each property line ends in a newline, and the last newline is cut off; an empty buffer
    	// stays empty.
    	sb.setLength( sb.length() == 0 ? 0 : sb.length() - 1 );
    	
    	return sb.toString();
    }

    private static String propertyText( Molecule mol, String propertyName, StringBuffer sb ) {
        String property = mol.getProperty( propertyName );
        if (property != null) {
        	property = property.trim();
        	// Numeric values are normalised, so " 007 " becomes 7 and "1.50" becomes 1.5; other
        	// values stay as trimmed text, and an empty value adds no line.
        	try {
        		property = Integer.valueOf( property ).toString();
        	} catch (NumberFormatException nfe) {
        		try {
        			property = Double.valueOf( property ).toString();
        		} catch (NumberFormatException nfe2) {
        		}
        	}
        	if (!property.equals( "" )) {
        		sb.append( propertyName + ": " + property + "\n" );
        	}
        }
        
        return property;
    }

    class PageTableModel extends AbstractTableModel {

        public Class getColumnClass(int columnIndex) { return MDocument.class; }
        
        public int getColumnCount() { return columns; }
        
        public int getRowCount() {
        	// Returns the number of documents in the window, capped at the records left after
        	// shift and never less than one; for example, 12 stored, maxrec 30 and shift 24 give
        	// 6.
        	int i = docStorage.getSize();
        	if (maxrec != -1) {
        		i = Math.min( i, maxrec - shift ); 
        	}
        	
        	if (i == 0) i = 1;
        	
        	return i;
        }
        
        public Object getValueAt( int row, int col ) {
            MDocument doc = null;
            try {
                // Index within the current storage window: row 1, column 2 with 3 columns gives 5.
                // A failed lookup leaves null, and the renderer then returns no component.
                int idx = row * columns + col;
                doc = docStorage.getDoc(idx, null, null);
            } catch (Exception e) {
            }

            return doc;
        }
    }

    /**
     * One ViewPanel serves as the renderer for all cells: its layout is fixed once, and each call
     * refills its slots for the cell being painted.
     */
    class MViewCellRenderer extends ViewPanel implements TableCellRenderer {
    	
    	/**
    	 * Label and text keys are stored in the order their slots are created, so slot i receives
    	 * the value for key i.
    	 */
    	private ArrayList labelKeys = new ArrayList();  
    	private ArrayList textKeys = new ArrayList();  
    	
        public MViewCellRenderer() {
    		super(null, 2, null);
    		initLayout();
    	}

		private void applyProperties(String strProps) {
    		ByteArrayInputStream bais = new ByteArrayInputStream(strProps.getBytes());
    		Properties props = new Properties();
    		// User settings are added first and the generated layout and param lines are loaded
    		// over them, so the generated keys take precedence.
    		getUserSettings().addTo(props);
    		try {
        		props.load(bais);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		setProperties( props );
    	}

		// Builds the cell layout and parameter strings; every cell component gets the next index
		private void initLayout() {
		    
			CellFiller cellFillerHandler = GridBagMPageTable.this.viewPanel.getViewHandler().getCellFiller();
    		
			boolean showName = cellFillerHandler.isMolNameShown(); 
			boolean showGenName = cellFillerHandler.isGenNameShown() && LicenseHandler.getInstance().isLicensed("Structure to Name Plugin");
			boolean showSmiles = cellFillerHandler.isSMILESShown();
            
			boolean showFields = cellFillerHandler.getFieldsShown();
		    String[] fields = cellFillerHandler.getSelectedFields();  
		    
    		// ldx counts cell components: the index label, when present, gets 0 and the molecule
    		// gets the next index.
    		int ldx = 0;
    		
    		labelKeys = new ArrayList();  
    		textKeys = new ArrayList();  
    		
    		StringBuffer sb = new StringBuffer();
    		StringBuffer sb2 = new StringBuffer();
    		
    		// The index label appears only when a page holds more than one document.
    		if (GridBagMPageTable.this.pageSize() > 1) 
    		{
	    		sb.append( ":L:" + Integer.toString( ldx++ ) +":0:1:1:c:n:0:0" );
	    		sb2.append( ":L:10b" );
	    		labelKeys.add( "$index" );
    		}
    		sb.append( ":M:" + Integer.toString( ldx++ ) +":0:1:1:c:b:1:1" );
    		sb2.append( ":M:100:100" );
    		
    		if (showName) {
        		sb.append( ":T:" + Integer.toString( ldx++ ) +":0:1:1:nw:h:0:0" );
        		sb2.append( ":T:10:10:r" );
        		textKeys.add( "$molname" );
    		}
    		if (showGenName) {
        		sb.append( ":T:" + Integer.toString( ldx++ ) +":0:1:1:nw:h:0:0" );
        		sb2.append( ":T:10:10:r" );
        		textKeys.add( "$genname" );
    		}
    		if (showSmiles) {
        		sb.append( ":T:" + Integer.toString( ldx++ ) +":0:1:1:nw:h:0:0" );
        		sb2.append( ":T:10:10:r" );
        		textKeys.add( "$smiles" );
    		}
    		if (showFields && fields != null && fields.length > 0) {
        		// The fields cell spans fields.length entries, so ldx skips the extra ones; a
        		// label, molecule, name and 3 fields give indices 0, 1, 2 and 3, and ldx ends at
        		// 6.
        		sb.append( ":T:" + Integer.toString( ldx++ ) +":0:" + Integer.toString( fields.length ) + ":1:nw:h:0:0" );
        		sb2.append( ":T:10:10:r" );
        		textKeys.add( "$fields" );
        		ldx += fields.length - 1;
    		}
    		
    		StringBuffer layout = new StringBuffer();
    		// The final component count opens the layout string, ahead of the per-component
    		// entries.
    		layout.append( ":" + Integer.toString( ldx ) + ":1" );
    		layout.append(sb.toString());
    		
    		StringBuffer param = new StringBuffer();
    		param.append(sb2.toString());
    		
        	String strProps = "layout=" + layout.toString() + "\n"
            		+ "param=" + param.toString() + "\n";
        	
        	applyProperties(strProps);
        	
            
            setBackground( Color.white );
    	}

		private String valueFor(int idx, MDocument doc, String key) {
			String strVal = null;
			if (key.equals("$index")) {
				// The index is 1-based, so absolute position 17 shows as 18.
				strVal = Integer.toString( idx + 1 );
			} else if (key.equals("$molname")) {
				strVal = doc.getMainMoleculeGraph().getName();
				// A missing name becomes a single space rather than null.
				if (strVal == null) strVal = " ";
			} else if (key.equals("$genname")) {
				// Without the license this value stays null.
				if (LicenseHandler.getInstance().isLicensed("Structure to Name Plugin")) {
					Molecule mol = doc.getPrimaryMolecule();
	        		try {
	        			strVal = mol.exportToFormat("name");
					} catch (MolExportException e) {
						// The loop keeps overwriting the message until the cause chain ends, so
						// the deepest cause's message is the one shown.
						for (Throwable th = e; th != null; th = th.getCause()) {
							strVal = th.getMessage();
						}
					}
				}
			} else if (key.equals("$smiles")) {
				try {
					strVal = MFileFormatUtil.convertToSmilingFormat( doc.getPrimaryMolecule() )[0];
				} catch (Throwable th) {
					for (Throwable th2 = th; th2 != null; th2 = th2.getCause()) {
						strVal = th2.getMessage();
					}
				}
			} else if (key.equals("$fields")) {
		    	Molecule mol = (Molecule) doc.getMainMoleculeGraph();
		    	// A molecule with no properties gives null; otherwise propertiesText formats the
		    	// selected fields.
		    	if (mol.getPropertyCount() > 0) { 
		    		CellFiller cellFillerHandler = GridBagMPageTable.this.viewPanel.getViewHandler().getCellFiller();
		    		strVal = GridBagMPageTable.this.propertiesText(mol, cellFillerHandler.getSelectedFields());
		    	}
			}
			return strVal;
		}
		
        private void updateValues(int idx, MDocument doc) {
        	// The structure always goes to molecule slot 0, and the labels and texts follow their
        	// key lists.
        	setM( 0, (Molecule) doc.getMainMoleculeGraph() );
        	
        	for (int i = 0; i < labelKeys.size(); i++) {
        		setL( i, valueFor(idx, doc, (String) labelKeys.get(i)) );
        	}
            	
        	for (int i = 0; i < textKeys.size(); i++) {
        		setT( i, valueFor(idx, doc, (String) textKeys.get(i)) );
        	}
        	
        }
        
        
        public Component getTableCellRendererComponent( JTable table, Object value, boolean selected, boolean hasfocus, final int row, final int column ) {
            if (value == null) {
                return null;
            }

            int height = table.getRowHeight( row );
            // Each cell's preferred size is the table width divided evenly among the columns, with
            // the row's height.
            int columnWidth = table.getWidth() / GridBagMPageTable.this.columns;
            Dimension size = new Dimension( columnWidth, height );
            this.setPreferredSize( size );

            MDocument mdoc = (MDocument) value;
            
            // Absolute record index: shift 12, row 1, column 2 with 3 columns gives 17.
            updateValues( GridBagMPageTable.this.shift + row * GridBagMPageTable.this.columns + column, mdoc );
            
            return this;
        }
    }

}
