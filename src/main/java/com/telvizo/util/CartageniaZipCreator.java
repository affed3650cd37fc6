/*
 * Gathers a finished job's selected reports and a converted variant VCF into one zip in the job
 * folder. createZipForJob reads the job's arguments from the folder and copies and renames each
 * configured report into TEMP_DIR under the job folder. It converts the first output VCF with
 * FormatConverter into that same directory, checks that the result holds a usable variant line,
 * writes MANIFEST.txt there, zips every collected path and then empties and removes TEMP_DIR. A
 * map from report key to absolute path is filled by createZipForJob, read by
 * createManifestFileInJobDir for manifest lines and by createZip for zip entries.
 */
package com.telvizo.util;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.utility.ChromosomeUtil;
import com.telvizo.genepanel.utility.GenomeBuildUtil;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.SureCallJobArguementUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.flings.vcf.FormatConverter;

public class CartageniaZipCreator
{

    /**
     * Runs against one fixed job folder with null properties, so the settings are read from
     * CARTAGENIA_CONFIG_FILE.
     */
    public static void main(String[] args)
    {
        System.out.println(CartageniaZipCreator.createZipForJob(null,
                "\\\\fileserver.example\\CommonStorage\\WorkflowOutput\\NA11419_14Jun2016_13_03_17_18"));
    }

