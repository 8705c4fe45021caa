/*
 * Holds the paging state shared by printable tables: the view panel, the input file, rows per
 * page, the current record offset (shift), the record limit (maxrec) and the last printed page
 * index. Subclasses size the pages and move the window, and initDocStorage opens the file with a
 * MolImporter and sets up the storage for the first page.
 */
package beldetia.marvin.modules.print;

import beldetia.formats.MolImporter;
import beldetia.marvin.view.MDocStorage;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

abstract class MultiPageTable implements PrintProvider {

	protected ViewPanel viewPanel; 

	protected File inputFile;
	
	protected MDocStorage docStorage;
	
	protected int rowPerPage;

	protected int shift = 0;
	
	protected int maxrec;

    protected int previousPage = -1;
    
    public MultiPageTable(ViewPanel viewPanel, File file, Integer maxrec) {
        this.viewPanel = viewPanel;
    	inputFile = file;
    	rowPerPage = viewPanel.getVisibleRows();
        this.maxrec = maxrec;
    }

    /**
     * Must be called once the subclass can answer pageSize; on any failure the stack trace is
     * printed and docStorage stays null.
     */
    protected void initDocStorage() {
        try {
            FileInputStream is = new FileInputStream( inputFile );
			MolImporter mi = new MolImporter( is );

			docStorage = new MDocStorage();
			docStorage.setDocSource( mi, shift, pageSize() );

			docStorage.setSize( pageSize() );
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public abstract int pageSize();
    
    public abstract void nextPage();
        
    public abstract void prevPage();
    
	public abstract boolean isFirstPage();
	
	public abstract boolean hasMorePages();

	public boolean isMultiPageSupported() { return true; }

	protected abstract void initTablePanel(int w, int h);

    public abstract int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException; 
}
