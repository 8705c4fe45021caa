/*
 * A source of printed pages: Print2Device's bridge and Print2Pdf draw each page through print and
 * ask hasMorePages whether another page remains.
 */
package beldetia.marvin.modules.print;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;

interface PrintProvider {

	int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException;

	boolean hasMorePages();
}