    /**
     * The returned string is either the zip's absolute path or a text from Messages, so callers
     * must tell the two apart. It is null when jobFolder is null, when no job arguments can be
     * built from it, or when writing the zip fails. A missing required report, an unreadable
     * converted VCF or a VCF with no usable variant line each return a message instead.
     */
    public static String createZipForJob(Properties properties, String jobFolder) throws RuntimeException
    {
        boolean missing = false;
        String missingReports = "";
        if (jobFolder == null)
        {
            System.out.println("Job folder" + Messages.getMessage(151605));
            return null;
        }

        SureCallJobArguements jobArguementsObj = SureCallJobArguementUtil.generateSurecallJobArguments(jobFolder);
        if (jobArguementsObj == null)
        {
            System.out.println("Job folder" + Messages.getMessage(151605));
            return null;
        }

        // Create a temp folder called TEMP_DIR under the Job Folder
        File dir = new File(jobFolder + File.separator + "TEMP_DIR");
        // TEMP_DIR must exist before modifyFileName copies into it and convertVCF writes its
        // output there; the result of mkdir is not checked.
        if (!dir.exists())
        {
            dir.mkdir();
        }

        JobArguments jobArguments = jobArguementsObj.getJobArguements();
        List<String> sampleNames = new ArrayList<String>();
        // For AIO only the first sample's ID is used, however many sample entries exist; other
        // types take every non-null entry in list order.
        if (jobArguments.getAnalysisType().equals(AnalysisType.AIO))
        {
            sampleNames.add(jobArguments.getSampleInfoList().get(0).getSampleID());
        }
        else
        {
            for (SampleInfo sampleInfo : jobArguments.getSampleInfoList())
            {
                if (sampleInfo != null)
                {
                    sampleNames.add(sampleInfo.getSampleID());
                }
            }
        }

        // Assumes at least one sample ID was collected; an empty list throws
        // IndexOutOfBoundsException here and in createZip.
        System.out.println("Creating zip file for job: " + sampleNames.get(0));

        if (properties == null)
        {
            properties = PropertyFileReaderWriter.readFile("CARTAGENIA_CONFIG_FILE");
        }

        HashMap<String, String> files = new HashMap<String, String>();
        String vcfFile = jobArguementsObj.getOutputVCFList().get(0);
        // Configured report names are suffixes joined to each sample ID, e.g. sample "S1" and
        // report "QCreport.pdf" give "S1_QCreport.pdf" in the job folder. The map key is that
        // joined name and the value is the renamed copy in TEMP_DIR. An existing report matching
        // neither suffix is silently left out, while any absent one is listed as missing.
        for (String report : properties.getProperty("CARTAGENIA_REPORTS_SELECTED").split(","))
        {
            for (String sample : sampleNames)
            {
                String reportName = sample + "_" + report;
                if (new File(jobFolder + File.separator + reportName).exists())
                {
                    if (report.contains("QCreport.pdf"))
                    {
                        String name = modifyFileName(jobFolder + File.separator + reportName, jobArguementsObj);
                        files.put(reportName, name);
                    }
                    if (report.contains("RegionsBelowThreshold.bed"))
                    {
                        String name = modifyFileName(jobFolder + File.separator + reportName, jobArguementsObj);
                        files.put(reportName, name);
                    }
                }
                else
                {
                    missing = true;
                    missingReports += "\n       -" + reportName;
                }
            }
        }

        // Optional reports are taken only for TRIO jobs and only if present; they are not copied,
        // so the zip reads them straight from the job folder, and absent ones are not reported as
        // missing.
        for (String optionalReport : properties.getProperty("OPTIONAL_REPORTS_SELECTED").split(","))
        {
            if (AnalysisType.TRIO.getValue() == jobArguments.getAnalysisType().getValue()
                    && new File(jobFolder + File.separator + optionalReport).exists())
            {
                files.put(optionalReport, jobFolder + File.separator + optionalReport);
            }
        }

        boolean isCnvPresent = false;
        List<String> outputCNVList = jobArguementsObj.getOutputCNVList();
        if ((outputCNVList != null) && (outputCNVList.size() > 0))
        {
            isCnvPresent = true;
        }
        boolean isTranslocationRequired = PipelineUtil.runtransLocation(jobArguementsObj);
        AnalysisType analysisType = jobArguementsObj.getJobArguements().getAnalysisType();
        if (analysisType == null)
        {
            analysisType = AnalysisType.SINGLE_SAMPLE;
        }
        boolean isPairedCnv = analysisType.equals(AnalysisType.TUMOR) && isCnvPresent;
        // Worked cases: SINGLE_SAMPLE, TRIO or TUMOR without CNV give "SNP"; CYTOSEQ gives "CNV";
        // TUMOR with a CNV output gives "PairCNV"; any other type gives "AIO".
        String appID = analysisType.equals(AnalysisType.SINGLE_SAMPLE) || analysisType.equals(AnalysisType.TRIO)
                || (analysisType.equals(AnalysisType.TUMOR) && !isCnvPresent) ? "SNP"
                        : (analysisType.equals(AnalysisType.CYTOSEQ) ? "CNV" : (isPairedCnv ? "PairCNV" : "AIO"));

        // The order of the overrides matters: translocation replaces the computed ID with "SV",
        // and the AIO check comes last, so an AIO job stays "AIO" even with translocation.
        if (isTranslocationRequired)
        {
            appID = "SV";
        }
        if(PipelineUtil.isAIO(jobArguementsObj))
        {
            appID = "AIO";
        }

        // Conversion is skipped when a required report is missing, so that case goes straight to
        // the missing-report message.
        if (!missing)
        {
            String fileName = convertVCF(appID, vcfFile, jobArguementsObj, isCnvPresent, isTranslocationRequired);
            FileReader f = null;
            try
            {
                f = new FileReader(fileName);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return Messages.applyPattern(152585, new String[] { "\n    - Variant_Report" });
            }
            BufferedReader reader = new BufferedReader(f);
            String line;
            boolean isContainsChromosome = false;

            String[] chromosomeNames = ChromosomeUtil.getChrNames();

            // The converted VCF must contain at least one unsuppressed variant on a known chromosome
            try
            {
                // Reads the whole file without stopping early. A line counts if it has no "#"
                // anywhere, contains any chromosome name as a substring and lacks "Suppress=true".
                while ((line = reader.readLine()) != null)
                {
                    for (int i = 0; i < chromosomeNames.length; i++)
                    {
                        if (!(line.contains("#")) && line.contains(chromosomeNames[i]) && !line.contains("Suppress=true"))
                        {
                            isContainsChromosome = true;
                        }
                    }
                }
                if (!isContainsChromosome)
                {
                    // The finally block still closes the reader, but TEMP_DIR and its copied
                    // reports are left in place on this and every other early return.
                    return Messages.getMessage(152734);
                }
            }
            catch (IOException e)
            {
                // After a read error the emptiness check is skipped, and the converted file is
                // still added below if it exists.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            File file = new File(fileName);
            if (file.exists())
            {
                files.put("RESULT_VCF", fileName);
            }
            else
            {
                missing = true;
                missingReports += "\n    - Variant_Report";
            }
        }
        if (missing)
        {
            return Messages.applyPattern(152585, new String[]
            { missingReports });
        }
        else
        {
            // The manifest is zipped only if it was written; its entry uses the key
            // "MANIFEST.txt", which cannot clash with the sample-prefixed report keys.
            if (createManifestFileInJobDir(properties, jobArguments, files))
            {
                files.put("MANIFEST.txt", new File(dir, "MANIFEST.txt").getAbsolutePath());
            }
            String zipFile = createZip(sampleNames.get(0), jobArguments, files);

            // Delete the temp dir
            try
            {
                // Runs only after createZip has finished reading every entry; it removes direct
                // children of TEMP_DIR and leaves the original reports in the job folder
                // untouched.
                for (String file : dir.list())
                {
                    new File(dir.getPath(), file).delete();
                }
                dir.delete();
            }
            catch (Exception e)
            {
                System.out.println("Error while deleting Temp Dir ");
                e.printStackTrace();
            }

            return zipFile;
        }
    }

    /**
     * The zip is named after the first sample ID. If "S1.zip" already exists, the current
     * milliseconds are appended to give "S1<millis>.zip" rather than overwriting it.
     */
    private static String createZip(String name, JobArguments jobArguments, HashMap<String, String> files)
    {
        String jobFolderPath = jobArguments.getJobFolder();
        String zipAbsolutePath = jobFolderPath + File.separator + name + ".zip";
        if (new File(zipAbsolutePath).exists())
        {
            zipAbsolutePath = jobFolderPath + File.separator + name + System.currentTimeMillis() + ".zip";
        }
        try
        {
            FileOutputStream fout = new FileOutputStream(zipAbsolutePath);
            ZipOutputStream out = new ZipOutputStream(fout);
            // Entry order follows HashMap iteration, not insertion. Each entry is named by the
            // file's base name only, so two paths with the same base name would give a duplicate
            // entry, which ZipOutputStream rejects with a ZipException.
            for (String absolutePath : files.values())
            {
                addFileToZip(out, absolutePath, new File(absolutePath).getName());
            }

            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        System.out.println("Zip file created " + zipAbsolutePath);

        return zipAbsolutePath;
    }

    private static void addFileToZip(ZipOutputStream out, String fileName, String entryName) throws IOException
    {
        // Copies in 1 KB chunks. A failure is printed and passed on, so no zip is returned.
        byte[] buf = new byte[1024];
        ZipEntry ze = new ZipEntry(entryName);
        try
        {
            // The entry header is written before the source file is opened, so a missing source
            // fails after the entry has been started.
            out.putNextEntry(ze);
            try (FileInputStream fin = new FileInputStream(fileName))
            {
                int len;
                while ((len = fin.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }
            out.closeEntry();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            System.out.println("Error while writing " + entryName);
            throw e;
        }
        System.out.println("added file  " + entryName + "\t" + fileName);
    }

    /**
     * Writes key=value lines into TEMP_DIR/MANIFEST.txt. It returns false when the job folder is
     * unknown or the file cannot be created, and true once all lines are written.
     */
    private static boolean createManifestFileInJobDir(Properties properties, JobArguments jobArguments,
            HashMap<String, String> files)
    {

        if (jobArguments == null || jobArguments.getJobFolder() == null)
        {
            return false;
        }

        String jobFolder = jobArguments.getJobFolder();
        try
        {
            File manifest = new File(jobFolder + File.separator + "TEMP_DIR", "MANIFEST.txt");
            PrintWriter writer = new PrintWriter(manifest);
            writer.println("Genome_Build" + "=" + jobArguments.getGenomeBuild());
            writer.println("source" + "=" + Messages.getMessage(150000));
            // With no "RESULT_VCF" key, getFileNameFromPath gives "" and the Variant_Report line
            // is left out.
            String resultFileName = getFileNameFromPath(files.get("RESULT_VCF"));
            if (resultFileName != null && !resultFileName.trim().isEmpty())
            {
                writer.println("Variant_Report" + "=" + resultFileName);
            }
            HashMap<String, String> samplesName = new HashMap<String, String>();
            // Maps a role label to a sample ID. SINGLE_SAMPLE and CYTOSEQ use the empty label, so
            // their report lines get no role suffix. TUMOR needs at least two sample entries and
            // TRIO at least three, or get() throws. Any type not listed leaves the map empty, so
            // no per-sample report lines are written.
            if (AnalysisType.SINGLE_SAMPLE.getValue() != jobArguments.getAnalysisType().getValue())
            {
                if (AnalysisType.CYTOSEQ.getValue() == jobArguments.getAnalysisType().getValue())
                {
                    //CYTOSEQ
                    samplesName.put("", jobArguments.getSampleInfoList().get(0).getSampleID());
                }
                else if (AnalysisType.TUMOR.getValue() == jobArguments.getAnalysisType().getValue())
                {
                    //TUMOR
                    samplesName.put("Sample", jobArguments.getSampleInfoList().get(0).getSampleID());
                    samplesName.put("Reference", jobArguments.getSampleInfoList().get(1).getSampleID());
                }
                else if (AnalysisType.TRIO.getValue() == jobArguments.getAnalysisType().getValue())
                {
                    //TRIO
                    samplesName.put("Child", jobArguments.getSampleInfoList().get(0).getSampleID());
                    samplesName.put("Mother", jobArguments.getSampleInfoList().get(1).getSampleID());
                    samplesName.put("Father", jobArguments.getSampleInfoList().get(2).getSampleID());

                }
                else if (AnalysisType.AIO.getValue() == jobArguments.getAnalysisType().getValue())
                {
                    //AIO
                    samplesName.put("Sample", jobArguments.getSampleInfoList().get(0).getSampleID());
                }

            }
            else
            {
                samplesName.put("", jobArguments.getSampleInfoList().get(0).getSampleID());
            }

            for (String key : samplesName.keySet())
            {
                String sampleName = samplesName.get(key);
                String vcfFileName = getFileNameFromPath(files.get("VCF_" + key));
                if (vcfFileName != null && !vcfFileName.trim().isEmpty())
                {
                    writer.println("VCF_" + key + "=" + vcfFileName);
                }
                for (String report : properties.getProperty("CARTAGENIA_REPORTS_SELECTED").split(","))
                {
                    // Uses the same sample-plus-suffix key that createZipForJob stored. A report
                    // property, if set, supplies the manifest label, otherwise the suffix itself
                    // does, e.g. role "Child" and report "QCreport.pdf" with no property give
                    // "QCreport.pdf_Child=<renamed copy's file name>".
                    String reportFileName = getFileNameFromPath(files.get(sampleName + "_" + report));
                    String property = properties.getProperty(report);
                    if (property == null)
                    {
                        property = report;
                    }

                    if (reportFileName != null && !reportFileName.trim().isEmpty())
                    {
                        if (!key.equals("") && key != null)
                        {
                            writer.println(property + "_" + key + "=" + reportFileName);
                        }
                        else
                        {
                            writer.println(property + "=" + reportFileName);
                        }
                    }
                }
            }
            // Only optional reports that createZipForJob collected, which means TRIO jobs only,
            // produce a line here.
            for (String optionalReport : properties.getProperty("OPTIONAL_REPORTS_SELECTED").split(","))
            {
                String optionalReportFileName = getFileNameFromPath(files.get(optionalReport));
                if (optionalReportFileName != null && !optionalReportFileName.trim().isEmpty())
                {
                    writer.println(properties.getProperty(optionalReportFileName) + "=" + optionalReportFileName);
                }
            }

            writer.flush();
            writer.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the text after the last platform separator, e.g. "a/b/c.pdf" gives "c.pdf" where the
     * separator is "/". A path without a separator is returned whole because lastIndexOf gives -1,
     * and null gives "", which callers treat as absent.
     */
    private static String getFileNameFromPath(String sourcePath)
    {
        if (sourcePath != null)
        {
            return sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1);
        }
        return "";
    }

    /**
     * Builds the argument list for FormatConverter in a fixed order: app ID, export format, input
     * VCF, an optional translocation and/or CNV VCF, the output path, and the genome reference
     * only when CNV is present. It returns the output path, which createZipForJob then opens.
     */
    private static String convertVCF(String appID, String inputVcf, SureCallJobArguements jobArguementsObj,
            boolean isCnvPresent, boolean isTranslocationRequired)
    {
        String cnvVcf = null;

        boolean isAIO = PipelineUtil.isAIO(jobArguementsObj);

        List<String> args = new ArrayList<String>();
        args.add(appID);
        args.add(PipelineUtil.getProperty("VCF_EXPORT_FORMAT"));
        args.add(new File(inputVcf).getAbsolutePath());




        JobArguments jobArguments = jobArguementsObj.getJobArguements();

        // The flag passed to the converter is false for TUMOR and TRIO and true for every other
        // analysis type.
        boolean hasMultiSamples = true;

        if (jobArguments.getAnalysisType() == AnalysisType.TUMOR || jobArguments.getAnalysisType() == AnalysisType.TRIO)
        {
            hasMultiSamples = false;
        }

        String outputFolder = jobArguments.getJobFolder();
        // A non-AIO job with translocation passes the translocation VCF instead of any CNV VCF;
        // otherwise the first CNV VCF is passed when CNV is present.
        if (isTranslocationRequired && !isAIO){
                args.add(
                        new File(outputFolder + File.separator + jobArguments.getJobProperties().get("SAMPLE_ID") + "_translocation.vcf")
                        .getAbsolutePath());
        }else{
            if(isCnvPresent){
                List<String> outputCNVList = jobArguementsObj.getOutputCNVList();
                if ((outputCNVList != null) && (outputCNVList.size() > 0))
                {
                    cnvVcf = outputCNVList.get(0);
                }
                // The caller sets isCnvPresent only when this same list is non-empty, so cnvVcf is
                // set by the time it is used here.
                args.add(new File(cnvVcf).getAbsolutePath());
            }
        }
        // For AIO the translocation VCF is added after the CNV VCF, so both may be passed
        // together.
        if(isAIO){
            if(isTranslocationRequired){
                args.add(
                        new File(outputFolder +File.separator + jobArguments.getJobProperties().get("SAMPLE_ID")+ "_translocation.vcf")
                        .getAbsolutePath()
                );
            }
        }

        String fileName = new File(inputVcf).getName();
        // The input name must contain a dot, or substring throws. For "job.vcf" the result is
        // "job_<millis>_VCF_4_2.vcf" inside TEMP_DIR.
        fileName = fileName.substring(0, fileName.lastIndexOf("."));
        fileName += "_" + (new Date().getTime()) + "_VCF_4_2.vcf";

        fileName = new File(outputFolder + File.separator + "TEMP_DIR", fileName).getAbsolutePath();

        args.add(fileName);
        if(isCnvPresent){
        	args.add(jobArguments.getGenomeReference());
        }
        List<String> dictFileContent = GenomeBuildUtil.getDictFileContent(jobArguments.getGenomeBuild());
        // The converter writes fileName itself; the dictionary lines for the job's genome build
        // are read just before the call.
        FormatConverter.convertVCF(args.toArray(new String[args.size()]), true, dictFileContent, hasMultiSamples);


        return fileName;
    }

    // Copy a report from jobFolder to TEMP_DIR and rename it there

    private static String modifyFileName(String reportPath, SureCallJobArguements jobArguementsObj)
    {
        String jobFolder = jobArguementsObj.getJobArguements().getJobFolder();
        String name = new File(reportPath).getName();
        String newName = null;
        // The timestamp keeps the names of repeated runs apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss.SSS");
        String timestamp = sdf.format(new Date());

        // By default every renamed report takes the first sample's name (getSampleName, not the ID
        // used for file lookup).
        String customName = jobArguementsObj.getJobArguements().getSampleInfoList().get(0).getSampleName();
        File reportFile = new File(reportPath);
        File tempDir = new File(jobFolder + File.separator + "TEMP_DIR");
        File copiedReport = new File(jobFolder + File.separator + "TEMP_DIR" + File.separator + name);
        // Copy into TempDir
        try
        {
            // A failed copy is only printed, and renameTo's result is not checked, so the returned
            // path is built whether or not the copy and rename took place.
            FileUtils.copyFileToDirectory(reportFile, tempDir);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Rename the copied file
        if (jobArguementsObj.getJobArguements().getAnalysisType().equals(AnalysisType.TRIO)
                || jobArguementsObj.getJobArguements().getAnalysisType().equals(AnalysisType.TUMOR))
        {
            // TRIO and TUMOR use the file's own prefix before the last underscore, e.g.
            // "S2_QCreport.pdf" gives "S2", so each sample keeps its own name.
            customName = name.substring(0, name.lastIndexOf("_"));
        }

        if (name.contains("QCreport.pdf"))
        {
            newName = customName + "_" + timestamp + "_" + "QCreport.pdf";
            copiedReport.renameTo(new File(jobFolder + File.separator + "TEMP_DIR" + File.separator + newName));
        }
        else if (name.contains("RegionsBelowThreshold.bed"))
        {
            newName = customName + "_" + timestamp + "_" + "RegionsBelowThreshold.bed";
            copiedReport.renameTo(new File(jobFolder + File.separator + "TEMP_DIR" + File.separator + newName));
        }

        // Callers pass only names containing one of the two suffixes, so newName is set here; a
        // null child name would throw a NullPointerException.
        newName = new File(jobFolder + File.separator + "TEMP_DIR", newName).getAbsolutePath();
        return newName;
    }
}
