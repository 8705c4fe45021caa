/*
 * Stand-in for the viewer's exception (the viewer is not part of this project): printing was
 * cancelled or refused before it started.
 */
package beldetia.marvin.util;

public class CancelPrintException extends Exception {

    public CancelPrintException(String message) {
        super(message);
    }
}
