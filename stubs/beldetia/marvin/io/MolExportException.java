/*
 * Stand-in for the chemistry core's export error (the core is not part of this project).
 */
package beldetia.marvin.io;

import java.io.IOException;

public class MolExportException extends IOException {

    public MolExportException(String message) {
        super(message);
    }
}
