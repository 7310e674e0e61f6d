#!/bin/sh
# Runs an example application of issue 12 under the data collector, as examples/dc/run.sh does
# for the example application:
#   sh examples/dc12/run.sh [mq|ws]
#   mq (default)  example.mq.OrderSender on the MQ classes' stand-ins of stubs/: the shipped
#                 configuration weaves com.ibm.mq.MQQueue.put with the MQ callbacks (MQASPECTS)
#   ws            example.ws.GreeterApp on Axis 1.4 (a client calling a server over the local
#                 transport): AxisClient.invoke and AxisServer.invoke are woven with the Axis
#                 callbacks, which the engine defines into the application's class loader (where
#                 Axis is); their service providers are startup components of the home
# The aspect manager's transaction recorder writes each captured request to the trace log.
# The MQ callbacks (which reach the queue objects by reflection only) and the service provider
# interfaces the web service handlers share with the providers go on the boot class path with the
# boot layer (DC_BOOT_EXTRA of examples/dc/build.sh). The engine defines classes into other loaders
# through ClassLoader.defineClass, hence the --add-opens. The start is examples/dc/run.sh's.
# DC_CLASSES, DC_LIB and DC_OUT (default target/dc12) as for examples/dc/build.sh.
set -e
cd "$(dirname "$0")/../.."
APP=${1:-mq}
OUT=$(readlink -m "${DC_OUT:-target/dc12}")
DC_OUT=$OUT DC_BOOT_EXTRA="com/ibm/tivoli/itcam/dc/mqi/callbacks com/ibm/tivoli/itcam/dc/mqi/IMQAspectConstants.class
 com/ibm/tivoli/itcam/dc/serviceprovider" sh examples/dc/build.sh
LIB=$(readlink -f "${DC_LIB:-target/lib}")
rm -rf $OUT/app && mkdir -p $OUT/app
if [ "$APP" = ws ]; then
  MAIN=example.ws.GreeterApp
  APPCP=$OUT/app:$(ls $LIB/axis*.jar $LIB/commons-logging*.jar $LIB/commons-discovery*.jar | tr '\n' ':')
  javac --release 8 -nowarn -d $OUT/app -cp $APPCP examples/dc12/app/example/ws/*.java
else
  MAIN=example.mq.OrderSender
  APPCP=$OUT/app
  javac --release 8 -nowarn -d $OUT/app examples/dc12/app/example/mq/*.java stubs/src/main/java/com/ibm/mq/*.java
fi
export DC_OUT=$OUT DC_BUILT=1 DC_APP_CP=$APPCP DC_MAIN=$MAIN
exec sh examples/dc/run.sh --add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.security=ALL-UNNAMED
