/*
 * Pairs a sample's ID with its display name. SureCallJobArguementUtil uses the ID as the name when
 * SAMPLE_NAME has fewer entries than SAMPLE_ID.
 */
package com.telvizo.genepanel.job;

public class SampleInfo
{
    private final String sampleID;
    private final String sampleName;

    public SampleInfo(String sampleID, String sampleName)
    {
        this.sampleID = sampleID;
        this.sampleName = sampleName;
    }

    public String getSampleID()
    {
        return sampleID;
    }

    public String getSampleName()
    {
        return sampleName;
    }
}
