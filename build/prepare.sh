#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied into target/aar: unpacks each one and
# puts its classes on the class path, makes R and the resource package with Debian's aapt,
# writes Robolectric's test_config.properties and builds the two JNI libraries.
# $1: the JDK's home, for jni.h.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r $target/native

# Classes: the test-only AARs (Robolectric's) go to the test class path, the rest to the app's.
res_dirs=(-S src/main/res)
packages=()
for file in $target/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$target/aar/$name/
  rm -rf "$aar" && unzip -q "$file" -d "$aar"
  case "$name" in monitor*|espresso*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -o -q "$jar" -d "$out"
  done
  [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] && res_dirs+=(-S "$aar"res)
  if [ -s "$aar"R.txt ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -n 1)")
  fi
done

rm -rf $target/classes/META-INF $target/test-classes/META-INF

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_dirs[@]}" -I $framework \
  -J $target/generated-sources/r -F $target/resources.ap_ ${extra:+--extra-packages "$extra"}

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.zaltavel.aiplay
EOF

jni=(-I "$1/include" -I "$1/include/linux")
cc -shared -fPIC -O2 "${jni[@]}" -o $target/native/liblame-lib.so src/main/cpp/lame-lib.c -lmp3lame
cc -shared -fPIC -O2 "${jni[@]}" -o $target/native/libatzmobilesdk.so stubs/native/atzmobilesdk.c
