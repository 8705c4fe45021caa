/*
 * Stand-in for the viewer's panel (the viewer is not part of this project): a panel with the
 * display that reports its errors to the user.
 */
package beldetia.marvin.common.swing;

import javax.swing.JPanel;

public class MolPanel extends JPanel {

    private final ErrorDisplay errorDisplay = new ErrorDisplay(this);

    public ErrorDisplay getErrorDisplay() {
        return errorDisplay;
    }
}
