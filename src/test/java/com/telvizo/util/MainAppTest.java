/*
 * Runs the whole desktop program against a Bench server on loopback that stores uploads in a
 * temporary folder. Each test gets a fresh server and main frame, and Dialogs closes and records
 * every option dialog. The tests press the first menu item and call the upload worker directly.
 * They then check the recorded texts, the status table rows and which zips the server stored.
 */
package com.telvizo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bench.BenchServer;

import com.telvizo.framework.main.MainApp;
import com.telvizo.framework.worker.CartageniaUploadWorker;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.utils.SureCallJobArguementUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.apache.commons.chain.Context;
import org.apache.commons.chain.impl.ContextBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainAppTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private BenchServer bench;
    private File stored;
    private Dialogs dialogs;

    @Before
    public void startProgram() throws Exception
    {
        stored = temp.newFolder("bench");
        bench = CartageniaUtilTest.startBench(0, stored);
        // Created before MainApp.main so a dialog shown at startup is closed too.
        dialogs = new Dialogs();
        MainApp.main(new String[0]);
        // Waits until the events queued by main have run.
        SwingUtilities.invokeAndWait(() -> {});
    }

    @After
    public void stopProgram() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> MainApp.mainFrame.dispose());
        bench.stop();
        dialogs.close();
    }

    private void clickTestConnection() throws Exception
    {
        // Clicks item 0 of menu 0 on the event thread; a modal dialog it opens keeps pumping
        // events, so the Dialogs timer still closes it.
        SwingUtilities.invokeAndWait(() -> MainApp.mainFrame.getJMenuBar().getMenu(0).getItem(0).doClick());
    }

    @Test
    public void testConnectionSucceedsAndReportsAWrongPasswordAfterAnExport() throws Exception
    {
        clickTestConnection();
        assertEquals(Arrays.asList(Messages.getMessage(150670)), dialogs.await(1));

        File job = JobFolders.make(temp.getRoot(), "jobM", "SINGLE_SAMPLE", "DP=40", "M9");
        Context context = new ContextBase();
        context.put("PARENT", MainApp.mainFrame);
        context.put("SURE_CALL_JOB_ARGUEMENTS", SureCallJobArguementUtil.generateSurecallJobArguments(job.getPath()));
        assertTrue(new CartageniaUploadWorker().execute(context));
        assertEquals(Arrays.asList("jobM: " + Messages.getMessage(152576)), dialogs.takeStatusRows(Messages.getMessage(152575)));
        // The upload is stored as the first sample's name plus .zip.
        assertEquals(Arrays.asList("M9.zip"), Arrays.asList(stored.list()));

        String password = CartageniaUtil.getProperties().getProperty("PASSWORD");
        // Any other PASSWORD makes the token request fail; the finally restores the shared
        // properties for later tests.
        CartageniaUtil.getProperties().setProperty("PASSWORD", "d3Jvbmc=");
        try
        {
            // Cleared so await counts only the dialog from the second click.
            dialogs.texts.clear();
            clickTestConnection();
            assertEquals(Arrays.asList(Messages.getMessage(152528)), dialogs.await(1));
        }
        finally
        {
            CartageniaUtil.getProperties().setProperty("PASSWORD", password);
        }
    }

    @Test
    public void uploadWorkerSkipsWhenUploadIsNotChosen() throws Exception
    {
        Context context = new ContextBase();
        context.put("IS_UPLOAD", "false");
        context.put("SELECTED_JOB_FOLDERS", new java.util.ArrayList<String>(Collections.singletonList(
                JobFolders.make(temp.getRoot(), "jobS", "SINGLE_SAMPLE", "DP=40", "S9").getPath())));

        assertTrue(new CartageniaUploadWorker().execute(context));

        // The stored folder stays empty and no dialog was recorded at this point.
        assertEquals(0, stored.list().length);
        assertEquals(Collections.emptyList(), dialogs.texts);
    }
}
