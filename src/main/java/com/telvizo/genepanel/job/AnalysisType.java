/*
 * Lists the analysis kinds with fixed integer codes 0 to 4. SureCallJobArguementUtil chooses a
 * constant from a job's ANALYSIS_TYPE text by the constant's name, not by its code.
 */
package com.telvizo.genepanel.job;

/**
 * The kinds of analysis a job can run. Callers compare jobs by {@link #getValue()}.
 */
public enum AnalysisType
{
    SINGLE_SAMPLE(0), TUMOR(1), TRIO(2), CYTOSEQ(3), AIO(4);

    private final int value;

    AnalysisType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
