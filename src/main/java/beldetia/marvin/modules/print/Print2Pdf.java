/*
 * Writes the view's table to a PDF file instead of a printer. initSettings takes the default page
 * format and lets the user choose the output file. doPrint then either exports directly or, in
 * mode 2, serializes the table first and exports from the saved file when fileSaveEnd arrives. The
 * export loads a PDF exporter by class name and drives it through string-keyed callbacks: one
 * document is created, each page gets openPage, a provider print and closePage, and endExport
 * finishes the file. Work started on the event dispatch thread moves to a new thread.
 */
package beldetia.marvin.modules.print;

import beldetia.marvin.util.CallbackIface;
import beldetia.marvin.util.CancelPrintException;
import beldetia.marvin.util.MarvinModule;
import beldetia.marvin.util.PrintControl;
import beldetia.marvin.view.swing.ViewPanel;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class Print2Pdf implements PrintControl {
	private ViewPanel panel;
	private int mode = 0;
	private PageFormat pageFormat = null;
	private File outputFile = null;
	
	
	public Print2Pdf() {
	}
	
	public Print2Pdf( ViewPanel panel ) {
		setContent( panel );
	}

	public void setContent( Object content ) throws ClassCastException {
		this.panel = (ViewPanel) content;
	}

	public void initSettings( int mode ) throws CancelPrintException {
		this.mode = mode;
		
		PrinterJob pjob = PrinterJob.getPrinterJob();

		pageFormat = pjob.defaultPage();

		outputFile = chooseOutputFile();
		if ( outputFile == null ) {
			// Without a chosen file, the output goes to output.pdf.
			outputFile = new File( "output.pdf" );
		}
	}

	private File chooseOutputFile() throws CancelPrintException {
		JFileChooser fileChooser = new JFileChooser();

		fileChooser.putClientProperty("FileChooser.readOnly", Boolean.TRUE); 
		
		// This filter accepts folders and names ending in .pdf; the all-files filter stays selected
		// at first.
		FileFilter filterPdf = new FileFilter() {
		    public boolean accept(File f) {
		        String fname = f.getName();
		        return f.isDirectory() || fname.endsWith(".pdf");
		    }
		    public String getDescription() {
		    	return "Adobe Acrobat Document (.pdf)";
		    }
		};

		FileFilter filters[] = { fileChooser.getAcceptAllFileFilter() };
		fileChooser.addChoosableFileFilter( filterPdf );
		fileChooser.setFileFilter( filters[0] );

		if (fileChooser.showSaveDialog( panel ) == JFileChooser.APPROVE_OPTION) {
		    File pdfFile = fileChooser.getSelectedFile();
			// An existing file is deleted after the user confirms. Refusing, a failed delete, or
			// leaving the dialog without approval cancels the print with CancelPrintException.
			if ( pdfFile.exists() ) {
				String msg =  "Are you sure to overwrite\n" + pdfFile.getAbsolutePath();
			    if ( JOptionPane.showConfirmDialog(panel, msg) == JOptionPane.YES_OPTION) {
			    	if ( ! pdfFile.delete()) {
			    		throw new CancelPrintException( "Cannot overwrite " + pdfFile.getAbsolutePath() );
			    	}
			    } else {
			    	throw new CancelPrintException( "The user denied to overwrite " + pdfFile.getAbsolutePath() );
			    }
			}
		
			return pdfFile;
		} else {
			throw new CancelPrintException( "Print to PDF is canceled by selecting output file" );
		}
	}

	public void doPrint() {
		if (mode == 2) {
			TableSerializer serializer = new TableSerializer( panel );
			serializer.addPropertyChangeListener( new SerializeEndListener() );
			serializer.serialize(); 
		} else {
			try {
				printPdf( outputFile, pageFormat, null, -1 );
			} catch (IOException e) {
				panel.getErrorDisplay().error( "Print to PDF failed.", e );
			}
		}
	}

	private void printPdf(final File outputFile, final PageFormat pageFormat, 
			final File inputFile, final int maxrec) throws IOException {
        // On the event dispatch thread the export runs on a new thread, where an IOException goes
        // to the error display instead of the caller.
        if ( SwingUtilities.isEventDispatchThread() ) {
            Runnable doRun = new Runnable() {
                public void run() {
                    try {
                        exportPdf( outputFile, pageFormat, inputFile, maxrec );
                    } catch (IOException e) {
                    	panel.getErrorDisplay().error( "Print to PDF failed.", e );
                    }
                }
            };
            new Thread(doRun).start();
        } else {
        	exportPdf( outputFile, pageFormat, inputFile, maxrec );
        }			
	}
	
	private void exportPdf(File outputFile, PageFormat pageFormat, 
			File inputFile, int maxrec) throws IOException {
		Dimension tableSize = new Dimension();
		// The PDF page size is the imageable area of the page format.
		tableSize.setSize( pageFormat.getImageableWidth(), pageFormat.getImageableHeight() );

		PrintProvider ppp = null;
		try {
			if (mode == 2) {
				ppp = new PrintFactory( panel, inputFile, maxrec ).createProvider( mode );
			} else {
				ppp = new PrintFactory( panel ).createProvider( mode );
			}
		} catch (InstantiationException e) {
			// Errors in creating the provider are reported, and the export ends with nothing
			// written.
			panel.getErrorDisplay().error( e.getMessage(), e );
			return;
		}
		
		CallbackIface exporter = null;
		Graphics2D g2d = null;
		
		try {
			exporter = (CallbackIface) MarvinModule.loadClass("beldetia.marvin.io.formats.vectgraphics.PdfExport", null);

			// A null result from loadClass is turned into an IOException.
			if (exporter == null) {
				throw new IOException("Cannot instantiate PDF exporter.");
			}
				
			// The document is created from the output stream, the page size, and whether the
			// provider reports a page before any printing.
			g2d = (Graphics2D) exporter.callback("createPdfDocument", new Object[]{ 
					new FileOutputStream(outputFile), tableSize, new Boolean(ppp.hasMorePages()) });
			
			if (g2d == null) {
				throw new IOException("Cannot create PDFGraphics2D.");
			}
			
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new IOException( e.getMessage() );
		} 

		int pageIndex = 0;
		// The provider's own page counter drives the loop: each print call records its index, so
		// hasMorePages turns false after the last page.
		while (ppp.hasMorePages()) {
			// Page labels start at 1; a non-null callback result is an exception and is rethrown
			// after being cast to IOException.
			Exception ex = (Exception) exporter.callback("openPage", new Object[]{ g2d, tableSize, new Integer( pageIndex+1 ).toString() });
			if (ex != null) {
				throw (IOException) ex;
			}
		    
		    try {
				ppp.print( g2d, pageFormat, pageIndex );
			} catch (PrinterException e) {
				// If printing a page fails, the page is still closed and the document ended, and
				// the failure goes to the caller instead of the success message.
				ex = (Exception) exporter.callback("closePage", g2d );
				if (ex != null) {
					throw (IOException) ex;
				}
				
				exporter.callback("endExport", g2d );
				throw new IOException( e );
			}

			ex = (Exception) exporter.callback("closePage", g2d );
			if (ex != null) {
				throw (IOException) ex;
			}

			pageIndex++;
		}

		exporter.callback("endExport", g2d );
		
		String msg = "Printing into PDF format was successful.\nThe output is saved into \n" 
		        + outputFile.getAbsolutePath();
		// Only a full run reaches the success message.
		JOptionPane.showMessageDialog( panel, msg );
	}

	private class SerializeEndListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {
			TableSerializer serializer = null;

			File file = null;
			int maxrec = -1;

			String prop = e.getPropertyName();
    		if (prop != null && prop.equals( TableSerializer.FILE_SAVE_END )) {
    			serializer = (TableSerializer) e.getNewValue();
    			// The listener removes itself so that one serialization starts one export; the
    			// saved file becomes the input and its record count the limit.
    			serializer.removePropertyChangeListener(this);
				file = serializer.getFile();
				maxrec = serializer.getRecordCount();
    			try {
    				printPdf( outputFile, pageFormat, file, maxrec );
    			} catch (IOException e1) {
    				panel.getErrorDisplay().error( "Print to PDF failed.", e1 );
    			}
    		}			
		}

	}
}
