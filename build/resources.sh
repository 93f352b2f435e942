#!/usr/bin/env bash
# Puts each AAR's classes into target/classes and makes the R classes and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools $T/aar-dirs
for f in $T/aar-libs/*.aar; do
  d=$T/aar-dirs/$(basename "$f" .aar)
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
done
for aar in $T/aar-dirs/*/; do
  [ -f "$aar/classes.jar" ] && (cd $T/classes && unzip -qo "$aar/classes.jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
  for j in "$aar"libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo "$j" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]); done
done
mkdir -p $T/test-classes
for f in $T/test-aar-files/*.aar; do
  [ -f "$f" ] && (cd $T/test-classes && unzip -qo "$f" classes.jar -d $T/test-aar-tmp && unzip -qo $T/test-aar-tmp/classes.jar -x 'META-INF/*' 2>/dev/null || [ $? = 11 ])
done
res=(-S src/main/res)
for aar in $T/aar-dirs/*/; do [ -d "$aar/res" ] && res+=(-S "${aar}res"); done
extra=com.drararia.sy233:cn.sy233.homegame:com.drararia.commonui:jiguang.chat
for aar in $T/aar-dirs/*/; do
  [ -f "$aar/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case "$p" in android.support.graphics.drawable|"") ;; *) extra="$extra:$p";; esac
done
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# the three R classes of the first commit stay as written
rm -f $T/generated-sources/r/cn/sy233/pay/R.java $T/generated-sources/r/com/drararia/custom_library/R.java
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<P
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.drararia.sy233
P
