package com.norteto.plates.ztl;

import com.norteto.acl.Acl;
import com.norteto.plates.ServletUtil;
import com.norteto.plates.ztl.common.ImageLocator;
import com.norteto.plates.ztl.database.DatabaseEngine;
import com.norteto.plates.ztl.database.ZTLPlatesDatabaseLayer;
import com.norteto.plates.ztl.licensefilter.LicenseManager;
import com.norteto.plates.ztl.objects.ZTLDeserializer;
import com.norteto.plates.ztl.objects.ZTLSerializer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Starts the web application: reads the server's settings (the file named by the system property
 * ztl.config, by default conf/ztl-manager.properties), opens the database, creating it on first
 * run, and puts in the servlet context the objects that the servlets read.
 */
public class ZTLContextListener implements ServletContextListener {

	private static final Log log = LogFactory.getLog(ZTLContextListener.class);

	@Override
	public void contextInitialized(ServletContextEvent event) {
		final ServletContext context = event.getServletContext();
		final String configFile = System.getProperty("ztl.config", "conf/ztl-manager.properties");
		try (InputStream in = new FileInputStream(configFile);
				InputStream options = context.getResourceAsStream("/xml/options.xml")) {
			final Properties conf = new Properties();
			conf.load(in);
			final DatabaseEngine dbe = DatabaseEngine.create(conf.getProperty("jdbc.driver"),
					conf.getProperty("db.base.url"), conf.getProperty("db.user"), conf.getProperty("db.password"));
			final DateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			context.setAttribute("dbLayer", ZTLPlatesDatabaseLayer.create(dbe));
			context.setAttribute("acl", new Acl(dbe.createDataSource("plates"),
					Integer.parseInt(conf.getProperty("pwd.expire.days", "0"))));
			context.setAttribute("serializer", new ZTLSerializer(dateTimeFormat, new SimpleDateFormat("dd/MM/yyyy")));
			context.setAttribute("license", new LicenseManager());
			context.setAttribute("dateTimeStringFormat", dateTimeFormat);
			context.setAttribute("exportDateFormat", new SimpleDateFormat("yyyy-MM-dd HH.mm"));
			context.setAttribute("options",
					ZTLDeserializer.deserializeZTLProperties(ServletUtil.parseXml(options).getDocumentElement()));
			context.setAttribute("eventCount", 0);
			context.setAttribute("downloadedCount", 0);
			ImageLocator.getInstance().setPhotoDir(conf.getProperty("photo.dir", "data/photos"));
			log.info("ztl-manager avviato con " + configFile);
		} catch (Exception e) {
			log.fatal(e, e);
			throw new IllegalStateException("Avvio di ztl-manager non riuscito: " + e.getMessage(), e);
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
	}
}
