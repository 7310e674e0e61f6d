#!/bin/sh
# Runs an example application of a host family under the data collector, as examples/dc/run.sh does
# for the example application:
#   sh examples/hosts/run.sh [mq|ws|ctg|ims|jmqi|web|ejb|portal|wshandlers|jdbc|iiop|bcmplugin]
#   mq (default)  example.mq.OrderSender on the MQ classes' stand-ins of stubs/: the shipped
#                 configuration weaves com.ibm.mq.MQQueue.put and get, MQQueueManager.put, the
#                 MQSESSION's MQI calls and MQSPIQueue's constructor with the MQ callbacks (MQASPECTS)
#   ws            example.ws.GreeterApp on Axis 1.4 (a client calling a server over the local
#                 transport): AxisClient.invoke and AxisServer.invoke are woven with the Axis
#                 callbacks, which the engine defines into the application's class loader (where
#                 Axis is); their service providers are startup components of the home
#   ctg           example.ctg.AccountInquiry: an ECI request flowed through the CICS gateway's
#                 JavaGateway stand-in (made by its GatewayInterface), then one written to, read,
#                 executed and answered by the gateway daemon's stand-ins (ECIRequest,
#                 ServerECIRequest), woven with the CTG callbacks (CTGASPECTS)
#   ims           example.ims.PartInquiry: IMS transactions called and sent to through the IMS
#                 Connect connection stand-in, woven with the IMS Connect callbacks (IMSASPECTS)
#   jmqi          example.jmqi.StockQueue: a queue opened, put to, browsed and read through the MQ
#                 JMQI local bindings' stand-in (MQI, system provider interface and JMQI calls,
#                 MQPUT1, MQCLOSE), woven with the JMQI callbacks (MQASPECTS)
#   web           example.web.HelloWeb: Jetty (of target/lib) hands an HTTP request to the
#                 WebSphere servlet wrapper stand-in, woven with the web container callbacks
#                 (SERVLET), which the engine defines into the application's class loader, and two
#                 to the WebSphere 5.1 servlet instance stand-in (StrictServletInstance), woven with
#                 the 5.1 web container callbacks; one of these servlets throws
#   ejb           example.ejb.OrderClient: a bean's business method called through its wrapper in
#                 the WebSphere EJB container stand-in, whose pre-invoke/post-invoke are woven with
#                 the EJB container callbacks (EJB), defined into the application's class loader;
#                 the bean (an entity bean) has its business methods woven with CallbackWASEJB (on
#                 the boot class path), a second call of which throws
#   portal        example.portal.StockQuotes: a legacy portlet's request (the container's objects
#                 made as proxies of the portal stand-ins' interfaces) through the legacy
#                 PortletAdapter stand-in's service, woven with the portal callbacks (WASPORTAL),
#                 defined into the application's class loader; also a login, an access control
#                 check, the content model's building, a GET request of the gateway servlet and
#                 portlet actions through the standard (javax.portlet of DC_LIB) and legacy portlet
#                 containers of a portal before version 6 and of version 6 (stand-ins), one refused
#   wshandlers    example.wshandlers.QuoteCall: the client's and the service's JAX-RPC handler
#                 chains name the web service handlers ClientHandler and
#                 ServerHandler, which the engine defines into the application's class loader when
#                 the WebSphere web services engine's MessageContext (stand-in) is loaded
#   jdbc          example.jdbc.StockLevels: a statement prepared on a connection of WebSphere's
#                 relational resource adapter stand-ins (over an in-memory H2 database of
#                 target/lib), woven with the WAS 5.1 JDBC callbacks (JDBC), defined into the
#                 application's class loader; the connection factory is created by the J2C builder
#                 stand-in, whose createMCFEntry gets its data source name from the factory's MBean
#                 properties through the callbacks; a second statement fails
#   iiop          example.iiop.GreeterOrb: a client ORB calls a server ORB's object (the glassfish
#                 ORB of DC_LIB); the ORBs run the IIOP interceptor's ORB initializer, which the
#                 engine defines into the application's class loader with the ORB API's ORB class
#   bcmplugin     example.bcmplugin.PluginDefine: a class loader hands an application class's bytes
#                 to its WebSphere class loader plug-in, BcmPlugin (on the boot class path), which
#                 has the engine weave them
# The host classes of mq (but MQQueue.put, woven by the base configuration), ctg, ims, jmqi, web, ejb,
# portal, wshandlers, jdbc and iiop are woven as the
# secondary configurations of the callbacks' parts (toolkit_bcie_config_*.xml in their resources,
# copied to the home's toolkit/etc by examples/dc/build.sh) say.
# The aspect manager's transaction recorder writes each captured request to the trace log.
# The MQ callbacks (which reach the queue objects by reflection only) and the service provider
# interfaces the web service handlers share with the providers go on the boot class path with the
# boot layer (BOOT_PACKAGES of examples/dc/build.sh). The engine defines classes into other loaders
# through ClassLoader.defineClass, hence the --add-opens. The start is examples/dc/run.sh's.
# DC_CLASSES, DC_LIB and DC_OUT (default target/hosts) as for examples/dc/build.sh.
# web, jdbc and iiop take Jetty, H2 and the glassfish ORB from DC_LIB, which are test dependencies of the build (not in
# target/lib): copy them with "mvn -q dependency:copy-dependencies -DincludeScope=test
# -DoutputDirectory=target/lib-test" and run with DC_LIB=target/lib-test.
set -e
cd "$(dirname "$0")/../.."
APP=${1:-mq}
set --
OUT=$(readlink -m "${DC_OUT:-target/hosts}")
DC_OUT=$OUT sh examples/dc/build.sh
LIB=$(readlink -f "${DC_LIB:-target/lib}")
rm -rf $OUT/app && mkdir -p $OUT/app
if [ "$APP" = ws ]; then
  MAIN=example.ws.GreeterApp
  APPCP=$OUT/app:$(ls $LIB/axis*.jar $LIB/commons-logging*.jar $LIB/commons-discovery*.jar | tr '\n' ':')
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/ws/*.java
elif [ "$APP" = ctg ]; then
  MAIN=example.ctg.AccountInquiry
  APPCP=$OUT/app
  javac --release 8 -nowarn -d $OUT/app examples/hosts/app/example/ctg/*.java stubs/src/main/java/com/ibm/ctg/client/*.java \
    stubs/src/main/java/com/ibm/ctg/server/*.java
elif [ "$APP" = ims ]; then
  MAIN=example.ims.PartInquiry
  APPCP=$OUT/app
  javac --release 8 -nowarn -d $OUT/app examples/hosts/app/example/ims/*.java stubs/src/main/java/com/ibm/connector2/ims/ico/*.java
elif [ "$APP" = web ]; then
  MAIN=example.web.HelloWeb
  APPCP=$OUT/app:$(ls $LIB/servlet-api*.jar $LIB/jetty-*.jar | tr '\n' ':')
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/web/*.java stubs/src/main/java/com/ibm/ws/webcontainer/servlet/ServletWrapper.java \
    stubs/src/main/java/com/ibm/ws/webcontainer/servlet/StrictServletInstance.java
elif [ "$APP" = ejb ]; then
  MAIN=example.ejb.OrderClient
  APPCP=$OUT/app:$(ls $LIB/ejb-api*.jar)
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/ejb/*.java stubs/src/main/java/com/ibm/ejs/container/EJ*.java stubs/src/main/java/com/ibm/websphere/csi/EJBKey.java
elif [ "$APP" = portal ]; then
  MAIN=example.portal.StockQuotes
  APPCP=$OUT/app:$(ls $LIB/servlet-api*.jar $LIB/portlet-api*.jar | tr '\n' ':')
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/portal/*.java stubs/src/main/java/org/apache/jetspeed/portlet/*.java \
    stubs/src/main/java/org/apache/jetspeed/portlet/event/*.java stubs/src/main/java/com/ibm/wps/pe/pc/*/*/*.java \
    stubs/src/main/java/com/ibm/wps/engine/*.java stubs/src/main/java/com/ibm/wps/engine/commands/*.java stubs/src/main/java/com/ibm/wps/ac/*.java \
    stubs/src/main/java/com/ibm/wps/model/impl/*.java stubs/src/main/java/com/ibm/portal/*/*.java
