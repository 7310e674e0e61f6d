#!/bin/sh
# Builds target/dc (examples/dc/build.sh) and starts the example application under the data
# collector: the injector stand-in hands every class load to ProbeInjectorManager -> BcmBootstrap,
# which starts from the home target/dc/home. Trace and message logs go to target/dc/logs.
# The main class, monitor.EventPrinter, switches the method entry/exit and lock callbacks woven
# into the example classes on, prints their events and runs example.ExampleApp.
# The woven classes carry no stack map frames (the engine writes them for the pre-Java 7
# verifier), so the verification of application classes is switched off.
# Arguments are further java options. The other examples start their applications with this
# command too, setting DC_APP_CP (class path, default target/dc/app), DC_MAIN (main class, default
# monitor.EventPrinter), DC_BOOT_CP (entries appended to the boot class path) and DC_BUILT=1 (the
# target was built by examples/dc/build.sh already).
set -e
cd "$(dirname "$0")/../.."
if [ "$DC_BUILT" != 1 ]; then sh examples/dc/build.sh; fi
OUT=$(readlink -m "${DC_OUT:-target/dc}")
JAVA_VERSION=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.specification.version = //p')
exec java -javaagent:$OUT/probe-injector-agent.jar \
    -agentpath:$OUT/libam_sun_$JAVA_VERSION.so \
    -Xbootclasspath/a:$OUT/home/toolkit/lib/bcm-boot.jar${DC_BOOT_CP:+:$DC_BOOT_CP} \
    -Dcom.ibm.tivoli.jiti.injector.IProbeInjectorManager=com.ibm.tivoli.itcam.toolkit.ai.bcm.bootstrap.ProbeInjectorManager \
    -Ditcam61.home=$OUT/home \
    -Djlog.common.dir=$OUT/logs \
    -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote \
    -cp "${DC_APP_CP:-$OUT/app}" "$@" ${DC_MAIN:-monitor.EventPrinter}
