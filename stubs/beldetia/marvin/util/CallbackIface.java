/*
 * Stand-in for the viewer's callback interface (the viewer is not part of this project): modules
 * take named requests with one argument.
 */
package beldetia.marvin.util;

public interface CallbackIface {

    Object callback(String name, Object arg);
}