elif [ "$APP" = wshandlers ]; then
  MAIN=example.wshandlers.QuoteCall
  APPCP=$OUT/app:$(ls $LIB/axis*.jar $LIB/commons-logging*.jar $LIB/commons-discovery*.jar | tr '\n' ':')
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/wshandlers/*.java stubs/src/main/java/com/ibm/ws/webservices/engine/*.java \
    stubs/src/main/java/com/ibm/ws/webservices/engine/description/*.java stubs/src/main/java/com/ibm/wsspi/webservices/rpc/handler/*.java
elif [ "$APP" = jdbc ]; then
  MAIN=example.jdbc.StockLevels
  APPCP=$OUT/app:$(ls $LIB/h2-*.jar)
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/jdbc/*.java stubs/src/main/java/com/ibm/ws/rsadapter/*/*.java \
    stubs/src/main/java/com/ibm/ejs/j2c/ConnectionFactoryBuilderImpl.java stubs/src/main/java/com/ibm/ejs/j2c/MBeanProps.java stubs/src/main/java/com/ibm/ejs/j2c/ResourceAdapterDD.java
elif [ "$APP" = iiop ]; then
  MAIN=example.iiop.GreeterOrb
  APPCP=$OUT/app:$(ls $LIB/glassfish-corba-*.jar $LIB/pfl-*.jar $LIB/gmbal-api-only-*.jar $LIB/management-api-*.jar | tr '\n' ':')
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/hosts/app/example/iiop/*.java
  set -- -Dorg.omg.PortableInterceptor.ORBInitializerClass.com.ibm.tivoli.itcam.dc.orbinterpretor.InterceptorORBInitializer=
elif [ "$APP" = bcmplugin ]; then
  MAIN=example.bcmplugin.PluginDefine
  APPCP=$OUT/app
  javac --release 8 -nowarn -d $OUT/app -cp $OUT/home/toolkit/lib/bcm-boot.jar examples/hosts/app/example/bcmplugin/*.java
elif [ "$APP" = jmqi ]; then
  MAIN=example.jmqi.StockQueue
  APPCP=$OUT/app
  javac --release 8 -nowarn -d $OUT/app examples/hosts/app/example/jmqi/*.java stubs/src/main/java/com/ibm/mq/jmqi/*.java \
    stubs/src/main/java/com/ibm/mq/jmqi/*/*.java stubs/src/main/java/com/ibm/mq/constants/*.java
else
  MAIN=example.mq.OrderSender
  APPCP=$OUT/app
  javac --release 8 -nowarn -d $OUT/app examples/hosts/app/example/mq/*.java stubs/src/main/java/com/ibm/mq/*.java \
    stubs/src/main/java/com/ibm/mq/jmqi/handles/Pint.java stubs/src/main/java/com/ibm/mq/constants/*.java
fi
export DC_OUT=$OUT DC_BUILT=1 DC_APP_CP=$APPCP DC_MAIN=$MAIN
exec sh examples/dc/run.sh --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.security=ALL-UNNAMED "$@"
