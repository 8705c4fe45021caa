/*
 * Stand-in for the chemistry core's format utilities (the core is not part of this project): the
 * MRV export module, and SMILES written from the atoms and bonds (not canonical, no aromaticity).
 */
package beldetia.formats;

import beldetia.marvin.io.MolExportModule;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MFileFormatUtil {

    private static final List<String> ORGANIC =
        List.of("B", "C", "N", "O", "P", "S", "F", "Cl", "Br", "I");

    /** An MRV export module, or null for any other format. */
    public static MolExportModule createExportModule(String format) {
        return format.equalsIgnoreCase("mrv") ? new MolExportModule() : null;
    }

    /** The molecule in SMILES, as the first and only element. */
    public static String[] convertToSmilingFormat(Molecule mol) {
        int n = mol.atoms.size();
        boolean[] seen = new boolean[n];
        StringBuilder sb = new StringBuilder();
        Map<Molecule.Bond, Integer> ringDigits = new HashMap<>();
        for (int i = 0; i < n; i++) {
            if (!seen[i]) {
                List<Molecule.Bond> ringBonds = new ArrayList<>();
                findRingBonds(mol, i, null, new boolean[n], ringBonds);
                if (sb.length() > 0) {
                    sb.append('.');
                }
                write(mol, i, null, seen, ringBonds, ringDigits, sb);
            }
        }
        return new String[] {sb.toString()};
    }

    /** Depth-first search; a bond that meets an atom already visited closes a ring. */
    private static void findRingBonds(Molecule mol, int atom, Molecule.Bond from, boolean[] seen,
            List<Molecule.Bond> ringBonds) {
        seen[atom] = true;
        for (Molecule.Bond bond : mol.bonds) {
            int other = other(bond, atom);
            if (bond == from || other < 0 || ringBonds.contains(bond)) {
                continue;
            }
            if (seen[other]) {
                ringBonds.add(bond);
            } else {
                findRingBonds(mol, other, bond, seen, ringBonds);
            }
        }
    }

    private static void write(Molecule mol, int atom, Molecule.Bond from, boolean[] seen,
            List<Molecule.Bond> ringBonds, Map<Molecule.Bond, Integer> ringDigits, StringBuilder sb) {
        seen[atom] = true;
        String element = mol.atoms.get(atom).element();
        sb.append(ORGANIC.contains(element) ? element : "[" + element + "]");
        List<Molecule.Bond> branches = new ArrayList<>();
        for (Molecule.Bond bond : mol.bonds) {
            int other = other(bond, atom);
            if (bond == from || other < 0) {
                continue;
            }
            if (ringBonds.contains(bond)) {
                Integer digit = ringDigits.remove(bond);
                if (digit == null) {
                    digit = 1;
                    while (ringDigits.containsValue(digit)) {
                        digit++;
                    }
                    ringDigits.put(bond, digit);
                    sb.append(symbol(bond));
                }
                sb.append(digit < 10 ? "" + digit : "%" + digit);
            } else if (!seen[other]) {
                branches.add(bond);
            }
        }
        for (int i = 0; i < branches.size(); i++) {
            Molecule.Bond bond = branches.get(i);
            boolean last = i == branches.size() - 1;
            sb.append(last ? "" : "(").append(symbol(bond));
            write(mol, other(bond, atom), bond, seen, ringBonds, ringDigits, sb);
            sb.append(last ? "" : ")");
        }
    }

    private static int other(Molecule.Bond bond, int atom) {
        return bond.atom1() == atom ? bond.atom2() : bond.atom2() == atom ? bond.atom1() : -1;
    }

    private static String symbol(Molecule.Bond bond) {
        return bond.order() == 2 ? "=" : bond.order() == 3 ? "#" : "";
    }
}
