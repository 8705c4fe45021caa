/*
 * Stand-in for the chemistry core's property value (the core is not part of this project).
 */
package beldetia.struc;

public abstract class MProp {
}
