/*
 * Stand-in for the viewer's table text renderer (the viewer is not part of this project): type 0
 * shows text on the left, type 1 numbers on the right, in the table's font.
 */
package beldetia.marvin.view.swing.modules;

import java.awt.Font;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class TextCellRenderer extends DefaultTableCellRenderer {

    public TextCellRenderer(int type, Font unused) {
        setHorizontalAlignment(type == 1 ? SwingConstants.RIGHT : SwingConstants.LEFT);
        setVerticalAlignment(SwingConstants.TOP);
    }
}
