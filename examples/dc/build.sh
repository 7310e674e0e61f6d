#!/bin/sh
# Builds the data collector example under target/dc from the build output (run "mvn -B package"
# first, which fills target/classes and target/lib):
#   target/dc/home            the data collector home: the project's home files (016_ai/src/main/home),
#                             the parts' secondary configuration files and the example's own files
#                             (examples/dc/home), with
#     toolkit/lib/bcm-boot.jar  the boot classes, put on the boot class path
#     toolkit/lib/ext/*.jar     the rest of the build and its runtime libraries, loaded by
#                               BcmBootstrap's internal class loader
#   target/dc/probe-injector-agent.jar   the class-load injector stand-in (-javaagent)
#   target/dc/libam_sun_<ver>.so         the native agent stand-in (-agentpath), built with gcc; it
#                                        also holds the portal natives (PortalUtils): the JVM looks
#                                        native methods up in agent libraries too
#   target/dc/app                        the example application and its event consumer
# DC_CLASSES, DC_LIB and DC_OUT name other build output and target directories. DC_BOOT_EXTRA
# names further packages or classes of the build output (paths like com/ibm/x or com/ibm/X.class)
# that go to the boot jar instead of toolkit.jar.
set -e
cd "$(dirname "$0")/../.."
CLASSES=$(readlink -f "${DC_CLASSES:-target/classes}")
LIB=$(readlink -f "${DC_LIB:-target/lib}")
OUT=$(readlink -m "${DC_OUT:-target/dc}")
# Packages that must be visible through the bootstrap loader only: the boot layer and everything
# its classes name in their signatures, the injector interfaces, and the callbacks that woven
# application classes call (read by the engine through the application's class loader), and the
# packages of DC_BOOT_EXTRA; those not in the build are left out
BOOT_PACKAGES="com/ibm/tivoli/itcam/toolkit/ai/bcm/bootstrap com/ibm/tivoli/itcam/toolkit/ai/bcm/utility
 com/ibm/tivoli/itcam/toolkit/ai/boot com/ibm/tivoli/itcam/toolkit/ai/config
 com/ibm/tivoli/itcam/toolkit/ai/lockmanagement com/ibm/tivoli/itcam/toolkit/ai/bci/engine/config
 com/ibm/tivoli/itcam/toolkit/ai/requestmapper com/ibm/tivoli/jiti/injector
 com/ibm/tivoli/itcam/toolkit/ai/callbacks/apptrace com/ibm/tivoli/itcam/toolkit/ai/callbacks/generic
 com/ibm/tivoli/itcam/dc/mqi/callbacks com/ibm/tivoli/itcam/dc/mqi/IMQAspectConstants.class
 com/ibm/tivoli/itcam/dc/serviceprovider com/ibm/tivoli/itcam/dc/ctg/callbacks
 com/ibm/tivoli/itcam/dc/imsconnect/callbacks com/ibm/tivoli/itcam/dc/jmqi/callbacks
 com/ibm/websphere/classloader com/ibm/tivoli/itcam/was/bcm/websphere
 com/ibm/tivoli/itcam/was/ejb/callbacks/CallbackWASEJB.class com/ibm/tivoli/itcam/was/ejb/callbacks/CallbackWASEJB\$1.class"
BOOT_RESOURCES="com.ibm.tivoli.bootstrap.properties com.ibm.tivoli.probeinjectormanager.properties"
BOOT_ENTRIES=$(cd $CLASSES && for p in $BOOT_PACKAGES $DC_BOOT_EXTRA $BOOT_RESOURCES; do if [ -e $p ]; then echo $p; fi; done)

rm -rf $OUT
mkdir -p $OUT/ext-classes $OUT/app
cp -r 016_ai/src/main/home $OUT/home
# the project's secondary configuration files (toolkit_bcie_config_*.xml in the parts' resources)
find $CLASSES -name 'toolkit_bcie_config_*.xml' -exec cp {} $OUT/home/toolkit/etc/ \;
# the example's own files: its install properties and the configuration naming its classes
cp -r examples/dc/home/. $OUT/home/
mkdir -p $OUT/home/toolkit/lib/ext

(cd $CLASSES && jar cf $OUT/home/toolkit/lib/bcm-boot.jar $BOOT_ENTRIES)

cp -r $CLASSES/. $OUT/ext-classes/
for p in $BOOT_ENTRIES; do rm -rf $OUT/ext-classes/$p; done
jar cf $OUT/home/toolkit/lib/ext/toolkit.jar -C $OUT/ext-classes .
rm -rf $OUT/ext-classes
cp $LIB/*.jar $OUT/home/toolkit/lib/ext/

printf 'Premain-Class: com.ibm.tivoli.jiti.injector.ProbeInjectorAgent\n' > $OUT/agent.mf
(cd $CLASSES && jar cfm $OUT/probe-injector-agent.jar $OUT/agent.mf com/ibm/tivoli/jiti/injector/ProbeInjectorAgent.class)

JAVA_HOME=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
JAVA_VERSION=$(java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.specification.version = //p')
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o $OUT/libam_sun_$JAVA_VERSION.so stubs/native/am_agent.c stubs/native/wsportal_natives.c

# The BCI engine reads and writes classes with ASM 3, which knows the class files of Java 8 and
# earlier only (no invokedynamic string concatenation, no nest attributes)
javac --release 8 -nowarn -d $OUT/app examples/dc/app/example/*.java
# The consumer that prints the woven classes' entry/exit and lock events (the start's main class)
javac --release 8 -nowarn -cp $OUT/app:$OUT/home/toolkit/lib/bcm-boot.jar -d $OUT/app examples/dc/app/monitor/*.java
