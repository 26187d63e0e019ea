#!/bin/bash
# Android resource + AAR step for a Maven build (run by exec-maven-plugin at generate-sources).
# Usage: android-res.sh <project.basedir> <project.build.directory>
# Expects: <build>/aar-files/*.aar (maven-dependency-plugin copy-dependencies, includeTypes=aar).
# Produces: AAR classes in <build>/classes, R.java in <build>/generated-sources/r,
#           resource APK <build>/resources.ap_, <build>/test-classes/com/android/tools/test_config.properties
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
AAR=$OUT/aar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p "$OUT/classes" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools"

res_args=(); pkgs=()
shopt -s nullglob
# 0. unzip each AAR once into <build>/aar/<groupId>.<artifactId>-<version>/
for f in "$OUT"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  if [ ! -f "$AAR/$n/.unzipped" ] || [ "$f" -nt "$AAR/$n/.unzipped" ]; then
    rm -rf "$AAR/$n"; mkdir -p "$AAR/$n"; unzip -qo "$f" -d "$AAR/$n"; touch "$AAR/$n/.unzipped"
  fi
done
for d in "$AAR"/*/; do
  d=${d%/}
  [ -f "$OUT/aar-files/$(basename "$d").aar" ] || { rm -rf "$d"; continue; }   # AAR no longer a dependency
  # 1. AAR code onto the class path: target/classes is on both the compile and the test class path
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$OUT/classes"
  done
  # 2. AAR resources as overlays, and an R class for every AAR package that has resources
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
APP_PKG=$(tr '\n' ' ' < "$MANIFEST" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$APP_PKG" | sort -u | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

rm -rf "$OUT/classes/META-INF"   # the AAR jars' manifests, not ours
set -x
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$OUT/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
set +x

# 3. BuildConfig, as the Android Gradle plugin would make it (unless the sources have one)
if ! find "$BASE/src/main/java" -name BuildConfig.java 2>/dev/null | grep -q .; then
  attr() { tr '\n' ' ' < "$MANIFEST" | sed -n "s/.*<manifest[^>]*android:$1=\"\([^\"]*\)\".*/\1/p"; }
  VC=$(attr versionCode); VN=$(attr versionName)
  bc="$OUT/generated-sources/r/$(echo "$APP_PKG" | tr . /)/BuildConfig.java"
  mkdir -p "$(dirname "$bc")"
  cat > "$bc" <<EOT
package $APP_PKG;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$APP_PKG";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = ${VC:-1};
  public static final String VERSION_NAME = "${VN:-1.0}";
}
EOT
fi

{
  echo "android_merged_manifest=$MANIFEST"
  echo "android_merged_resources=$BASE/src/main/res"
  [ -d "$BASE/src/main/assets" ] && echo "android_merged_assets=$BASE/src/main/assets"
  echo "android_resource_apk=$OUT/resources.ap_"
  echo "android_custom_package=$APP_PKG"
} > "$OUT/test-classes/com/android/tools/test_config.properties"
