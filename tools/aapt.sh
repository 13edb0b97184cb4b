#!/usr/bin/env bash
# Build step run by maven-antrun in generate-sources: unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes on the class path
# (target/classes; Robolectric's own androidx.test AARs in target/test-libs, which surefire
# adds), then aapt makes R (for the app, the packages its code imports R from, and each AAR's
# package) and the resource table that Robolectric reads.
set -eu
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
t=target; x=$t/aar
rm -rf $x $t/generated-sources/r
mkdir -p $x $t/classes $t/test-libs $t/generated-sources/r src/main/assets
res=(); pkgs=""
for kind in main test; do
  out=$t/classes; [ $kind = test ] && out=$t/test-libs
  for a in $t/aars/$kind/*.aar; do
    [ -f "$a" ] || continue
    d=$x/$(basename "$a" .aar); mkdir -p "$d"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d $out || [ $? = 11 ]; fi  # 11: nothing but META-INF
    done
    if [ $kind = main ]; then
      if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then res+=(-S "$d/res"); fi
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
    fi
  done
done
aapt package -f -m --auto-add-overlay \
  --extra-packages "com.xiaoneng.xnchatui:com.lorrolor.xnchatui:com.mic.etoast2$pkgs" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework_res" -J $t/generated-sources/r -F $t/resources.ap_
