/*
 * Stand-in for the viewer's button (the viewer is not part of this project).
 */
package beldetia.marvin.common.swing;

import javax.swing.JButton;

public class MolButton extends JButton {

    public MolButton(String text) {
        super(text);
    }
}
