#!/usr/bin/env bash
# Builds R and the resource package (.ap_) with Debian's aapt, puts the AARs' classes on the
# class path and writes Robolectric's test_config.properties. Run by Maven in generate-sources.
set -euo pipefail
framework="$1"
target="$2"
cd "$(dirname "$0")/.."
mkdir -p "$target/aars"
res_args=(-S src/main/res)
packages=()
for file in "$target"/aar-files/*.aar; do
  aar="$target/aars/$(basename "$file" .aar)"
  [ -d "$aar" ] || unzip -qqo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then
    unzip -qqo "$aar/classes.jar" -x 'module-info.class' 'META-INF/*' -d "$target/classes"
  fi
  for jar in "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -x 'module-info.class' 'META-INF/*' -d "$target/classes"
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res_args+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" \
  -J "$target/generated-sources/r" -F "$target/app.ap_"
# aapt 1 refuses the assets' Chinese folder names, so they are added to the package here.
python3 - "$target/app.ap_" src/main/assets <<'PY'
import os, sys, zipfile
ap, root = sys.argv[1], sys.argv[2]
with zipfile.ZipFile(ap, 'a', zipfile.ZIP_STORED) as z:
    for d, dirs, files in os.walk(root):
        dirs.sort()
        rel = os.path.relpath(d, root)
        base = 'assets/' if rel == '.' else 'assets/' + rel + '/'
        if rel != '.':
            z.writestr(base, b'')
        for f in sorted(files):
            z.write(os.path.join(d, f), base + f)
PY
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
root=$(pwd)
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.quaveren.edit
PROPS
