/*
 * Builds a new 25-entry array of chromosome names on every call: the autosomes 1 to 22 in numeric
 * order, then X, Y and M.
 */
package com.telvizo.genepanel.utility;

public class ChromosomeUtil
{

    /** chr1 to chr22, chrX, chrY and chrM. */
    public static String[] getChrNames()
    {
        String[] names = new String[25];
        for (int i = 1; i <= 22; i++)
        {
            // Index i-1 holds chr followed by i, so names[0] is chr1 and names[21] is chr22.
            names[i - 1] = "chr" + i;
        }
        names[22] = "chrX";
        names[23] = "chrY";
        names[24] = "chrM";
        return names;
    }
}
