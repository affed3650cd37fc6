/*
 * Reads a genome build's sequence dictionary as raw lines. The folder comes from GENOME_DICT_DIR
 * in the pipeline settings and defaults to config/dict, relative to the working directory.
 */
package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class GenomeBuildUtil
{

    /**
     * Returns the lines of the sequence dictionary GENOME_DICT_DIR/&lt;build&gt;.dict, or an empty
     * list when it cannot be read.
     */
    public static List<String> getDictFileContent(String genomeBuild)
    {
        // For build hg19 with GENOME_DICT_DIR unset, this reads config/dict/hg19.dict.
        File dict = new File(PipelineUtil.getProperty("GENOME_DICT_DIR", "config/dict"), genomeBuild + ".dict");
        try
        {
            return Files.readAllLines(dict.toPath(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            // A read failure, including a missing file, is printed, and callers cannot tell it
            // apart from an empty file.
            e.printStackTrace();
            return new ArrayList<String>();
        }
    }
}
