#!/bin/sh
# Builds target/dc (examples/dc/build.sh) and starts the example application under the data
# collector: the injector stand-in hands every class load to ProbeInjectorManager -> BcmBootstrap,
# which starts from the home target/dc/home. Trace and message logs go to target/dc/logs.
# The main class, monitor.EventPrinter, switches the method entry/exit and lock callbacks woven
# into the example classes on, prints their events and runs example.ExampleApp.
# The woven classes carry no stack map frames (the engine writes them for the pre-Java 7
# verifier), so the verification of application classes is switched off.
set -e
cd "$(dirname "$0")/../.."
sh examples/dc/build.sh
OUT=$(readlink -m "${DC_OUT:-target/dc}")
JAVA_VERSION=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.specification.version = //p')
exec java -javaagent:$OUT/probe-injector-agent.jar \
    -agentpath:$OUT/libam_sun_$JAVA_VERSION.so \
    -Xbootclasspath/a:$OUT/home/toolkit/lib/bcm-boot.jar \
    -Dcom.ibm.tivoli.jiti.injector.IProbeInjectorManager=com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager \
    -Ditcam61.home=$OUT/home \
    -Djlog.common.dir=$OUT/logs \
    -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
    -cp $OUT/app "$@" monitor.EventPrinter
