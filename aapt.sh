# Runs in generate-sources: unpacks the AARs, puts their classes on the class path, and has aapt write
# R.java (for the app, the packages that share its resources and each AAR), R2.java and target/resources.ap_.
set -e
t=target
mkdir -p $t/generated-sources/r $t/classes
res=""; pk="com.veltera.baseim:com.welvorio.xq.baselib:com.welvorio.xq.teacher"
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -qo $a -d $d
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' 2>/dev/null || true)
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then res="$res -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages $pk
r=$t/generated-sources/r/com/veltera/im
sed 's/class R /class R2 /; s/^public final class R {/public final class R2 {/' $r/R.java > $r/R2.java
