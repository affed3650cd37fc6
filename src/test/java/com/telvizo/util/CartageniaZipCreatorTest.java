/*
 * Checks CartageniaZipCreator.createZipForJob on job folders made by JobFolders. It covers the
 * zip's path and content and the MANIFEST.txt lines for single-sample and trio jobs. It also
 * covers the message returned instead of a zip when a file is missing or every variant is
 * suppressed. read loads every entry as UTF-8 text, and manifestLines masks the stamps in
 * generated file names so the expected lines stay fixed.
 */
package com.telvizo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.genepanel.utility.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CartageniaZipCreatorTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** Entry name to content of the zip. */
    private static Map<String, String> read(String zipPath) throws IOException
    {
        Map<String, String> entries = new HashMap<String, String>();
        try (ZipFile zip = new ZipFile(zipPath))
        {
            for (ZipEntry entry : Collections.list(zip.entries()))
                entries.put(entry.getName(), IOUtils.toString(zip.getInputStream(entry), "UTF-8"));
        }
        return entries;
    }

    private static List<String> manifestLines(Map<String, String> entries)
    {
        List<String> lines = new ArrayList<String>();
        // \R matches any line break, so a manifest with \n or \r\n line ends splits the same way.
        for (String line : entries.get("MANIFEST.txt").split("\\R"))
            lines.add(line.replaceAll("_\\d{14}\\.\\d{3}_", "_<time>_").replaceAll("_\\d+_VCF_4_2", "_<time>_VCF_4_2"));
        return lines;
    }

    @Test
    public void singleSampleZipHoldsManifestConvertedVcfAndRenamedReports() throws IOException
    {
        File folder = JobFolders.make(temp.getRoot(), "single", "SINGLE_SAMPLE", "DP=40", "S1");

        // A null first argument is accepted. The result is the zip's path on success and a message
        // otherwise.
        String zip = CartageniaZipCreator.createZipForJob(null, folder.getPath());

        // The zip is named after the sample and written into the job folder, and the TEMP_DIR
        // working folder is gone afterwards.
        assertEquals(new File(folder, "S1.zip").getPath(), zip);
        assertFalse(new File(folder, "TEMP_DIR").exists());
        Map<String, String> entries = read(zip);
        // Four entries: the manifest, the converted VCF, the QC report and the regions file.
        assertEquals(4, entries.size());
        // Manifest lines in order: build, source (message 150000), then the variant report, QC
        // report and regions file under their generated names.
        assertEquals(new ArrayList<String>(java.util.Arrays.asList("Genome_Build=hg19", "source=" + Messages.getMessage(150000),
                "Variant_Report=S1_<time>_VCF_4_2.vcf", "QC_Report=S1_<time>_QCreport.pdf",
                "Regions_Below_Threshold=S1_<time>_RegionsBelowThreshold.bed")), manifestLines(entries));
        for (String name : entries.keySet())
        {
            if (name.endsWith("_VCF_4_2.vcf"))
            {
                String vcf = entries.get(name);
                // The converted VCF must start with the 4.2 header and the chr1 contig, list
                // contigs through chrM before the INFO lines, and end with the sample column
                // header and the one variant carrying the job's INFO text.
                assertTrue(vcf.startsWith("##fileformat=VCFv4.2\n##contig=<ID=chr1,length=249250621>\n"));
                assertTrue(vcf.contains("##contig=<ID=chrM,length=16571>\n##INFO=<ID=DP"));
                assertTrue(vcf.endsWith("\tS1\nchr1\t69511\t.\tA\tG\t50\tPASS\tDP=40\n"));
            }
            else if (name.endsWith("_QCreport.pdf"))
                assertEquals("%PDF-1.4 QC report of S1\n", entries.get(name));
        }
    }

    @Test
    public void trioManifestKeysEachSampleByItsRole() throws IOException
    {
        File folder = JobFolders.make(temp.getRoot(), "trio", "TRIO", "DP=40", "C1", "M1", "F1");

        List<String> lines = manifestLines(read(CartageniaZipCreator.createZipForJob(null, folder.getPath())));

        for (String[] role : new String[][] { { "Child", "C1" }, { "Mother", "M1" }, { "Father", "F1" } })
        {
            // Each trio sample's QC and regions entries carry a role suffix, assigned in SAMPLE_ID
            // order: Child, Mother, Father.
            assertTrue(lines.contains("QC_Report_" + role[0] + "=" + role[1] + "_<time>_QCreport.pdf"));
            assertTrue(lines.contains("Regions_Below_Threshold_" + role[0] + "=" + role[1] + "_<time>_RegionsBelowThreshold.bed"));
        }
        // Nine lines: build, source, one variant report, and two lines for each of the three
        // roles.
        assertEquals(9, lines.size());
    }

    @Test
    public void missingReportOrVariantReportIsNamedAndNoZipIsMade() throws IOException
    {
        File folder = JobFolders.make(temp.getRoot(), "missing", "SINGLE_SAMPLE", "DP=40", "S2");
        // Without the regions file, the result is message 152585 naming that file, and no zip is
        // written.
        new File(folder, "S2_RegionsBelowThreshold.bed").delete();

        String result = CartageniaZipCreator.createZipForJob(null, folder.getPath());

        assertEquals(Messages.applyPattern(152585, new String[] { "\n       -S2_RegionsBelowThreshold.bed" }), result);
        assertFalse(new File(folder, "S2.zip").exists());

        File noVcf = JobFolders.make(temp.getRoot(), "novcf", "SINGLE_SAMPLE", "DP=40", "S4");
        new File(noVcf, "S4.vcf").delete();
        // A missing VCF is reported as Variant_Report with its own indentation, not by its file
        // name.
        assertEquals(Messages.applyPattern(152585, new String[] { "\n    - Variant_Report" }),
                CartageniaZipCreator.createZipForJob(null, noVcf.getPath()));
    }

    @Test
    public void allSuppressedVariantsGiveNothingToUpload() throws IOException
    {
        // Suppress=true in every variant's INFO leaves nothing to upload, so message 152734 comes
        // back and no zip is made.
        File folder = JobFolders.make(temp.getRoot(), "suppressed", "SINGLE_SAMPLE", "DP=40;Suppress=true", "S3");

        assertEquals(Messages.getMessage(152734), CartageniaZipCreator.createZipForJob(null, folder.getPath()));
        assertFalse(new File(folder, "S3.zip").exists());
    }
}
