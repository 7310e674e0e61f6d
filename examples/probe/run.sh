#!/bin/sh
# Runs the WebSphere probe under the data collector, as examples/dc/run.sh does for the example
# application: builds target/probe with examples/dc/build.sh and adds to its home
#  - toolkit/etc/toolkit_bcie_config_probe.xml: the probe controller (com.welnomex.probe) as a
#    startup component, and the servlet and JDBC hooks of com.welnomex.ws6.WSRequestProcessor woven
#    into the application examples/probe/app (a Jetty servlet running a query on PostgreSQL);
#  - the probe packages and what they use at run time (logging, the WebSphere stand-ins) in the
#    boot jar (DC_BOOT_EXTRA of examples/dc/build.sh), with the interested party of the run
#    (examples/probe/party, named by probe.secondary.dc in examples/probe/etc/probe.properties) on
#    the boot class path: the woven hooks and the startup component then share one
#    ProbeController/ProbeUtils. The data collector's internal class loader is told to take these
#    packages from its parent (am.camtoolkit.gpe.parentlast.ignore.class*), and the servlet API
#    goes on the boot class path too (the hooks and the party use it).
# The probe creates com.welnomex.ws6.WASServer; the server runs as a portal server
# (appserver.platform wps), so WASServer starts the PortalPmi thread, which publishes through the
# natives of the agent library to target/probe/logs/portal-pmi.log. The probe's completed requests
# are written to target/probe/logs/CYN/logs/trace.log.
# The database: SHOP_JDBC_URL (default jdbc:postgresql://localhost:5432/octigate), SHOP_JDBC_USER,
# SHOP_JDBC_PASSWORD (default octigate). Jetty is a test dependency: DC_LIB must hold its jars
# (e.g. the test class path). DC_CLASSES, DC_LIB and DC_OUT (default target/probe) as for
# examples/dc/build.sh. The start is examples/dc/run.sh's.
set -e
cd "$(dirname "$0")/../.."
OUT=$(readlink -m "${DC_OUT:-target/probe}")
CLASSES=$(readlink -f "${DC_CLASSES:-target/classes}")
LIB=$(readlink -f "${DC_LIB:-target/lib}")
PROBE_BOOT="com/welnomex com/ibm/tivoli/itcam/dc/AppServerBaseImpl.class com/ibm/tivoli/itcam/dc/eventagent
 com/ibm/tivoli/itcam/toolkit/util/logging com/ibm/tivoli/logging com/ibm/log com/tivoli com/ibm/tivoli/svc
 com/ibm/tivoli/transperf com/ibm/tivoli/itcam/toolkit/jmxe com/ibm/websphere com/ibm/ws com/ibm/ejs com/ibm/CORBA"
DC_OUT=$OUT DC_BOOT_EXTRA=$PROBE_BOOT sh examples/dc/build.sh
cp examples/probe/etc/toolkit_bcie_config_probe.xml $OUT/home/toolkit/etc/
SERVLET_API=$(ls $LIB/servlet-api-*.jar | head -1)
PROBE_BOOT=$(cd $CLASSES && for p in $PROBE_BOOT; do if [ -e $p ]; then echo $p; fi; done)
IGNORE=$(n=0; for p in $PROBE_BOOT; do n=$((n+1)); echo "-Dam.camtoolkit.gpe.parentlast.ignore.class.probe$n=$(echo ${p%.class} | tr / .)"; done)
rm -rf $OUT/party $OUT/shop-app && mkdir -p $OUT/party $OUT/shop-app
javac --release 8 -nowarn -cp $CLASSES:$SERVLET_API -d $OUT/party examples/probe/party/party/*.java
APP_CP=$(ls $LIB/postgresql-*.jar $LIB/jetty-*.jar | tr '\n' ':')$SERVLET_API
javac --release 8 -nowarn -cp "$APP_CP" -d $OUT/shop-app examples/probe/app/example/shop/*.java
export DC_OUT=$OUT DC_BUILT=1 DC_APP_CP=$OUT/shop-app:$APP_CP DC_MAIN=example.shop.ShopApp DC_BOOT_CP=$SERVLET_API:$OUT/party
exec sh examples/dc/run.sh $IGNORE \
    -Dam.probe.properties=$PWD/examples/probe/etc/probe.properties \
    -Dappserver.platform=wps \
    -Dportal.pmi.output=$OUT/logs/portal-pmi.log \
    -Dshop.jdbc.url="${SHOP_JDBC_URL:-jdbc:postgresql://localhost:5432/octigate}" \
    -Dshop.jdbc.user="${SHOP_JDBC_USER:-octigate}" \
    -Dshop.jdbc.password="${SHOP_JDBC_PASSWORD:-octigate}" \
    "$@"
