/*
 * Stand-in for the chemistry core's point (the core is not part of this project): document
 * coordinates, y growing upwards.
 */
package beldetia.struc;

public class DPoint3 implements Cloneable {

    public double x;
    public double y;
    public double z;

    public DPoint3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Object clone() {
        return new DPoint3(x, y, z);
    }
}
