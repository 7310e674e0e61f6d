package com.ibm.wsam.update.controller.dc.reconfig;

import com.ibm.wsam.update.controller.dc.DataCollector;
import com.ibm.wsam.update.controller.dc.Server;
import com.ibm.wsam.update.exception.UpdateException;
import com.ibm.wsam.update.logging.Logger;
import com.ibm.wsam.update.service.UpdateContext;
import com.ibm.wsam.update.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Points the WebSphere configuration of a server at another data collector home: the server's
 * server.xml (<WAS_BASEDIR>/config/<WS_SERVER_KEY>/server.xml, which holds the JVM arguments
 * loading the data collector) has every path of the previous home replaced by the new home.
 */
public class WASDCPathUpdater {

    private static final Logger logger = Logger.get(WASDCPathUpdater.class);

    public static void update(UpdateContext updateContext, Server server, DataCollector collector) throws UpdateException {
        File serverXml = new File(server.getProperty("WAS_BASEDIR"), "config" + File.separator
                + server.getProperty("WS_SERVER_KEY") + File.separator + "server.xml");
        if (!serverXml.isFile()) {
            throw new UpdateException("The WebSphere server configuration {0} does not exist", serverXml.getPath());
        }
        String oldHome = server.getPreviousProperty("DC_HOME");
        String content;
        try {
            // server.xml is UTF-8, as its header declares, whatever the platform charset.
            content = new String(Files.readAllBytes(serverXml.toPath()), "UTF-8");
        } catch (IOException e) {
            throw new UpdateException("Cannot read the file {0}", serverXml, e);
        }
        String newContent = StringUtil.replacePath(content, oldHome, collector.getHomeDir());
        if (!newContent.equals(content)) {
            logger.info("Replacing {0} by {1} in {2}", new Object[] { oldHome, collector.getHomeDir(), serverXml.getPath() });
            try {
                Files.write(serverXml.toPath(), newContent.getBytes("UTF-8"));
            } catch (IOException e) {
                throw new UpdateException("Cannot write the file {0}", serverXml, e);
            }
        }
    }
}
