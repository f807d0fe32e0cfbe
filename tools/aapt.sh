#!/usr/bin/env bash
# Makes R (com.prirero.android, com.pspdfkit and the AARs' packages) and the resource APK that Robolectric loads,
# with Debian's aapt, from src/main/res, src/main/AndroidManifest.xml and the unpacked AARs' res/.
# Usage: tools/aapt.sh AAR_DIR TARGET_DIR
set -euo pipefail
aars=$1; target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$root/src/main/res")
packages=com.pspdfkit
for d in "$aars"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# src/main/java holds com.prirero.android.Manifest itself.
rm -f "$target/generated-sources/r/com/prirero/android/Manifest.java"
