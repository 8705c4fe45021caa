/*
 * Stand-in for the viewer's view panel (the viewer is not part of this project). It shows rows x
 * columns cells, each laid out from the settings layout and param, with all components as direct
 * children of the panel in one GridBagLayout:
 *   layout  ":R:C" (rows and columns of a cell), then per component
 *           ":K:row:column:rowSpan:columnSpan:anchor:fill:weightX:weightY" with K one of M
 *           (structure), L (label), T (text); anchor c, n, ne, e, se, s, sw, w or nw; fill n, h,
 *           v or b (none, horizontal, vertical, both);
 *   param   per component, in the same order, ":M:width:height" (preferred size),
 *           ":L:size" (font size, b after it for bold) or ":T:size:columns" (r after it for
 *           read-only).
 * The settings rows and cols give the visible cells (1 x 1 by default). setM, setL and setT fill
 * the i-th component of that kind, counted across the cells.
 */
package beldetia.marvin.view.swing;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.struc.Molecule;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ViewPanel extends MolPanel {

    private static final List<String> ANCHORS = List.of("c", "n", "ne", "e", "se", "s", "sw", "w", "nw");
    private static final int[] ANCHOR_VALUES = {GridBagConstraints.CENTER, GridBagConstraints.NORTH,
        GridBagConstraints.NORTHEAST, GridBagConstraints.EAST, GridBagConstraints.SOUTHEAST,
        GridBagConstraints.SOUTH, GridBagConstraints.SOUTHWEST, GridBagConstraints.WEST,
        GridBagConstraints.NORTHWEST};
    private static final List<String> FILLS = List.of("n", "b", "h", "v");
    private static final int[] FILL_VALUES = {GridBagConstraints.NONE, GridBagConstraints.BOTH,
        GridBagConstraints.HORIZONTAL, GridBagConstraints.VERTICAL};

    /** The viewer's settings, handed on to other panels with addTo. */
    public class UserSettings {

        public void addTo(Properties props) {
            props.putAll(settings);
        }
    }

    private final ViewHandler viewHandler;
    private final int gap;
    private final Properties settings = new Properties();
    private final List<ViewCanvas> canvases = new ArrayList<>();
    private final List<JLabel> labels = new ArrayList<>();
    private final List<JTextArea> texts = new ArrayList<>();

    /** gap: the space in pixels around each component; settings may be null. */
    public ViewPanel(ViewHandler viewHandler, int gap, Properties settings) {
        this.viewHandler = viewHandler;
        this.gap = gap;
        setLayout(new GridBagLayout());
        if (settings != null) {
            setProperties(settings);
        }
    }

    public ViewHandler getViewHandler() {
        return viewHandler;
    }

    public int getVisibleRows() {
        return Integer.parseInt(settings.getProperty("rows", "1").trim());
    }

    public int getVisibleCols() {
        return Integer.parseInt(settings.getProperty("cols", "1").trim());
    }

    /** Setting rgroups: whether R-group queries are shown whole. */
    public boolean isEnableRgroups() {
        return Boolean.parseBoolean(settings.getProperty("rgroups"));
    }

    public UserSettings getUserSettings() {
        return new UserSettings();
    }

    public void beginHourglass() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void endHourglass() {
        setCursor(Cursor.getDefaultCursor());
    }

    /** One structure per cell. */
    public void init() {
        Properties props = new Properties();
        props.setProperty("layout", ":1:1:M:0:0:1:1:c:b:1:1");
        props.setProperty("param", ":M:100:100");
        setProperties(props);
    }

    /** Takes the settings and builds the cells anew. */
    public void setProperties(Properties props) {
        settings.putAll(props);
        removeAll();
        canvases.clear();
        labels.clear();
        texts.clear();
        String[] layout = settings.getProperty("layout", ":1:1").substring(1).split(":");
        List<String[]> params = new ArrayList<>();
        for (String entry : settings.getProperty("param", "").split(":(?=[MLT]:)")) {
            if (!entry.isEmpty()) {
                params.add(entry.split(":"));
            }
        }
        int cellRows = Integer.parseInt(layout[0]);
        int cellCols = Integer.parseInt(layout[1]);
        int visibleCols = getVisibleCols();
        for (int cell = 0; cell < getVisibleRows() * visibleCols; cell++) {
            for (int i = 2, n = 0; i + 8 < layout.length; i += 9, n++) {
                GridBagConstraints c = new GridBagConstraints();
                c.gridy = cell / visibleCols * cellRows + Integer.parseInt(layout[i + 1]);
                c.gridx = cell % visibleCols * cellCols + Integer.parseInt(layout[i + 2]);
                c.gridheight = Integer.parseInt(layout[i + 3]);
                c.gridwidth = Integer.parseInt(layout[i + 4]);
                c.anchor = ANCHOR_VALUES[ANCHORS.indexOf(layout[i + 5])];
                c.fill = FILL_VALUES[FILLS.indexOf(layout[i + 6])];
                c.weightx = Double.parseDouble(layout[i + 7]);
                c.weighty = Double.parseDouble(layout[i + 8]);
                c.insets = new Insets(gap, gap, gap, gap);
                add(createComponent(layout[i], n < params.size() ? params.get(n) : new String[] {layout[i]}), c);
            }
        }
        revalidate();
        repaint();
    }

    private Component createComponent(String kind, String[] param) {
        String first = param.length > 1 ? param[1] : "";
        int number = first.isEmpty() ? 12 : Integer.parseInt(first.replaceAll("\\D", ""));
        if (kind.equals("M")) {
            ViewCanvas canvas = new ViewCanvas();
            if (param.length > 2) {
                canvas.setPreferredSize(new Dimension(number, Integer.parseInt(param[2])));
            }
            canvases.add(canvas);
            return canvas;
        } else if (kind.equals("L")) {
            JLabel label = new JLabel();
            label.setFont(new Font(Font.SANS_SERIF, first.endsWith("b") ? Font.BOLD : Font.PLAIN, number));
            labels.add(label);
            return label;
        }
        JTextArea text = new JTextArea();
        text.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, number));
        text.setColumns(param.length > 2 ? Integer.parseInt(param[2]) : 0);
        text.setEditable(!(param.length > 3 && param[3].equals("r")));
        texts.add(text);
        return text;
    }

    public void setM(int i, Molecule mol) {
        canvases.get(i).setMolecule(mol);
    }

    public void setL(int i, String text) {
        labels.get(i).setText(text);
    }

    public void setT(int i, String text) {
        texts.get(i).setText(text);
    }
}
