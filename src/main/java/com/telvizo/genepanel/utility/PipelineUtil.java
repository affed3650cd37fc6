/*
 * Loads config/pipeline.properties, relative to the working directory, once per process on the
 * first getProperty call and answers every lookup from it. A missing file gives empty settings, so
 * every lookup falls back to its default. isAIO and runtransLocation read job facts from a
 * SureCallJobArguements.
 */
package com.telvizo.genepanel.utility;

import com.telvizo.genepanel.job.AnalysisType;
import com.telvizo.mutation.application.SureCallJobArguements;

import java.util.Properties;

/**
 * The pipeline settings of config/pipeline.properties under the working directory, and job
 * checks that rest on them.
 */
public class PipelineUtil
{
    private static Properties properties;

    public static String getProperty(String key)
    {
        return getProperty(key, null);
    }

    public static synchronized String getProperty(String key, String defaultValue)
    {
        if (properties == null)
        {
            // The file is loaded only once, so later edits to it are not seen by this process.
            properties = PropertyFileReaderWriter.read("config/pipeline.properties");
        }
        return properties.getProperty(key, defaultValue);
    }

    public static boolean isAIO(SureCallJobArguements job)
    {
        return job.getJobArguements().getAnalysisType() == AnalysisType.AIO;
    }

    public static boolean runtransLocation(SureCallJobArguements job)
    {
        // Boolean.parseBoolean ignores case, and the value is trimmed first, so TRUE or " true "
        // enable translocation and any other text disables it.
        return Boolean.parseBoolean(job.getJobArguements().getJobProperties().getProperty("RUN_TRANSLOCATION", "false").trim());
    }
}
