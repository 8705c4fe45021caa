/*
 * Stand-in for the chemistry core's R-group molecule interface (the core is not part of this
 * project): the root structure of an R-group query.
 */
package beldetia.struc;

public interface RgMoleculeGraphIface {

    Object getRootG();
}
