/*
 * Stand-in for the chemistry core's string property (the core is not part of this project).
 */
package beldetia.struc.prop;

import beldetia.struc.MProp;

public class MStringProp extends MProp {

    private final String value;

    public MStringProp(String value) {
        this.value = value;
    }

    public String getPropValue() {
        return value;
    }
}
