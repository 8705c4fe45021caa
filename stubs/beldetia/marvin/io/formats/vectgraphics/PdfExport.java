/*
 * Stand-in for the viewer's PDF exporter (the viewer is not part of this project). It hands on to
 * FreeHEP's PDFGraphics2D. Requests: createPdfDocument {stream, page size, multi-page} returns the
 * graphics, or null when it cannot be made; openPage {graphics, size, title}, closePage and
 * endExport (graphics) return null, or the exception that occurred.
 */
package beldetia.marvin.io.formats.vectgraphics;

import beldetia.marvin.util.CallbackIface;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.OutputStream;

import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsbase.util.UserProperties;

public class PdfExport implements CallbackIface {

    public Object callback(String name, Object arg) {
        try {
            if (name.equals("createPdfDocument")) {
                Object[] args = (Object[]) arg;
                Dimension size = (Dimension) args[1];
                PDFGraphics2D g = new PDFGraphics2D((OutputStream) args[0], size);
                UserProperties props = new UserProperties();
                props.setProperty(PDFGraphics2D.PAGE_SIZE, PDFGraphics2D.CUSTOM_PAGE_SIZE);
                props.setProperty(PDFGraphics2D.CUSTOM_PAGE_SIZE, size);
                props.setProperty(PDFGraphics2D.PAGE_MARGINS, new Insets(0, 0, 0, 0));
                props.setProperty(PDFGraphics2D.FIT_TO_PAGE, false);
                props.setProperty(PDFGraphics2D.TEXT_AS_SHAPES, false);
                g.setProperties(props);
                g.setMultiPage(((Boolean) args[2]).booleanValue());
                g.startExport();
                return g;
            } else if (name.equals("openPage")) {
                Object[] args = (Object[]) arg;
                ((PDFGraphics2D) args[0]).openPage((Dimension) args[1], (String) args[2]);
            } else if (name.equals("closePage")) {
                ((PDFGraphics2D) arg).closePage();
            } else if (name.equals("endExport")) {
                ((PDFGraphics2D) arg).endExport();
            }
            return null;
        } catch (Exception ex) {
            if (name.equals("createPdfDocument")) {
                ex.printStackTrace();
                return null;
            }
            return ex;
        }
    }
}
