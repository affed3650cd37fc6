/*
 * Uploads zipped job folders to a remote server over HTTP and reports a status for each sample in
 * a Swing dialog. uploadFilesToCartagenia checks the network and credentials and builds one
 * HttpClient from the proxy settings. It then gets a password-grant token from getSSOTokenNew and,
 * for each folder, creates a zip, posts it with uploadZipFile and records the returned status text
 * before calling showInfoPanel. The caller's Properties carries the client and token between calls
 * under HTTP_CLIENT and SSO_TOKEN, and uploadZipFile replaces both when it logs in again after a
 * 401. A static flag set for the length of an upload keeps getSSOTokenNew from showing its 401
 * popup, and an optional warning dialog can be turned off per user in a file under config.
 */
package com.telvizo.util;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.bean.utils.MostUsedBeans;
import com.telvizo.genepanel.entities.dao.IGPREntityDao;
import com.telvizo.genepanel.proxy.ProxyUtil;
import com.telvizo.genepanel.utility.GenePanelUtility;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.genepanel.utility.PipelineUtil;
import com.telvizo.genepanel.utility.PropertyFileReaderWriter;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.utils.SureCallJobArguementUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * All members are static, so the configuration, the upload flag and the warning settings are
 * shared by every caller in the process.
 */
public class CartageniaUtil {

    /**
     * Configuration read from the file registered under CARTAGENIA_CONFIG_FILE; only
     * TOKEN_REST_END is taken from it, in getSSOTokenNew, while the other settings come from the
     * Properties the caller passes in.
     */
    private static Properties properties = new Properties();
    /**
     * A plain static field with no synchronization, so two uploads running at the same time share
     * and reset one value.
     */
    private static boolean uploadFilesToCartageniaFlag = false;
    
    static 
    {
        // Runs once when the class loads; getProperties reads the file again if this left the
        // field null.
        properties = PropertyFileReaderWriter.readFile("CARTAGENIA_CONFIG_FILE");
    }

    /**
     * Returns true when no proxy is configured; with useProxy set to true it returns false if
     * proxyHost is missing or its name cannot be resolved. The map must hold a useProxy entry.
     */
    static private boolean validateProxySettings() {

        HashMap<String, String> setProxySetting = ProxyUtil.getSetProxySetting();
        if (setProxySetting.get("useProxy").equalsIgnoreCase("true")) {

            String proxyHost = setProxySetting.get("proxyHost");
            if (proxyHost != null) {
                try {
                    // Only name resolution is tested; the proxy's port is not contacted here.
                    InetAddress.getByName(proxyHost);
                } catch (UnknownHostException e) {
                    return false;
                }
            } else
                return false;
        }

        return true;
    }

    /**
     * Builds login properties by hand, passes a null client so getSSOTokenNew creates its own, and
     * prints the result, which is null whenever the login fails.
     */
    public static void main(String[] args) throws IOException, URISyntaxException {

        Properties properties = new Properties();
        properties.setProperty("PASSWORD", "");
        properties.setProperty("USERNAME", "");
        properties.setProperty("BENCH_AUTH_URL", "https://bench.example");

        String token = CartageniaUtil.getSSOTokenNew(false, null, properties);
        System.out.println(token);

    }



    /**
     * Written out by showWarningDailog as one key=list line per entry; the only key ever put is
     * DO_NOT_SHOW_WARNING_USERS, and each put replaces the earlier list.
     */
    static HashMap<String, List<String>> warningSettings = new HashMap<String, List<String>>();

