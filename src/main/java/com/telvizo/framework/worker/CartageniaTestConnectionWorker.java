/*
 * Tests a Cartagenia connection by requesting an SSO token with credentials taken from the chain
 * context. Five context values are copied into a Properties object and passed to CartageniaUtil.
 * The progress dialog is then hidden, and an information dialog on the main frame reports success.
 */
package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.utility.Messages;
import com.telvizo.util.CartageniaUtil;

import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.commons.chain.Context;
import org.apache.log4j.Logger;

/**
 * This Worker is to test the connection to cartagenia. This calls the
 * CartageniaUtil for the connection. If the authentication is successful, this
 * shows an information dialog.
 */

public class CartageniaTestConnectionWorker extends Work {

	static Logger objLogger = Logger.getLogger(CartageniaTestConnectionWorker.class.getName());

	@Override
	public boolean doJob(Context context) {
		Properties properties = new Properties();
		boolean status = false;
		// All five context values must be present, since Properties, being a Hashtable, throws on
		// a null value.
		properties.setProperty("PASSWORD", (String) context.get("PASSWORD"));
		properties.setProperty("USERNAME", (String) context.get("USERNAME"));
		properties.setProperty("CLIENT_SECRET", (String) context.get("CLIENT_SECRET"));
		properties.setProperty("CLIENT_KEY", (String) context.get("CLIENT_KEY"));
		properties.setProperty("BENCH_AUTH_URL", (String) context.get("BENCH_AUTH_URL"));
		String token = CartageniaUtil.getSSOTokenNew(true, null, properties);
		hideProgressDialog();
		System.out.println("SSO Token " + (token != null ? "received" : "null"));
		if (token != null) {
			JOptionPane.showMessageDialog(MainApp.mainFrame, Messages.getMessage(150670),
					Messages.getMessage(150682), JOptionPane.INFORMATION_MESSAGE);
			status = true;
		}

		// False means no token came back; this method shows no dialog in that case.
		return status;
	}

}
