/*
 * Builds a job folder the way the analysis leaves one. It writes a job.properties, a one-record
 * VCF named after the first sample whose INFO column is the given text, and a QC PDF and a
 * below-threshold BED for each sample.
 */
package com.telvizo.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/** Makes job folders as the analysis leaves them: job.properties, a VCF and each sample's reports. */
class JobFolders
{

    /**
     * samples needs at least one entry; JOB_ID joins the names, so parent t1 and folder jobM give
     * t1-jobM.
     */
    static File make(File parent, String folderName, String analysisType, String info, String... samples) throws IOException
    {
        File folder = new File(parent, folderName);
        folder.mkdirs();
        String sampleIds = String.join(",", samples);
        write(new File(folder, "job.properties"), "JOB_ID=" + parent.getName() + "-" + folderName, "ANALYSIS_TYPE=" + analysisType,
                "GENOME_BUILD=hg19", "SAMPLE_ID=" + sampleIds, "OUTPUT_VCF=" + samples[0] + ".vcf");
        // The header gets one sample column per sample, made by turning the comma list into tabs.
        write(new File(folder, samples[0] + ".vcf"), "##fileformat=VCFv4.1", "##contig=<ID=chr1,length=249250621>",
                "##INFO=<ID=DP,Number=1,Type=Integer,Description=\"Depth\">",
                "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT\t" + sampleIds.replace(',', '\t'),
                "chr1\t69511\t.\tA\tG\t50\tPASS\t" + info);
        for (String sample : samples)
        {
            write(new File(folder, sample + "_QCreport.pdf"), "%PDF-1.4 QC report of " + sample);
            write(new File(folder, sample + "_RegionsBelowThreshold.bed"), "chr1\t100\t200");
        }
        return folder;
    }

    static void write(File file, String... lines) throws IOException
    {
        // Writes each argument as one line, replacing any existing file.
        Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }
}
