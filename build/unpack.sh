# Unpacks the aar and apklib libraries that Maven copied into target/lib: their classes go to target/classes,
# their res/ to aapt (build/aapt.sh), pull-to-refresh's src/ to the compile, androidx.test monitor to surefire.
set -e
cd target/lib
unzip -o -q pulltorefresh.zip -d pulltorefresh
unzip -o -q viewpagerindicator.zip -d viewpagerindicator
unzip -o -q monitor.zip classes.jar -d monitor
mkdir -p ../classes ../generated-sources/r
unzip -o -q viewpagerindicator/classes.jar -d ../classes
cd aar
for a in *.aar; do d=${a%.aar}; mkdir -p $d; unzip -o -q $a -d $d; unzip -o -q $d/classes.jar -d ../../classes; done
