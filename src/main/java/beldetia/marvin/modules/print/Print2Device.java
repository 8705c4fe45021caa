/*
 * Sends the view's table to a printer through the Java print API. initSettings asks for a page
 * format, and doPrint must come after it. doPrint creates a bridge Printable and shows the print
 * dialog; it then either prints at once or, in mode 2, first serializes the table to a file and
 * prints from that file when the serializer reports fileSaveEnd. The bridge renders each page from
 * a PrintProvider into an off-screen image and redraws that image when the job asks for the same
 * page again.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.util.PrintControl;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

public class Print2Device implements PrintControl {
	
	private ViewPanel content;
	/**
	 * Print mode given to initSettings; 2 selects printing from a serialized table file.
	 */
	private int mode = 0;
	private PageFormat pageFormat = null;
	
	private PrintProviderBridge bridge = null;
	
	public Print2Device() {
	}
	
	public Print2Device( ViewPanel content ) {
		setContent(content);
	}

	public void setContent( Object content ) throws ClassCastException {
		this.content = (ViewPanel) content;
	}

	public void initSettings( int mode ) throws CancelPrintException {
		this.mode = mode;
		
		PrinterJob pjob = null;
		
		try {
			pjob = PrinterJob.getPrinterJob();
		} catch (SecurityException e) {
			throw new CancelPrintException( "Printing is not allowed:" + e.getMessage() );
		}
		
		this.pageFormat = pjob.pageDialog( pjob.defaultPage() );
	}

	public void doPrint() {
		bridge = new PrintProviderBridge();
		
		PrinterJob job = null;
		try {
			job = PrinterJob.getPrinterJob();

			job.setPrintable( bridge, pageFormat );
				
			// The bridge holds the job so that printWithProvider can start it later, which may
			// happen from the serializer's callback.
			bridge.begin( job );
			if (job.printDialog()) {
				if (mode == 2) {
					TableSerializer serializer = new TableSerializer( content );
					serializer.addPropertyChangeListener( new SerializeEndListener() );
					serializer.serialize(); 
				} else {
					// Outside mode 2 no input file is given and the record limit is -1.
					printWithProvider( null, -1 );
				}
			}
		} catch (InstantiationException e) {
			content.getErrorDisplay().error( e.getMessage(), e );
		} catch (SecurityException e) {
			content.getErrorDisplay().error( "Printing is not allowed.", e );
		} catch (PrinterException e) {
			content.getErrorDisplay().error( "Printing failed.", e );
		} 
	}

	private void printWithProvider(File file, int maxrec)
			throws InstantiationException, SecurityException, PrinterException {
		// A bridge exists only from doPrint to the end of a print run, so a second run without a
		// new doPrint fails here.
		if (bridge == null) {
			throw new PrinterException("PrintProviderBridge is null.");
		}
		
		PrintProvider ppp = null;
		
        if (mode == 2) {
        	ppp = new PrintFactory( content, file, maxrec ).createProvider( mode );
        } else {
        	ppp = new PrintFactory( content ).createProvider( mode );
        }
        
        bridge.setProvider(ppp);
        bridge.runPrint();
        // Once the job has finished, the bridge releases the job and is dropped.
        bridge.clearJob();
        bridge = null;
	}

	class PrintProviderBridge implements Printable {
		
		private PrintProvider provider = null;
		
		/**
		 * Page index last rendered into image; -1 until the first render.
		 */
		private int lastPage = -1;
		
		private BufferedImage image = null; 

		private PrinterJob job = null;
			
		void setProvider(PrintProvider provider) {
			this.provider = provider;
		}
		
		public void runPrint() throws PrinterException {
			job.print();
		}

		public void begin(PrinterJob pjob) {
			clearJob();
			this.job = pjob;
		}
		
		public void clearJob() {
			job = null;
		}

		private void renderPage( PageFormat pf, int pageIndex 
				) throws PrinterException {
			
            // White-filled image of the imageable size; the provider draws into it with the
            // imageable origin at 0,0.
            BufferedImage image = new BufferedImage( 
            		(int) pf.getImageableWidth(), 
            		(int) pf.getImageableHeight(), 
            		BufferedImage.TYPE_3BYTE_BGR );
			Graphics g = image.getGraphics();
			
			g.setColor( Color.white );
			g.fillRect( 0, 0, image.getWidth(), image.getHeight() );

			provider.print( g, pf, pageIndex );

			lastPage = pageIndex;
			this.image = image;	
		}
		
		private boolean needsRender(int imageableWidth, int imageableHeight, int pageIndex) {
			// A page is rendered again only for a new index or a changed imageable size; otherwise
			// the cached image is reused, since the print system may call print several times for
			// one page.
			if (image == null || lastPage != pageIndex) return true; 

			int width = image.getWidth();
			int height = image.getHeight();
			
			if (width != imageableWidth || height != imageableHeight) return true;
			
			return false;
		}
		
		public int print( Graphics g, PageFormat pf, int pageIndex ) throws PrinterException {

			// A repeated call for the last rendered page always gets a page; for a new index the
			// provider decides whether a page remains.
			if (pageIndex != lastPage && ! provider.hasMorePages()) {
				return Printable.NO_SUCH_PAGE;
			}

			int imageableWidth = (int) pf.getImageableWidth();
			int imageableHeight = (int) pf.getImageableHeight();
			int imageableX = (int) pf.getImageableX();
			int imageableY = (int) pf.getImageableY();
				
			g.translate( imageableX, imageableY );
				
			if (needsRender(imageableWidth, imageableHeight, pageIndex)) {
				renderPage(pf, pageIndex);
			}
			g.drawImage( image, 0, 0, null );
			
			g.translate( -imageableX, -imageableY );

			return Printable.PAGE_EXISTS;
		}
	}

	private class SerializeEndListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {
			TableSerializer serializer = null;

			File file = null;
			int maxrec = -1;

			String prop = e.getPropertyName();
    		if (prop != null && prop.equals( TableSerializer.FILE_SAVE_END )) {
    			serializer = (TableSerializer) e.getNewValue();
    			// The listener removes itself, so one serialization starts exactly one print run,
    			// using the saved file and its record count.
    			serializer.removePropertyChangeListener(this);
				file = serializer.getFile();
				maxrec = serializer.getRecordCount();
    			try {
    				printWithProvider(file, maxrec);
    			} catch (InstantiationException e1) {
    				content.getErrorDisplay().error( e1.getMessage(), e1 );
    			} catch (SecurityException e1) {
    				content.getErrorDisplay().error( "Printing is not allowed.", e1 );
    			} catch (PrinterException e1) {
    				content.getErrorDisplay().error( "Printing failed.", e1 );
    			}
    		}			
		}
	}
}
