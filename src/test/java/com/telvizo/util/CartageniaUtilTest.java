/*
 * Exercises CartageniaUtil's login and export against a local BenchServer that stores uploaded
 * zips in a temporary folder, using job folders made by JobFolders. Each test starts a fresh
 * server and points BENCH_AUTH_URL of the shared CartageniaUtil properties at it. Afterwards the
 * test stops the server and closes the Dialogs helper, whose texts the tests compare with
 * catalogue messages. export returns the status rows shown after an upload, and auditRows reads
 * TRIAGE_AUDIT from the database named in the pipeline settings. Together they let the tests check
 * both what reached the server and what was audited.
 */
package com.telvizo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bench.BenchServer;

import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CartageniaUtilTest
{
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private BenchServer bench;
    private File stored;
    private Dialogs dialogs;

    @Before
    public void startBench() throws IOException
    {
        // The server's storage folder, which the tests list to see which zips arrived.
        stored = temp.newFolder("bench");
        // Port 0 asks for any free port, and the actual port comes back through getPort.
        bench = startBench(0, stored);
        dialogs = new Dialogs();
    }

    /** The stand-in with the account of config/cartagenia.properties, which then points at it. */
    public static BenchServer startBench(int port, File folder) throws IOException
    {
        // tokenIsIssuedForTheAccountOnly relies on benchpass being the password this server
        // accepts.
        BenchServer server = new BenchServer(port, folder, "benchuser", "benchpass", "telvizo-client", "client-secret");
        server.start();
        // Sets the URL on the object getProperties returns, so copies made by settings afterwards
        // carry the current port, including after a restart.
        CartageniaUtil.getProperties().setProperty("BENCH_AUTH_URL", "http://localhost:" + server.getPort());
        return server;
    }

    @After
    public void stopBench()
    {
        bench.stop();
        dialogs.close();
    }

    private static Properties settings(String password)
    {
        Properties properties = new Properties();
        // Works on a copy, so changing PASSWORD here leaves the shared settings untouched.
        properties.putAll(CartageniaUtil.getProperties());
        properties.setProperty("PASSWORD", password);
        return properties;
    }

    private String export(String password, File... folders)
    {
        ArrayList<String> paths = new ArrayList<String>();
        for (File folder : folders)
            paths.add(folder.getPath());
        // Passes "mainFrame" as the owner name, matching the name MainApp gives its frame. The
        // status rows shown under message 152575 come back joined by |, and the result is an empty
        // string when there are none.
        CartageniaUtil.uploadFilesToCartagenia(settings(password), paths, false, "mainFrame");
        return String.join("|", dialogs.takeStatusRows(Messages.getMessage(152575)));
    }

    /** The audit rows of a job: action, user, description, file name. */
    private static List<String> auditRows(String jobId) throws Exception
    {
        List<String> rows = new ArrayList<String>();
        try (Connection db = DriverManager.getConnection(PipelineUtil.getProperty("TRIAGE_DB_URL"));
                PreparedStatement query = db.prepareStatement(
                        "SELECT ACTION, USER_ID, DESCRIPTION, ACTION_TIME, COMMENTS, FILE_NAME FROM TRIAGE_AUDIT WHERE JOB_ID = ?"))
        {
            query.setString(1, jobId);
            ResultSet result = query.executeQuery();
            while (result.next())
                rows.add(result.getString(1) + "," + result.getString(2) + "," + result.getString(3) + ","
                        + (result.getTimestamp(4) != null) + "," + result.getString(5) + "," + result.getString(6));
        }
        return rows;
    }

    private static String auditRow(String folderName)
    {
        String user = MostUsedBeans.getUserInfo().getUserName();
        return "Upload," + user + "," + MostUsedBeans.getUserInfo().getDomain() + "\\" + user + " "
                + Messages.getMessage(152651) + ",true, ," + folderName;
    }

    @Test
    public void tokenIsIssuedForTheAccountOnly()
    {
        Properties login = settings("benchpass");
        // A valid login returns Bearer followed by a 36-character token of hex digits and dashes;
        // a wrong password gives null rather than an exception.
        assertTrue(CartageniaUtil.getSSOTokenNew(false, null, login).matches("Bearer [0-9a-f-]{36}"));

        login.setProperty("PASSWORD", "wrong");
        assertNull(CartageniaUtil.getSSOTokenNew(false, null, login));
    }

    @Test
    public void exportUploadsEachJobAndAuditsIt() throws Exception
    {
        File first = JobFolders.make(temp.getRoot(), "jobA", "SINGLE_SAMPLE", "DP=40", "A1");
        File second = JobFolders.make(temp.getRoot(), "jobB", "TRIO", "DP=40", "B1", "B2", "B3");
        File incomplete = JobFolders.make(temp.getRoot(), "jobC", "SINGLE_SAMPLE", "DP=40", "C1");
        // Removing the QC report makes jobC incomplete, so it must be refused with the missing
        // file named.
        new File(incomplete, "C1_QCreport.pdf").delete();

        // The password is passed in its stored, encoded form, as the settings file holds it.
        String rows = export("YmVuY2hwYXNz", first, second, incomplete);

        // Status rows follow folder order; jobC's row is message 152585 with the missing file,
        // trimmed.
        assertEquals("jobA: " + Messages.getMessage(152576) + "|jobB: " + Messages.getMessage(152576) + "|jobC: "
                + Messages.applyPattern(152585, new String[] { "\n       -C1_QCreport.pdf" }).trim(), rows);
        // Each job yields one zip named after its first sample, so the trio jobB is stored as
        // B1.zip and the refused jobC stores nothing.
        assertEquals(Arrays.asList("A1.zip", "B1.zip"), sorted(stored.list()));
        // The tests expect the audit job id to be the temporary folder's name, a dash, and the job
        // name.
        assertEquals(Arrays.asList(auditRow("jobA")), auditRows(temp.getRoot().getName() + "-jobA"));
        assertEquals(Arrays.asList(auditRow("jobB")), auditRows(temp.getRoot().getName() + "-jobB"));
        // After the run, exactly one dialog text appears: two catalogue messages on separate
        // lines.
        assertEquals(Arrays.asList(Messages.getMessage(152730) + "\n" + Messages.getMessage(152731)), dialogs.texts);
    }

    private static List<String> sorted(String[] names)
    {
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    @Test
    public void wrongPasswordUploadsNothing() throws Exception
    {
        File job = JobFolders.make(temp.getRoot(), "jobW", "SINGLE_SAMPLE", "DP=40", "W1");

        // A wrong password gives no status rows and stores nothing, and message 152528 appears
        // exactly once, as the last dialog text.
        assertEquals("", export("d3Jvbmc=", job));

        assertEquals(0, stored.list().length);
        assertEquals(Messages.getMessage(152528), dialogs.texts.get(dialogs.texts.size() - 1));
        assertEquals(1, Collections.frequency(dialogs.texts, Messages.getMessage(152528)));
    }

    @Test
    public void zipNameAlreadyStoredIsRefused() throws Exception
    {
        File first = JobFolders.make(temp.getRoot(), "jobD", "SINGLE_SAMPLE", "DP=40", "D1");
        // Both jobs have sample D1, so both zips are named D1.zip; the second is refused and jobE
        // gets no audit row.
        File again = JobFolders.make(temp.getRoot(), "jobE", "SINGLE_SAMPLE", "DP=40", "D1");

        assertEquals("jobD: " + Messages.getMessage(152576) + "|jobE: Failed -" + Messages.getMessage(152681),
                export("YmVuY2hwYXNz", first, again));
        assertEquals(Arrays.asList(), auditRows(temp.getRoot().getName() + "-jobE"));
    }

    @Test
    public void staleTokenIsRenewedAfterBenchRestarts() throws Exception
    {
        File job = JobFolders.make(temp.getRoot(), "jobR", "SINGLE_SAMPLE", "DP=40", "R1");
        File vcf = new File(job, "R1.vcf");
        byte[] content = Files.readAllBytes(vcf.toPath());
        vcf.delete();
        // Replaces the VCF with a named pipe, which mkfifo makes on Unix-like systems. Opening a
        // pipe for reading blocks until a writer opens it, so the export waits at the VCF.
        assertEquals(0, new ProcessBuilder("mkfifo", vcf.getPath()).start().waitFor());
        String[] rows = new String[1];
        // The export runs on its own thread because it will block on the pipe; rows[0] carries its
        // result out of the lambda.
        Thread export = new Thread(() -> rows[0] = export("YmVuY2hwYXNz", job));
        export.start();

        // The export reads the VCF after its login, so the stand-in restarts between login and upload.
        try (OutputStream out = new FileOutputStream(vcf))
        {
            // Restarts the server on the same port and storage folder while the export is blocked,
            // so the token the export already holds is stale.
            bench.stop();
            bench = startBench(bench.getPort(), stored);
            // Writing the content and closing the pipe lets the export read the VCF and go on to
            // upload.
            out.write(content);
        }
        // Waits at most 60 seconds; if the export is still blocked, rows[0] stays null and the
        // assertion below fails.
        export.join(60000);

        assertEquals("jobR: " + Messages.getMessage(152576), rows[0]);
        assertEquals(Arrays.asList("R1.zip"), Arrays.asList(stored.list()));
    }
}
