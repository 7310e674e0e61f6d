#!/bin/sh
# Runs examples/requests/app under the data collector, as examples/dc/run.sh does for the example
# application: builds target/requests with examples/dc/build.sh, compiles the application and puts
# the request-capture callbacks (the classes the woven application, driver and provider classes
# call) and the application's libraries on its class path. REQUESTS_MAIN picks the application:
#   example.requests.OrderApp (default)  a JNDI lookup of a data source, plain and prepared SQL
#                                        (batches, a failing statement), OpenJPA's DelegatingDataSource
#                                        (a test dependency) and a connection from DriverManager
#   example.requests.OrderWebApp         a Jetty server with servlets and a JSP page, and their requests
#   example.requests.OrderQueueApp       messages sent, received, browsed and published on ActiveMQ queues and a topic
#   example.requests.StartTriggerApp     the data collector's start trigger; give it its secondary
#                                        configuration as java option:
#                                        -Dam.camtoolkit.gpe.customxml1=$PWD/examples/requests/toolkit_bcie_config_trigger.xml
#   example.requests.OrderBeanApp        session bean business methods in the application's container
#   example.requests.OrderEisApp         an interaction of a CCI resource adapter
#   example.requests.OrderFacesApp       a JSF request: Jetty, the JSF API's FacesServlet and the
#                                        application's lifecycle
#   example.requests.OrderSessionApp     a Jetty session created and invalidated; the application prints
#                                        the session events it gets
#   example.requests.OrderPluginApp      a class loaded through the application's class loaders; the
#                                        application prints what the class load map recorded
# (the EJB, JCA, JSF, session and class-load families are woven by the secondary configurations
# toolkit_bcie_config_capture*.xml that the callbacks' parts ship and examples/dc/build.sh copies
# into the home)
# (Jetty and ActiveMQ are test dependencies: DC_LIB must then hold their jars, e.g. the test class
# path). The database: ORDERS_JDBC_URL (default jdbc:postgresql://localhost:5432/octigate),
# ORDERS_JDBC_USER, ORDERS_JDBC_PASSWORD (default octigate). The recorded transactions are
# written to target/requests/logs/CYN/logs/trace.log (TransactionRecorder). The start is
# examples/dc/run.sh's.
set -e
cd "$(dirname "$0")/../.."
export DC_OUT=$(readlink -m "${DC_OUT:-target/requests}")
CLASSES=$(readlink -f "${DC_CLASSES:-target/classes}")
LIB=$(readlink -f "${DC_LIB:-target/lib}")
sh examples/dc/build.sh
mkdir -p $DC_OUT/requests-app
APP_CP=$(ls $LIB/postgresql-*.jar $LIB/jetty-*.jar $LIB/javax.servlet-*.jar $LIB/activemq-*.jar $LIB/geronimo-*.jar $LIB/hawtbuf-*.jar $LIB/slf4j-api-*.jar $LIB/ejb-api-*.jar $LIB/connector-api-*.jar $LIB/jsf-api-*.jar $LIB/jsp-api-*.jar $LIB/openjpa-*.jar 2>/dev/null | tr '\n' ':')
MAIN=${REQUESTS_MAIN:-example.requests.OrderApp}
javac --release 8 -nowarn -cp "$APP_CP:$DC_OUT/home/toolkit/lib/bcm-boot.jar" -sourcepath examples/requests/app -d $DC_OUT/requests-app examples/requests/app/$(echo $MAIN | tr . /).java
(cd $CLASSES && jar cf $DC_OUT/callbacks.jar $(ls -d com/ibm/tivoli/itcam/toolkit/ai/callbacks/* | grep -v '/apptrace$\|/generic$'))
export DC_BUILT=1 DC_APP_CP=$DC_OUT/requests-app:$DC_OUT/callbacks.jar:$APP_CP DC_MAIN=$MAIN
exec sh examples/dc/run.sh \
    -Dorders.jdbc.url="${ORDERS_JDBC_URL:-jdbc:postgresql://localhost:5432/octigate}" \
    -Dorders.jdbc.user="${ORDERS_JDBC_USER:-octigate}" \
    -Dorders.jdbc.password="${ORDERS_JDBC_PASSWORD:-octigate}" \
    "$@"
