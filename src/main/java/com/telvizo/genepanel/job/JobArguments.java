/*
 * Bundles one job folder's path, its analysis type, its samples and the whole job.properties read
 * from that folder, as SureCallJobArguementUtil builds them. The job ID, genome build and genome
 * reference are not stored separately. They are read from jobProperties on every call, so any
 * change to that Properties object shows in them.
 */
package com.telvizo.genepanel.job;

import java.util.List;
import java.util.Properties;

/**
 * The arguments a job ran with, as read from its job folder.
 */
public class JobArguments
{
    private final String jobFolder;
    private final AnalysisType analysisType;
    private final List<SampleInfo> sampleInfoList;
    private final Properties jobProperties;

    public JobArguments(String jobFolder, AnalysisType analysisType, List<SampleInfo> sampleInfoList,
            Properties jobProperties)
    {
        this.jobFolder = jobFolder;
        this.analysisType = analysisType;
        this.sampleInfoList = sampleInfoList;
        this.jobProperties = jobProperties;
    }

    public String getJobFolder()
    {
        return jobFolder;
    }

    public String getJobID()
    {
        // Returns null when job.properties has no JOB_ID.
        return jobProperties.getProperty("JOB_ID");
    }

    public String getGenomeBuild()
    {
        return jobProperties.getProperty("GENOME_BUILD");
    }

    public String getGenomeReference()
    {
        return jobProperties.getProperty("GENOME_REFERENCE");
    }

    public AnalysisType getAnalysisType()
    {
        return analysisType;
    }

    public List<SampleInfo> getSampleInfoList()
    {
        // The list is returned as held, so a caller's changes are seen by every other holder of
        // this object.
        return sampleInfoList;
    }

    /** Every entry of the job folder's job.properties. */
    public Properties getJobProperties()
    {
        return jobProperties;
    }
}
