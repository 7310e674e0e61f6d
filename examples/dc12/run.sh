#!/bin/sh
# Runs the MQ example application (examples/dc12/app, on the MQ classes' stand-ins of stubs/)
# under the data collector, as examples/dc/run.sh does for the example application: the shipped
# configuration instruments com.ibm.mq.MQQueue.put with the MQ callbacks (family MQASPECTS), and
# the aspect manager's transaction recorder writes each put to the trace log.
# The MQ callbacks reach the queue objects by reflection only, so they go on the boot class path
# with the boot layer (woven application classes call them).
# DC_CLASSES, DC_LIB and DC_OUT (default target/dc12) as for examples/dc/build.sh.
set -e
cd "$(dirname "$0")/../.."
OUT=$(readlink -m "${DC_OUT:-target/dc12}")
DC_OUT=$OUT sh examples/dc/build.sh
CLASSES=$(readlink -f "${DC_CLASSES:-target/classes}")
CALLBACKS="com/ibm/tivoli/itcam/dc/mqi/callbacks com/ibm/tivoli/itcam/dc/mqi/IMQAspectConstants.class"
(cd $CLASSES && jar uf $OUT/home/toolkit/lib/bcm-boot.jar $CALLBACKS)
rm -rf $OUT/app && mkdir -p $OUT/app
javac --release 8 -nowarn -d $OUT/app examples/dc12/app/example/mq/*.java stubs/src/main/java/com/ibm/mq/*.java
JAVA_VERSION=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.specification.version = //p')
exec java -javaagent:$OUT/probe-injector-agent.jar \
    -agentpath:$OUT/libam_sun_$JAVA_VERSION.so \
    -Xbootclasspath/a:$OUT/home/toolkit/lib/bcm-boot.jar \
    -Dcom.ibm.tivoli.jiti.injector.IProbeInjectorManager=com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager \
    -Ditcam61.home=$OUT/home \
    -Djlog.common.dir=$OUT/logs \
    -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
    -cp $OUT/app "$@" example.mq.OrderSender
