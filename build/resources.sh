#!/usr/bin/env bash
# Build step (called by the pom before compilation): puts the classes of every unpacked AAR on the
# class paths, runs Debian's aapt over the app's res and each AAR's res to make R for every package
# and the binary resource package, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/assets
res=(); pkgs=(com.brivivel.conference com.brivivel.confwe4vpu)
for a in $T/aars/*.aar; do
  name=$(basename "$a" .aar); d=$T/aars/$name/
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  dest=$T/classes; case "$name" in monitor*) dest=$T/test-classes;; esac
  for j in "$d"classes.jar "$d"libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi; done
  if [ -d "$d"res ] && [ "$dest" = $T/classes ]; then
    res+=(-S "${d}res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/$T/assets
android_custom_package=com.brivivel.android.app
PROPS
