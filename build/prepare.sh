#!/usr/bin/env bash
# Build step run by Maven (generate-sources): copies the sources that are in the build, unpacks the
# AARs that maven-dependency-plugin copied to target/aars, builds the resource table and the library
# R classes with Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "${1:-.}" && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# 1. src/main/java, less the files in build/not-yet-built.txt (one path a line, relative to src/main/java)
rm -rf "$target/src-main"
mkdir -p "$target/src-main"
(cd "$base/src/main/java" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
  | grep -vxF -f <(grep -v '^\s*\(#\|$\)' "$base/build/not-yet-built.txt") \
  | xargs -r cp -p --parents -t "$target/src-main")

# 2. AARs: classes.jar into the class path (main or test), res kept for aapt
mkdir -p "$target/classes" "$target/test-classes"
res_args=() packages=()
for kind in main test; do
  out=$target/classes; [ "$kind" = test ] && out=$target/test-classes
  for aar in "$target/aars/$kind"/*.aar; do
    dir=$target/aar/$kind-$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true
      # aapt 1 rejects <id name=".."/>, a format on android: attrs inside declare-styleable, and
      # comments between an attr's enum values
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
          s/<!--.*?-->//gs;
          s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
          s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g;
          s/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="$1"/g;' {} +
      fi
      touch "$dir"
    fi
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  done
done

# 3. resources: the app's, the stand-ins', then every AAR's
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
app_res=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && app_res+=(-S "$base/stubs/res")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${app_res[@]}" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$gen" -F "$target/resources.ap_"
# the first commit's R.java files stay the source of their classes
(cd "$base/src/main/java" && find . -name R.java) | while read -r r; do rm -f "$gen/$r"; done

# 4. Robolectric's binary-resource configuration
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.miui.fliphome
EOF
