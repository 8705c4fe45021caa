/*
 * Stand-in for the viewer's error display (the viewer is not part of this project): each error is
 * printed to the standard error and shown in a message window over the panel.
 */
package beldetia.marvin.common.swing;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ErrorDisplay {

    private final Component parent;

    public ErrorDisplay(Component parent) {
        this.parent = parent;
    }

    public void error(String message, Throwable error) {
        if (error != null) {
            error.printStackTrace();
            message = message + "\n" + error;
        }
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    public void firewallError(SecurityException error, String message) {
        error(message != null ? message : "The security settings do not allow this.", error);
    }
}
