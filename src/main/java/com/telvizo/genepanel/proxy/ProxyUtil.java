/*
 * Reads the proxy settings through PipelineUtil and decodes stored passwords; MainApp also uses
 * decryptPass for the account password. getSetProxySetting always includes useProxy, trimmed, and
 * adds each of the other four keys only when its trimmed value is non-empty.
 */
package com.telvizo.genepanel.proxy;

import com.telvizo.genepanel.utility.PipelineUtil;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.commons.codec.binary.Base64;

/**
 * The proxy settings of the pipeline settings, and the stored form of passwords in the settings
 * files: Base64 of the password.
 */
public class ProxyUtil
{

    /**
     * Returns useProxy (false when unset) and each proxy key that has a value, proxyPassword
     * decrypted.
     */
    public static HashMap<String, String> getSetProxySetting()
    {
        HashMap<String, String> settings = new HashMap<String, String>();
        settings.put("useProxy", PipelineUtil.getProperty("useProxy", "false").trim());
        for (String key : new String[] { "proxyHost", "proxyPort", "proxyUser", "proxyPassword" })
        {
            // A blank or whitespace-only value counts as unset and stays out of the map, so
            // callers can test presence with containsKey.
            String value = PipelineUtil.getProperty(key, "").trim();
            if (!value.isEmpty())
            {
                settings.put(key, key.equals("proxyPassword") ? decryptPass(value) : value);
            }
        }
        return settings;
    }

    public static String decryptPass(String storedPassword)
    {
        // The decoded bytes are read as UTF-8 text.
        return new String(Base64.decodeBase64(storedPassword), StandardCharsets.UTF_8);
    }
}