    /**
     * Returns false on an early stop: no network, a missing USERNAME, PASSWORD or BENCH_AUTH_URL,
     * a null file list, a failed login, or a folder without job arguments. Otherwise it returns
     * true after the loop, even when single uploads failed, because those failures appear only as
     * rows in the status dialog. Each list entry is a job folder path, and PASSWORD is held in
     * encrypted form.
     */
    public static boolean uploadFilesToCartagenia(Properties properties, ArrayList<String> alFiles, boolean failWithoutPopup, String windowTitle) {

        // The property defaults to "true", so the warning is shown unless it is set to false.
        boolean isShowWarningMsg = Boolean.parseBoolean(PipelineUtil.getProperty("SHOW_INTERPRET_WARNING_MESSAGE", "true"));
        if (isShowWarningMsg) {
            showWarningDailog();
        }

        // This test only checks for an active non-loopback network interface; it does not reach
        // the server.
        if (!isInternetConnectionAvailable()) {
            JOptionPane.showMessageDialog(GenePanelUtility.getDialogOwnerFrame(windowTitle), Messages.getMessage(152658), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        String userName = (String) properties.get("USERNAME");
        String password = (String) properties.get("PASSWORD");
        String url = (String) properties.get("BENCH_AUTH_URL");
        boolean userCheck = (userName == null || userName.isEmpty());
        boolean passCheck = (password == null || password.isEmpty());
        boolean urlCheck = (url == null || url.isEmpty());

        // An empty string counts as missing, the same as null.
        if (userCheck || passCheck || urlCheck || alFiles == null) {
            JOptionPane.showMessageDialog(GenePanelUtility.getDialogOwnerFrame(windowTitle), Messages.getMessage(152528), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Only the decrypted copy goes to the login; the caller's properties keep the encrypted
        // value, which uploadZipFile decrypts again for its retry.
        String decryptedPassword = ProxyUtil.decryptPass(password);

        CloseableHttpClient httpClient = null;
        try {
        	 // UPLOAD_TIME_OUT is in seconds with a default of 300, and initializeHttpClient turns
        	 // it into milliseconds. If building the client throws, httpClient stays null and the
        	 // check after the login stops the upload.
        	 httpClient = initializeHttpClient( Integer.parseInt(properties.getProperty("UPLOAD_TIME_OUT","300")));
		} catch (Exception e) {
         e.printStackTrace();
		}
        
        // The caller's properties become defaults of this new object, so every other key is still
        // found while PASSWORD is overridden without changing the caller's object.
        Properties loginProperties = new Properties(properties);
        loginProperties.setProperty("PASSWORD", decryptedPassword);
        // Set around the upload's logins, this one and the 401 retries below, so that
        // getSSOTokenNew shows no popup on a 401; every way out from here resets it.
        uploadFilesToCartageniaFlag = true;
        String ssoToken = getSSOTokenNew(failWithoutPopup, httpClient, loginProperties);
        HashMap<String, String> uploadFileStatusList = new HashMap<String, String>();
        // The token is only usable together with the client it was obtained on, so both must be
        // present before any file is sent.
        if (ssoToken == null || httpClient == null) {
            JOptionPane.showMessageDialog(GenePanelUtility.getDialogOwnerFrame(windowTitle), Messages.getMessage(152528), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
            uploadFilesToCartageniaFlag = false;
            return false;
        }

        // Stored in the caller's properties so that uploadZipFile can read them, and so that a
        // client and token replaced after a 401 carry on to the later files of the loop.
        properties.put("HTTP_CLIENT", httpClient);
        properties.put("SSO_TOKEN", ssoToken);

        System.out.println("GENERATED SSO TOKEN");

        File file;
        String jobId;
        for (String folderPath : alFiles) {
            File f = new File(folderPath);
            String fileName = f.getName();
            String zipName = null;

            try {
                // Returns the zip path, the text of message 152734 as a marker that the record is
                // not to be uploaded, or leaves zipName null when it throws.
                zipName = CartageniaZipCreator.createZipForJob(properties, folderPath);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            if (zipName!=null && !Messages.getMessage(152734).equals(zipName)) {
                file = new File(zipName);
                if (file.exists()) {
                    // A null result ends the whole batch with false and shows no summary dialog,
                    // even for folders that were already uploaded.
                    SureCallJobArguements sureCallJobArguements = SureCallJobArguementUtil.generateSurecallJobArguments(folderPath);
                    if (sureCallJobArguements == null) {
                        System.out.println("Job folder" + Messages.getMessage(151605));
                        uploadFilesToCartageniaFlag = false;
                        return false;
                    }
                    // The job ID goes to uploadZipFile only so that it can be written to the audit
                    // row after a successful upload.
                    jobId = sureCallJobArguements.getJobArguements().getJobID();
                    // Stays "Failed" only if uploadZipFile throws; otherwise its returned text
                    // replaces it.
                    String uploadStatus = "Failed";
                    try {
                        uploadStatus  = uploadZipFile(properties, zipName, false, fileName, jobId);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Rows are keyed by the folder's last name segment, so /a/S1 and /b/S1 leave a
                    // single row holding the later status.
                    uploadFileStatusList.put(fileName, uploadStatus);
                } else {
                    // A path was returned but no file exists there, so the path itself is shown as
                    // the status.
                    uploadFileStatusList.put(fileName, zipName);
                }
            } else {
            	// The marker case shows its own dialog and adds no row to the summary.
            	if(Messages.getMessage(152734).equals(zipName)) {
            		showRecordNotUploadDialog();
            	}else {
            		System.out.println("File not found " + zipName);
            		uploadFileStatusList.put(fileName, Messages.getMessage(152584));
            	}
            }
        }
        // Reset before the summary dialog so that logins started from elsewhere show the 401 popup
        // again.
        uploadFilesToCartageniaFlag = false;
        // The returned value is not used; the method's own true is returned instead.
        showInfoPanel(uploadFileStatusList, windowTitle);
        return true;

    }

    /**
     * Method to show JTable with uploaded files info.
     * 
     * @param uploadFileStatusList upload status per sample
     * @param windowTitle title used to find the owner frame
     * @return always false
     */
    private static boolean showInfoPanel(HashMap<String, String> uploadFileStatusList, String windowTitle) {
        // Rows follow the HashMap's iteration order, not the order of the folders given to the
        // upload.
        int size = uploadFileStatusList.size();
        String data[][] = new String[size][3];
        String columns[] = { " Sr.", " Sample", " Status" };

        Set<String> sampleNameSet = uploadFileStatusList.keySet();
        int index = 0;
        for (String sampleName : sampleNameSet) {
            data[index][0] = " " + (index + 1);
            data[index][1] = " " + sampleName;
            // The leading newline moves the status text to the second line of the wrapped text
            // area that draws column 2.
            data[index][2] = " \n" + uploadFileStatusList.get(sampleName);
            index++;
        }

        // Only the status column can be edited; its editor uses a read-only text area, so editing
        // lets the user scroll and select the text without changing it.
        JTable table = new JTable(data, columns) {
            @Override
            public boolean isCellEditable(int row, int column) {
                if (column == 2) {
                    return true;
                }
               
                else {
                    return false;
                }
            }
        };

        // Local class that draws column 2 as a word-wrapped text area inside a scroll pane and
        // other columns as plain labels.
        class LineWrapCellRenderer implements TableCellRenderer {
            JTextArea _text;
            JScrollPane _pane;

            public LineWrapCellRenderer() {
                _text = new JTextArea();
                _text.setEditable(false);
                _text.setColumns(30);
                _text.setWrapStyleWord(true);
                _text.setLineWrap(true);
                _text.setOpaque(true);
                _pane = new JScrollPane(_text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                _pane.setOpaque(true);
                _pane.setBackground(Color.white);
                _text.setBackground(Color.white);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // Called for every cell painted, so each paint sets all rows to 50 pixels, enough
                // for the two-line status text.
                table.setRowHeight(50);
                // Null cells return no component; every cell built by showInfoPanel holds a
                // string.
                if (value == null)
                    return null;
                _text.setText(value.toString());
                _text.setToolTipText(value.toString());
                _pane.setHorizontalScrollBar(_pane.createHorizontalScrollBar());
                _pane.setVerticalScrollBar(_pane.createVerticalScrollBar());
                _pane.setBorder(BorderFactory.createEmptyBorder());
                _pane.setToolTipText(value.toString());
                // Columns 0 and 1 get a new JLabel on every call; the one shared scroll pane set
                // up above is returned only for column 2.
                if (column != 2) {
                    return new JLabel(value.toString());
                }
                return _pane;
            }
        }

        // Editor counterpart of the renderer; editing starts only in column 2 because
        // isCellEditable allows no other column.
        class LineWrapCellEditor extends AbstractCellEditor implements TableCellEditor {
            JTextArea _text;
            JScrollPane _pane;

            public LineWrapCellEditor() {
                _text = new JTextArea();
                _text.setEditable(false);
                _text.setColumns(30);
                _text.setWrapStyleWord(true);
                _text.setLineWrap(true);
                _text.setBackground(Color.white);
                _pane = new JScrollPane(_text);
                _pane.setBackground(Color.white);
                _text.setOpaque(true);
                _pane.setOpaque(true);
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                if (value == null)
                    return null;
                _text.setText(value.toString());
                _text.setToolTipText(value.toString());
                _pane.setHorizontalScrollBar(_pane.createHorizontalScrollBar());
                _pane.setVerticalScrollBar(_pane.createVerticalScrollBar());
                _pane.setBorder(BorderFactory.createEmptyBorder());
                _pane.setToolTipText(value.toString());
                if (column != 2) {
                    return new JLabel(value.toString());
                }
                return _pane;
            }

            @Override
            public Object getCellEditorValue() {
                // The text area is read-only, so this hands back the same text the cell already
                // held.
                return _text.getText();
            }
        }

        table.setDefaultRenderer(Object.class, new LineWrapCellRenderer());
        table.setDefaultEditor(Object.class, new LineWrapCellEditor());
        // Caps on the number, sample and status columns in pixels; the 800-pixel dialog width
        // leaves the status column at most 430.
        table.getColumnModel().getColumn(0).setMaxWidth(30);
        table.getColumnModel().getColumn(1).setMaxWidth(340);
        table.getColumnModel().getColumn(2).setMaxWidth(430);
        JScrollPane scrollPane = new JScrollPane(table);
        final JDialog jDialog = new JDialog(GenePanelUtility.getDialogOwnerFrameUploadStatus(windowTitle));
        jDialog.setTitle(Messages.getMessage(152575));
        JPanel jPanel = new JPanel(new GridBagLayout());
        // The table spans a 3x3 grid area and takes all extra space, while the Close button sits
        // below it in the third column at its natural size.
        jPanel.add(scrollPane, new GridBagConstraints(0, 0, 3, 3, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

        JButton closeButton = new JButton(Messages.getMessage(150083));
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jDialog.dispose();
            }
        });
        jPanel.add(closeButton, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

        jDialog.getContentPane().add(jPanel);
        jDialog.setSize(800, 300);
        jDialog.setLocationRelativeTo(GenePanelUtility.getDialogOwnerFrameUploadStatus(windowTitle));
        // The dialog is created with no modality set, so this call returns at once and the method
        // ends while the dialog is still open.
        jDialog.setVisible(true);

        return false;
    }

    /**
     * Posts one zip file as multipart field "file" to BENCH_AUTH_URL plus UPLOAD_REST_END, using
     * the client and token stored in properties, and returns the text for the status column. A 201
     * writes an audit row and returns message 152576. The first 401 triggers one new login and a
     * recursive call with alreadyRetried set to true, and a second 401 returns message 152577. A
     * 409 or 400 returns text built from the JSON error body, a 500 returns message 152701, and
     * any other status or an IOException returns "Upload failed".
     */
    private static String uploadZipFile(Properties properties, String filePath, boolean alreadyRetried, String fileName, String jobId) {
        String userName = (String) properties.get("USERNAME");
        // properties holds the encrypted password; the decrypted form is used only for the login
        // after a 401.
        String password = ProxyUtil.decryptPass((String) properties.get("PASSWORD"));
        String url = (String) properties.get("BENCH_AUTH_URL");
        String urlEnd = (String) properties.get("UPLOAD_REST_END");
        CloseableHttpClient httpClient = (CloseableHttpClient) properties.get("HTTP_CLIENT");
        String sso_token = (String) properties.get("SSO_TOKEN");

        String result = "Upload failed";

        System.out.println("Uploading file " + filePath);
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        FileBody fileBody = new FileBody(new File(filePath));
        builder.addPart("file", fileBody);
        HttpEntity entity = builder.build();

        String uploadRequestString = url + urlEnd;	
        HttpPost httpPost = new HttpPost(uploadRequestString);
        System.out.println("uploadURL " + uploadRequestString);
        // The token is the full header value built by getSSOTokenNew, for example "Bearer xyz".
        httpPost.addHeader("Authorization", sso_token);
        httpPost.setEntity(entity);

        // try-with-resources closes only the response; the client stays open for later files and
        // retries.
        try (CloseableHttpResponse uploadResponse = httpClient.execute(httpPost)) {
            System.out.println("Upload response = " + uploadResponse.getStatusLine().getStatusCode());
            if (uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CREATED) {
                System.out.println("File uploaded successfully ");
                UserInfo userInfo = MostUsedBeans.getUserInfo();
                Date date = new Date();
                Timestamp timestamp = new Timestamp(date.getTime());
                getTriageDao().updateEntityData(null, "INSERT_INTO_TRIAGE_AUDIT",new Object[] { jobId, "Upload", userInfo.getId(),
                        userInfo.getDomain() + "\\" + userInfo.getUserName() + " " + Messages.getMessage(152651), timestamp, " ", fileName}, null);
                return Messages.getMessage(152576);
            } else if (!alreadyRetried && uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                // A new client is built for the retry; if the new login returns null, control
                // falls through to the status checks below, where a 401 matches none of them and
                // "Upload failed" is returned.
                CloseableHttpClient retryHttpClient = initializeHttpClient( Integer.parseInt(properties.getProperty("UPLOAD_TIME_OUT","300")));
                Properties loginProperties = new Properties(properties);
                loginProperties.setProperty("PASSWORD", password);

                // failWithoutPopup is false, and the caller still has uploadFilesToCartageniaFlag
                // set, so no popup appears during this login.
                String ssoToken = getSSOTokenNew(false, retryHttpClient, loginProperties);
                if (ssoToken != null && retryHttpClient != null) {
                    properties.put("HTTP_CLIENT", retryHttpClient);
                    properties.put("SSO_TOKEN", ssoToken);
                    System.out.println("Unauthorized access:Retry 1");
                    System.out.println("NEW TOKEN generated");
                    // Runs at most once per file, because the recursive call passes true and a
                    // second 401 then takes the branch below.
                    return uploadZipFile(properties, filePath, true, fileName, jobId);
                }
            } else {
                if (alreadyRetried && uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                    return Messages.getMessage(152577);
                }
            }
            if (uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CONFLICT || uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_BAD_REQUEST) {
                String responseString = EntityUtils.toString(uploadResponse.getEntity());
                // Drops the first character and anything after the last closing brace, so a body
                // of [{"errorCode":"E1","errorMessage":"m"}] becomes
                // {"errorCode":"E1","errorMessage":"m"} before it is parsed.
                responseString = responseString.substring(1, responseString.lastIndexOf("}") + 1);
                JSONObject jsonObject = JSONObject.fromObject(responseString);
                String uploadErrorMsg = null;
                // A 409 with both fields gives the fixed message 152681. A 400 gives multi-line
                // text, for example "Failed -\nStatus Code - 400\nError Code - E1\nError Message -
                // m".
                if (jsonObject.getString("errorCode") != null && jsonObject.getString("errorMessage") != null && uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_CONFLICT) {
                    uploadErrorMsg = Messages.getMessage(152681);
                    result = "Failed -" + uploadErrorMsg;
                } else {
                    uploadErrorMsg = "Status Code - " + uploadResponse.getStatusLine().getStatusCode() + "\nError Code - " + jsonObject.getString("errorCode") + "\nError Message - "
                            + jsonObject.getString("errorMessage");
                    result = "Failed -\n" + uploadErrorMsg;
                }
                return result;
            }
            else if(uploadResponse.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR){
            	String uploadErrorMsg = Messages.getMessage(152701);
            	result = "Upload Failed"+" : "+uploadErrorMsg;
            	return result;
            }
            else {
                return result;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Keeps the old signature but does no work and returns null for every input; getSSOTokenNew
     * carries the login.
     */
    @Deprecated
    public static String getSSOToken(boolean failWithoutPopup, CloseableHttpClient httpClient, String userName, String password, String url) {
        return null;
    }

    /**
     * Sends a password-grant form with USERNAME and PASSWORD, authenticates the client with a
     * Basic header made from CLIENT_KEY and CLIENT_SECRET, and on a 200 returns "token_type
     * access_token". It returns null on every failure. Popups for no network, bad proxy settings,
     * other status codes and I/O errors appear only when failWithoutPopup is true, while the 401
     * popup depends on uploadFilesToCartageniaFlag. With no network and failWithoutPopup false,
     * the login is still attempted.
     */
    public static String getSSOTokenNew(boolean failWithoutPopup, CloseableHttpClient httpClient, Properties loginProperties) {
        if (!isInternetConnectionAvailable()) {
            if (failWithoutPopup) {
                JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(152658), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }
        if (httpClient == null) {
        	try {
        		// A client built here is local to this call and is not handed back, so a caller
        		// that passed null cannot reuse it for an upload.
        		httpClient = initializeHttpClient( Integer.parseInt(loginProperties.getProperty("UPLOAD_TIME_OUT","300")));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

        if (!validateProxySettings()) {
            if (failWithoutPopup) {
                JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(152527), Messages.getMessage(150682), JOptionPane.INFORMATION_MESSAGE);
            }
            return null;
        }

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        String clientKey, clientSecret, secretKey = null;
        nvps.add(new BasicNameValuePair("grant_type", "password"));
        nvps.add(new BasicNameValuePair("username", loginProperties.getProperty("USERNAME")));
        nvps.add(new BasicNameValuePair("password", loginProperties.getProperty("PASSWORD")));
        // The base URL comes from the caller's properties and the token path from this class's own
        // config file.
        String loginUrl = loginProperties.getProperty("BENCH_AUTH_URL") + getProperties().getProperty("TOKEN_REST_END");
        System.out.println(loginUrl);
        HttpPost loginRequest = new HttpPost(loginUrl);
        try {
            loginRequest.setEntity(new UrlEncodedFormEntity(nvps));

            clientKey = loginProperties.getProperty("CLIENT_KEY");
            clientSecret = loginProperties.getProperty("CLIENT_SECRET");

            secretKey = clientKey + ":" + clientSecret;
            // Returns null when CLIENT_KEY is absent.
            if (clientKey == null || secretKey == null) {
                return null;
            }
            // "key:secret" is Base64-encoded using the platform default charset, as HTTP Basic
            // authentication expects.
            String auth = "Basic " + new String(org.apache.commons.codec.binary.Base64.encodeBase64(secretKey.getBytes()));
            loginRequest.addHeader("Authorization", auth);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpEntity entity = null;
        try (CloseableHttpResponse loginResponse = httpClient.execute(loginRequest)) {
            System.out.println("loginResponse: " + loginResponse.getStatusLine());
            entity = loginResponse.getEntity();
            // The body is read before the status is checked, so it is consumed while the response
            // is still open.
            String responseString = EntityUtils.toString(entity);

            if (loginResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject jsObject = JSONObject.fromObject(responseString);
                // For example, a token_type of "Bearer" and an access_token of "xyz" give "Bearer
                // xyz", which uploadZipFile sends unchanged as its Authorization header.
                return jsObject.get("token_type") + " " + jsObject.get("access_token");
            } else if (loginResponse.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                // A 401 shows a dialog except during the logins of an upload, which report it
                // themselves.
                if (!uploadFilesToCartageniaFlag) {
                    JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(152528), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
                }
                return null;
            } else {
                if (failWithoutPopup) {
                    JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(152528), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
                }
                return null;
            }
        } catch (IOException e) {
            if (failWithoutPopup) {
                JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(152528), Messages.getMessage(150682), JOptionPane.ERROR_MESSAGE);
            }
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Every timeout is timeOut seconds times 1000, so 300 gives 300000 ms for connecting, for
     * waiting on a pooled connection and for socket reads. With a proxy enabled, proxyPort must
     * parse as an integer, and the proxy credentials apply only to that host and port. Redirect
     * handling is turned off, so a 3xx response reaches the caller as is, and uploadZipFile
     * returns "Upload failed" for it.
     */
    public static CloseableHttpClient initializeHttpClient(int timeOut) {
        CloseableHttpClient httpClient = null;
        HashMap<String, String> proxyDetails = ProxyUtil.getSetProxySetting();
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(timeOut * 1000).setConnectionRequestTimeout(timeOut * 1000).setSocketTimeout(timeOut * 1000).build();

        if (proxyDetails.get("useProxy").equalsIgnoreCase("true")) {
            String proxyHostName = proxyDetails.get("proxyHost");
            Integer proxyPort = Integer.valueOf(proxyDetails.get("proxyPort"));
            HttpHost proxy = new HttpHost(proxyHostName, proxyPort);
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(proxyDetails.get("proxyUser"), proxyDetails.get("proxyPassword"));
            AuthScope auth = new AuthScope(proxyHostName, proxyPort);
            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            credentialsProvider.setCredentials(auth, credentials);

            httpClient = HttpClientBuilder.create().setProxy(proxy).setDefaultRequestConfig(requestConfig).setDefaultCredentialsProvider(credentialsProvider).disableRedirectHandling().build();
        } else {
            httpClient = HttpClientBuilder.create().setDefaultRequestConfig(requestConfig).disableRedirectHandling().build();
        }
        return httpClient;
    }

    /**
     * Reads the config file again only when the static field is null; otherwise the copy loaded at
     * class initialization is reused.
     */
    public static Properties getProperties() {
        if (properties == null) {
            properties = PropertyFileReaderWriter.readFile("CARTAGENIA_CONFIG_FILE");
        }
        return properties;
    }

    /**
     * Looks up the DAO by name on every call; uploadZipFile uses it only to insert the audit row
     * after a 201.
     */
    public static IGPREntityDao getTriageDao() {
        return MostUsedBeans.getIgprFactoryInstance().getGPREntityDao("TriageDao");
    }

    /**
     * Returns true at the first interface that is up and not loopback, and false when there is
     * none or when listing them throws SocketException. The result of ProxyUtil.getSetProxySetting
     * is discarded.
     */
    private static boolean isInternetConnectionAvailable() {
        try {
            ProxyUtil.getSetProxySetting();
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netint : Collections.list(nets)) {
                if (netint.isUp() && !netint.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }
 
    
    public static void  showWarningDailog() {
        try {
            UserInfo userInfo = MostUsedBeans.getUserInfo();
		    String userId = userInfo.getDomain() +"\\" + userInfo.getUserName();
		    String msg = Messages.getMessage(152730);
		    JCheckBox checkbox = new JCheckBox(Messages.getMessage(152731));
		    Object[] params = {msg, checkbox}; 
		    List<String> idsToBeCheckedForWarnings = new ArrayList<String>(); 
		    List<String> idsToBeNotCheckedForWarnings = new ArrayList<String>(); 
		    File file = new File(".");
            BufferedReader br = null;
                {
                    String path = file.getCanonicalPath() + File.separator + "config" + File.separator + "InterpretUploadWarningSettings.properties";
                    file = new File(path);

                    // An empty file is deleted so that it is handled the same as a missing file
                    // below.
                    if(file.length() ==0) 
            			file.delete();
                    if(file.exists() && file.length() > 0) 
            		{
            			br = new BufferedReader(new FileReader(file));
            			String text = null;
            			while((text =br.readLine()) != null) {
            				String idsForNotCheckingWarnings =text.substring(text.indexOf("[") + 1, text.indexOf("]"));
            				// Each line replaces the list, so only the last line's users count.
            				// Arrays.asList gives a fixed-size list, which is why it is copied
            				// into a separate list before the user is added.
            				idsToBeCheckedForWarnings = Arrays.asList(StringUtils.stripAll(idsForNotCheckingWarnings.split(",")));
            				System.out.println(text);
            			}
            			br.close();
            		}
            		
            		// The outer test skips the dialog only when the file exists and already lists
            		// the user. The inner test then separates an existing file, whose users are
            		// kept, from a missing file, which starts a new list.
            		if(!file.exists() || !idsToBeCheckedForWarnings.contains(userId)) {
                			if(file.exists()&& !idsToBeCheckedForWarnings.contains(userId)) {
                				JOptionPane.showMessageDialog(null, params, Messages.getMessage(150594), JOptionPane.WARNING_MESSAGE);
                    		    if(checkbox.isSelected()) {
                    		    	idsToBeNotCheckedForWarnings.addAll(idsToBeCheckedForWarnings);
                    		        idsToBeNotCheckedForWarnings.add(userId);
                    		        warningSettings.put("DO_NOT_SHOW_WARNING_USERS", idsToBeNotCheckedForWarnings);
                    		        // FileOutputStream truncates the file, so the whole user list
                    		        // is written again as one line through warningSettings.
                    		        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    		        warningSettings.forEach((key,value) -> {
                    		    	   try {
                    						writer.write(key+"="+value+System.lineSeparator());
                    					} catch (IOException e) {
                    						e.printStackTrace();
                    					}
                    		        });
                 			        writer.flush();
                 				    writer.close();
                    		        }
                			}else {
                				JOptionPane.showMessageDialog(null, params, Messages.getMessage(150594), JOptionPane.WARNING_MESSAGE);
                    		    if(checkbox.isSelected()) {
                    		        // The file may not exist yet on this branch, and its parent
                    		        // config folder must already exist.
                    		        file.createNewFile();
                    		    	idsToBeNotCheckedForWarnings.add(userId);
                    		    	warningSettings.put("DO_NOT_SHOW_WARNING_USERS", idsToBeNotCheckedForWarnings);
                    		        Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    		        warningSettings.forEach((key,value) -> {
                    		        	try {
                    		        		writer.write(key+"="+value+System.lineSeparator());
                    		        	} catch (IOException e) {
                    		        		e.printStackTrace();
                    		        	}
                    		        });
                 			        writer.flush();
                 				    writer.close();
                 			     }
                			}
            		}
            	
                }
        }catch(Exception e) {
        	e.printStackTrace();
        }
        }

    /**
     * Shows the same message text that createZipForJob returns as its do-not-upload marker.
     */
    public static void showRecordNotUploadDialog() {
    	String msg = Messages.getMessage(152734);
	    Object[] params = {msg};
		JOptionPane.showMessageDialog(null, params, Messages.getMessage(150594), JOptionPane.WARNING_MESSAGE);
    }
}
