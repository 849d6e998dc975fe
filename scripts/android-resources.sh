#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class paths (androidx.test's on the test class path only), compiles the app's and
# the support libraries' resources with Debian's aapt into R and target/resources.apk, and tells
# Robolectric where the manifest and that apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for aar in $t/aar/*.aar; do
  d=${aar%.aar}
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  case $(basename "$d") in androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
done
res=()
for lib in appcompat-v7 coordinatorlayout recyclerview-v7 support-compat support-media-compat; do
  res+=(-S "$(ls -d $t/aar/com.android.support.$lib-*[0-9])/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -J $t/generated-sources/r -F $t/resources.apk
# aapt writes a Manifest.java for the permission; the project's own one is compiled.
find $t/generated-sources/r -name Manifest.java -delete
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=my.com.welnoria\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.apk" > $t/test-classes/com/android/tools/test_config.properties
