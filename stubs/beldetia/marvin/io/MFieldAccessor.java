/*
 * Stand-in for the chemistry core's field access (the core is not part of this project): the
 * fields of a record are its molecule's string properties.
 */
package beldetia.marvin.io;

import beldetia.struc.MProp;
import beldetia.struc.Molecule;
import beldetia.struc.prop.MStringProp;

public class MFieldAccessor {

    public String[] getKeys(int row, Molecule mol) {
        return mol.getPropertyKeys();
    }

    public void getFields(int row, Molecule mol, String[] keys, MProp[] props) {
        for (int i = 0; i < keys.length; i++) {
            String value = mol.getProperty(keys[i]);
            props[i] = value == null ? null : new MStringProp(value);
        }
    }
}
