/*
 * Turns a job folder into a SureCallJobArguements by reading the folder's job.properties.
 * Comma-separated SAMPLE_ID and SAMPLE_NAME become SampleInfo pairs, and ANALYSIS_TYPE becomes an
 * AnalysisType by constant name. Comma-separated OUTPUT_VCF and OUTPUT_CNV become absolute paths
 * inside the folder. split and resolve are the shared parsing steps.
 */
package com.telvizo.utils;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.genepanel.job.JobArguments;
import com.telvizo.genepanel.job.SampleInfo;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads a job folder's job.properties into its job arguments.
 */
public class SureCallJobArguementUtil
{

    /**
     * Returns null when the folder or its job.properties is absent. Samples are listed in the
     * order of SAMPLE_ID, and a sample without an entry in SAMPLE_NAME is named by its ID.
     */
    public static SureCallJobArguements generateSurecallJobArguments(String jobFolder)
    {
        File jobFile = new File(jobFolder, "job.properties");
        // isFile is also false when the folder itself is missing, so both absent cases return null
        // here.
        if (!jobFile.isFile())
        {
            return null;
        }
        Properties jobProperties = PropertyFileReaderWriter.read(jobFile.getPath());
        String[] ids = split(jobProperties.getProperty("SAMPLE_ID"));
        String[] names = split(jobProperties.getProperty("SAMPLE_NAME"));
        List<SampleInfo> samples = new ArrayList<SampleInfo>();
        for (int i = 0; i < ids.length; i++)
        {
            // For example, SAMPLE_ID=C1, M1, F1 with SAMPLE_NAME=Kid gives C1/Kid, M1/M1 and
            // F1/F1. Names beyond the number of IDs are ignored.
            samples.add(new SampleInfo(ids[i], i < names.length ? names[i] : ids[i]));
        }
        // An unset value means SINGLE_SAMPLE. Otherwise the trimmed text must match a constant
        // name exactly, so trio or an unknown name makes valueOf throw IllegalArgumentException.
        AnalysisType analysisType = AnalysisType.valueOf(jobProperties.getProperty("ANALYSIS_TYPE", "SINGLE_SAMPLE").trim());
        JobArguments jobArguments = new JobArguments(jobFolder, analysisType, samples, jobProperties);
        return new SureCallJobArguements(jobArguments, resolve(jobFolder, jobProperties.getProperty("OUTPUT_VCF")),
                resolve(jobFolder, jobProperties.getProperty("OUTPUT_CNV")));
    }

    private static String[] split(String value)
    {
        if (value == null || value.trim().isEmpty())
        {
            return new String[0];
        }
        // Empty middle pieces stay, so a,,b gives a, an empty string and b, while String.split
        // drops trailing empty pieces.
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++)
        {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    private static List<String> resolve(String jobFolder, String fileNames)
    {
        List<String> paths = new ArrayList<String>();
        for (String name : split(fileNames))
        {
            // Each name is taken relative to the job folder. For example, folder /data/jobA with
            // OUTPUT_VCF=out.vcf gives /data/jobA/out.vcf, and a relative job folder is made
            // absolute against the working directory.
            paths.add(new File(jobFolder, name).getAbsolutePath());
        }
        return paths;
    }
}
