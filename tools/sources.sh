#!/usr/bin/env bash
# Lays out the sources that Maven compiles: src/main/java and stubs/java less the files of the compile list.
# Usage: tools/sources.sh COMPILE_LIST OUT_DIR
set -euo pipefail
list=$1; out=$2
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out"
mkdir -p "$out/src/main" "$out/stubs"
cp -a "$root/src/main/java" "$out/src/main/java"
if [ -d "$root/stubs/java" ]; then cp -a "$root/stubs/java" "$out/stubs/java"; else mkdir -p "$out/stubs/java"; fi
(cd "$out" && { grep -v '^\s*$' "$list" || true; } | tr '\n' '\0' | xargs -0 -r rm -f --)
