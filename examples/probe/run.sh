#!/bin/sh
# Runs the WebSphere probe under the data collector, as examples/dc/run.sh does for the example
# application: builds target/probe with examples/dc/build.sh, whose home gets the project's
# secondary configuration toolkit_bcie_config_probe.xml (052_ws6 resources: the probe controller
# com.welnomex.probe.ProbeController as a startup component, the hooks of
# com.welnomex.ws6.WSRequestProcessor woven into the WebSphere host classes), and starts the
# application examples/probe/app (Jetty hands order requests to the web container's servlet
# wrapper; an order runs JNDI lookups, a query on PostgreSQL through the relational resource
# adapter, an EJB call, a CCI interaction and JMS on an in-JVM ActiveMQ broker). The application is
# compiled with the WebSphere host stand-ins it runs on (stubs/: servlet wrapper, EJB container,
# relational resource adapter, JMS handles, J2C interaction wrapper, naming context), which its class loader loads and the engine weaves;
# the request-capture callbacks that the base configuration weaves into its data source, JMS and
# servlet classes go on its class path too, as in examples/requests/run.sh.
# The probe packages and what they use at run time (logging, the WebSphere stand-ins the hooks
# name) go in the boot jar (DC_BOOT_EXTRA of examples/dc/build.sh), with the interested party of
# the run (examples/probe/party, named by probe.secondary.dc in examples/probe/etc/probe.properties)
# on the boot class path: the woven hooks and the startup component then share one
# ProbeController/ProbeUtils. The data collector's internal class loader is told to take these
# packages from its parent (am.camtoolkit.gpe.parentlast.ignore.class*), and the servlet and JMS
# APIs go on the boot class path too (the hooks and the party use them).
# The probe creates com.welnomex.ws6.WASServer; the server runs as a portal server
# (appserver.platform wps), so WASServer starts the PortalPmi thread, which publishes through the
# natives of the agent library to target/probe/logs/portal-pmi.log. The probe's completed requests
# are written to target/probe/logs/CYN/logs/trace.log.
# The database: SHOP_JDBC_URL (default jdbc:postgresql://localhost:5432/octigate), SHOP_JDBC_USER,
# SHOP_JDBC_PASSWORD (default octigate). Jetty and ActiveMQ are test dependencies: DC_LIB must hold
# their jars (e.g. the test class path). DC_CLASSES, DC_LIB and DC_OUT (default target/probe) as
# for examples/dc/build.sh. The start is examples/dc/run.sh's, with the --add-opens the engine needs to define the WebSphere
# callbacks into the application's class loader.
set -e
cd "$(dirname "$0")/../.."
OUT=$(readlink -m "${DC_OUT:-target/probe}")
CLASSES=$(readlink -f "${DC_CLASSES:-target/classes}")
LIB=$(readlink -f "${DC_LIB:-target/lib}")
PROBE_BOOT="com/welnomex com/ibm/tivoli/itcam/dc/AppServerBaseImpl.class com/ibm/tivoli/itcam/dc/eventagent
 com/ibm/tivoli/itcam/toolkit/util/logging com/ibm/tivoli/logging com/ibm/log com/tivoli com/ibm/tivoli/svc
 com/ibm/tivoli/transperf com/ibm/tivoli/itcam/toolkit/jmxe com/ibm/websphere com/ibm/ws/orb com/ibm/ws/pmi com/ibm/ws/security
 com/ibm/ws/management com/ibm/ws/webcontainer/WebContainer.class com/ibm/ejs/container/EJBMethodInfoImpl.class com/ibm/ejs/j2c/ResourceAdapterDD.class
 com/ibm/ejs/j2c/MBeanProps.class com/ibm/CORBA"
DC_OUT=$OUT DC_BOOT_EXTRA=$PROBE_BOOT sh examples/dc/build.sh
SERVLET_API=$(ls $LIB/servlet-api-*.jar | head -1)
JMS_API=$(ls $LIB/jms-api-*.jar | head -1)
PROBE_BOOT=$(cd $CLASSES && for p in $PROBE_BOOT; do if [ -e $p ]; then echo $p; fi; done)
IGNORE=$(n=0; for p in $PROBE_BOOT; do n=$((n+1)); echo "-Dam.camtoolkit.gpe.parentlast.ignore.class.probe$n=$(echo ${p%.class} | tr / .)"; done)
rm -rf $OUT/party $OUT/shop-app && mkdir -p $OUT/party $OUT/shop-app
javac --release 8 -nowarn -cp $CLASSES:$SERVLET_API:$JMS_API -d $OUT/party examples/probe/party/party/*.java
APP_CP=$(ls $LIB/postgresql-*.jar $LIB/jetty-*.jar $LIB/activemq-*.jar $LIB/geronimo-*.jar $LIB/hawtbuf-*.jar $LIB/slf4j-api-*.jar \
  $LIB/connector-api-*.jar | tr '\n' ':')$SERVLET_API:$JMS_API
S=stubs/src/main/java/com/ibm
javac --release 8 -nowarn -cp "$APP_CP:$CLASSES" -d $OUT/shop-app examples/probe/app/example/shop/*.java \
  $S/ws/webcontainer/servlet/ServletWrapper.java $S/ejs/container/EJS*.java $S/ws/rsadapter/*/*.java $S/ejs/jms/*.java \
  $S/ejs/j2c/InteractionWrapper.java $S/ws/naming/jndicos/CNContextImpl.java
(cd $CLASSES && jar cf $OUT/callbacks.jar $(ls -d com/ibm/tivoli/itcam/toolkit/ai/callbacks/* | grep -v '/apptrace$\|/generic$'))
export DC_OUT=$OUT DC_BUILT=1 DC_APP_CP=$OUT/shop-app:$OUT/callbacks.jar:$APP_CP DC_MAIN=example.shop.ShopApp DC_BOOT_CP=$SERVLET_API:$JMS_API:$OUT/party
exec sh examples/dc/run.sh --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.security=ALL-UNNAMED $IGNORE \
    -Dam.probe.properties=$PWD/examples/probe/etc/probe.properties \
    -Dappserver.platform=wps \
    -Dportal.pmi.output=$OUT/logs/portal-pmi.log \
    -Dshop.jdbc.url="${SHOP_JDBC_URL:-jdbc:postgresql://localhost:5432/octigate}" \
    -Dshop.jdbc.user="${SHOP_JDBC_USER:-octigate}" \
    -Dshop.jdbc.password="${SHOP_JDBC_PASSWORD:-octigate}" \
    "$@"
