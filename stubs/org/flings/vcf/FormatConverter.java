/*
 * Stand-in for the outside VCF format converter, which no package registry serves. It writes the
 * output as VCFv4.2: the dictionary's contigs, the inputs' other header lines, the first input's
 * #CHROM line, then every input's records unchanged. An input it can't read is printed and leaves
 * no output, which the caller reads as a failed conversion. Its two flags have no effect that the
 * program's callers reveal, so it does not read them.
 */
package org.flings.vcf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class FormatConverter
{

    /**
     * args: app ID, export format, input VCF, optional further input VCFs, output VCF (the last
     * argument that ends in .vcf), optional genome reference.
     */
    public static void convertVCF(String[] args, boolean flag, List<String> dictFileContent, boolean hasMultiSamples)
    {
        int output = args.length - 1;
        while (!args[output].endsWith(".vcf"))
        {
            output--;
        }
        List<String> header = new ArrayList<String>();
        List<String> records = new ArrayList<String>();
        String chromLine = null;
        header.add("##fileformat=VCFv4.2");
        for (String line : dictFileContent)
        {
            if (line.startsWith("@SQ"))
            {
                String id = null, length = null;
                for (String field : line.split("\t"))
                {
                    if (field.startsWith("SN:"))
                        id = field.substring(3);
                    else if (field.startsWith("LN:"))
                        length = field.substring(3);
                }
                header.add("##contig=<ID=" + id + ",length=" + length + ">");
            }
        }
        try
        {
            for (int i = 2; i < output; i++)
            {
                for (String line : Files.readAllLines(Paths.get(args[i]), StandardCharsets.UTF_8))
                {
                    if (line.startsWith("##fileformat") || line.startsWith("##contig"))
                        continue;
                    if (line.startsWith("##"))
                    {
                        if (!header.contains(line))
                            header.add(line);
                    }
                    else if (line.startsWith("#"))
                    {
                        if (chromLine == null)
                            chromLine = line;
                    }
                    else if (!line.trim().isEmpty())
                    {
                        records.add(line);
                    }
                }
            }
            if (chromLine != null)
                header.add(chromLine);
            header.addAll(records);
            Files.write(Paths.get(args[output]), header, StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
