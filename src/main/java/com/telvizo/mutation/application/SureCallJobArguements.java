/*
 * Couples a job's JobArguments with two lists of absolute output file paths, one for VCF files and
 * one for CNV files. SureCallJobArguementUtil resolves them from OUTPUT_VCF and OUTPUT_CNV, and a
 * list is empty when its key is unset. The lists are held as given, not copied.
 */
package com.telvizo.mutation.application;

import com.telvizo.genepanel.job.JobArguments;

import java.util.List;

/**
 * A job's arguments with the absolute paths of its output VCF and CNV files.
 */
public class SureCallJobArguements
{
    private final JobArguments jobArguements;
    private final List<String> outputVCFList;
    private final List<String> outputCNVList;

    public SureCallJobArguements(JobArguments jobArguements, List<String> outputVCFList, List<String> outputCNVList)
    {
        this.jobArguements = jobArguements;
        this.outputVCFList = outputVCFList;
        this.outputCNVList = outputCNVList;
    }

    public JobArguments getJobArguements()
    {
        return jobArguements;
    }

    public List<String> getOutputVCFList()
    {
        return outputVCFList;
    }

    public List<String> getOutputCNVList()
    {
        return outputCNVList;
    }
}
