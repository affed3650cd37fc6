package com.telvizo.framework.worker;

import com.telvizo.framework.command.Work;
import com.telvizo.mutation.application.SureCallJobArguements;
import com.telvizo.util.CartageniaUtil;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.commons.chain.Context;

/**
 * This worker is used for the Export to cartagenia option for multiple Job
 * folders. This worker achieves this by using the CartageniaUtil for upload of
 * files. This takes in data, parent frame name as name. And is used to upload
 * the files to cartagenia.
 */

public class CartageniaUploadWorker extends Work {

	@Override
	public boolean doJob(Context context) {

		// Only an IS_UPLOAD other than "true" (any case) skips the upload; a missing key proceeds.
		if (context.get("IS_UPLOAD") != null && !Boolean.parseBoolean(context.get("IS_UPLOAD").toString())) {
			System.out.println("Upload check is not selected- not uploading file to Cartagenia");
			return true;
		}

		String parentFrameName = ((Frame) context.get("PARENT")).getName();
		if (parentFrameName == null || parentFrameName.equals("null"))
			parentFrameName = "mainFrame";
		ArrayList<String> jobFolders = (ArrayList<String>) context.get("SELECTED_JOB_FOLDERS");
		// An explicit folder list wins; otherwise the single folder from the job arguments is
		// used; with neither, null is passed on.
		if (jobFolders == null) {
			SureCallJobArguements sureCallJobArguments = (SureCallJobArguements) context.get("SURE_CALL_JOB_ARGUEMENTS");
			if (sureCallJobArguments != null) {
				jobFolders = new ArrayList<String>();
				jobFolders.add(sureCallJobArguments.getJobArguements().getJobFolder());
			}
		}
		Properties p = new Properties();
		// A PROPERTIES object replaces the defaults wholesale; entries are never merged per key.
		if (context.get("PROPERTIES") != null)
			p.putAll((Properties) context.get("PROPERTIES"));
		else
			p.putAll(CartageniaUtil.getProperties());
		boolean status = CartageniaUtil.uploadFilesToCartagenia(p, jobFolders, false, parentFrameName);
		if (!status)
			hideProgressDialog();
		System.out.println("Upload status " + status);
		// True is returned whatever the upload status.
		return true;
	}

}
