/*
 * Creates the PrintProvider for a print mode. Mode 2 prints the serialized table file page by page,
 * as a spreadsheet when the view is a SpreadsheetView and as a grid otherwise; any other mode
 * prints the view panel as shown, scaled to one page, through the Print service.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.common.swing.modules.Print;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;

class PrintFactory {

	private ViewPanel viewPanel;
	private File file;
	private int maxrec;

	public PrintFactory( ViewPanel viewPanel ) {
		this( viewPanel, null, -1 );
	}

	public PrintFactory( ViewPanel viewPanel, File file, int maxrec ) {
		this.viewPanel = viewPanel;
		this.file = file;
		this.maxrec = maxrec;
	}

	public PrintProvider createProvider( int mode ) throws InstantiationException {
		if (mode != 2) {
			return new PanelProvider( viewPanel );
		}
		if (file == null) {
			throw new InstantiationException( "No table file to print." );
		}
		if (viewPanel.getViewHandler().getNameAndArgs().startsWith( "SpreadsheetView" )) {
			return new SpreadsheetMPageTable( viewPanel, file, maxrec );
		}
		return new GridBagMPageTable( viewPanel, file, maxrec );
	}

	/**
	 * Prints the panel on one page. The callers hand over a graphics whose origin is the imageable
	 * corner, so Print gets a paper of the imageable size with no margins.
	 */
	private static class PanelProvider implements PrintProvider {

		private Print print = new Print();

		private int previousPage = -1;

		PanelProvider( ViewPanel panel ) {
			print.callback( "setMolPanel", panel );
		}

		public int print( Graphics g, PageFormat pf, int pageIndex ) {
			Paper paper = new Paper();
			paper.setSize( pf.getImageableWidth(), pf.getImageableHeight() );
			paper.setImageableArea( 0, 0, pf.getImageableWidth(), pf.getImageableHeight() );
			PageFormat imageable = new PageFormat();
			imageable.setPaper( paper );
			previousPage = pageIndex;
			return print.print( g, imageable, 0 );
		}

		public boolean hasMorePages() {
			return previousPage < 0;
		}
	}
}
