/*
 * Handles license activation. GET normalizes the "serial" parameter and asks the license manager
 * for the machine id tied to it. Then, by "action", it either downloads a signature from the
 * activation server and installs it, offers the machine id as a request file, or reports the
 * license status. POST with "loadLicense" takes the serial and signature from a multipart upload
 * instead. Both install paths go through setLicense, which stores a valid serial and signature in
 * the license manager and in the database before answering through
 * LicenseUtils.sendLicenseResponse.
 */
package com.norteto.plates.ztl;

import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.licensefilter.LicenseManager;
import com.norteto.plates.ztl.licensefilter.LicenseUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class LicenseServlet extends HttpServlet {

	private static final String SERVER_URL = "http://activation.example/reg.php?code=";
	private final Log log = LogFactory.getLog(getClass());
	private LicenseManager licenseManager;
	private ZTLPlatesDatabaseLayer dbLayer;

	@Override
	public void init() throws ServletException {
		final ServletContext context = getServletContext();
		dbLayer = (ZTLPlatesDatabaseLayer) context.getAttribute("dbLayer");
		licenseManager = (LicenseManager) context.getAttribute("license");
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String serial = LicenseManager.normalizeSerial(request.getParameter("serial"));
		final String machineId;
		try {
			// If the machine id cannot be obtained, the plain status response is sent and no
			// action runs.
			machineId = licenseManager.getMachineId(serial);
		} catch (IOException ex) {
			LicenseUtils.sendLicenseResponse(request, response, licenseManager);
			return;
		}
		final String action = request.getParameter("action");
		if (action.equals("activeSerial")) {
			try {
				final String signature = downloadSignature(machineId);
				final LicenseData lic = new LicenseData(serial, signature);
				setLicense(lic, request, response);
			} catch (IOException ex) {
				// The two flags vary by outcome: (false, true) after a failed download here, and
				// (true, false) after an invalid serial below and in setLicense.
				LicenseUtils.sendLicenseResponse(request, response, licenseManager, false, true);
			}
		} else if (action.equals("getActivationRequestFile")) {
			// The request file is offered only for a serial the license manager accepts. Its
			// content is the machine id; serial S gives the name "ztl-S.lic".
			if (licenseManager.isSerialValid(serial)) {
				response.setHeader("Content-Disposition", "attachment; filename=ztl-" + serial + ".lic");
				ServletUtil.writeResponse("application/x-download", machineId, response);
			} else {
				LicenseUtils.sendLicenseResponse(request, response, licenseManager, true, false);
			}
		} else if (action.equals("licenseStatus")) {
			LicenseUtils.sendLicenseResponse(request, response, licenseManager);
		} else {
			LicenseUtils.sendLicenseResponse(request, response, licenseManager);
		}
	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		final String action = request.getParameter("action");
		if (action.equals("loadLicense")) {
			final LicenseData lic = loadLicense(request);
			setLicense(lic, request, response);
		} else {
			LicenseUtils.sendLicenseResponse(request, response, licenseManager);
		}
	}

	/**
	 * The manager is updated before the database. A SQLException is only logged, so the license
	 * stays active in memory though unsaved, and the response matches a success.
	 */
	private void setLicense(LicenseData lic, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final boolean serialIsValid = licenseManager.isSerialValid(lic.getSerial());
		if (serialIsValid) {
			licenseManager.setLicense(lic.getSerial(), lic.getSignature());
			try {
				dbLayer.updateLicense(lic.getSerial(), lic.getSignature());
			} catch (SQLException ex) {
				log.error(ex, ex);
			}
		}
		LicenseUtils.sendLicenseResponse(request, response, licenseManager, !serialIsValid, false);
	}

	/**
	 * Fields missing from the upload stay null: serial without a "serial" form field, signature
	 * without a file part. With several file parts, the last one wins.
	 */
	private LicenseData loadLicense(HttpServletRequest request) throws IOException {
		if (!"POST".equals(request.getMethod())) {
			throw new RuntimeException("Sono ammesse richieste di tipo POST.");
		}
		if (!ServletFileUpload.isMultipartContent(request)) {
			throw new RuntimeException("La richiesta ricevuta non e' di tipo 'file upload'.");
		}

		final List<FileItem> requestItems = getRequestItems(request);

		// process upload
		String signature = null;
		String serial = null;
		for (FileItem item : requestItems) {
			if (item.isFormField()) {
				if (item.getFieldName().equals("serial")) {
					serial = item.getString();
				}
			} else {
				// IOUtils.toString without a charset decodes with the platform default.
				signature = IOUtils.toString(item.getInputStream());
			}
		}

		return new LicenseData(serial, signature);
	}

	/**
	 * Upload parse errors are logged and replaced by a RuntimeException with a fixed message.
	 */
	private List<FileItem> getRequestItems(HttpServletRequest request) throws RuntimeException {
		final DiskFileItemFactory factory = new DiskFileItemFactory();
		final ServletFileUpload upload = new ServletFileUpload(factory);

		try {
			List<FileItem> ret = upload.parseRequest(request);
			return ret;
		} catch (FileUploadException e) {
			log.error(e, e);
			throw new RuntimeException("Errore nella ricezione del file.");
		}
	}

	/**
	 * The machine id becomes the code query value, and the whole response body is taken as the
	 * signature. The stream is closed in finally even when reading fails.
	 */
	private String downloadSignature(String machineId) throws IOException {
		final URL url = new URL(SERVER_URL + machineId);
		InputStream is = null;
		try {
			is = url.openStream();
			return IOUtils.toString(is);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}


	/**
	 * Immutable serial/signature pair carried from either source to setLicense.
	 */
	private class LicenseData {

		private final String serial;
		private final String signature;

		LicenseData(String serial, String signature) {
			this.serial = serial;
			this.signature = signature;
		}

		public String getSignature() {
			return signature;
		}

		public String getSerial() {
			return serial;
		}

		@Override
		public String toString() {
			return String.format("%s %s", serial, signature);
		}
	}
}
