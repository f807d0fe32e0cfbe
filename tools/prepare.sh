#!/usr/bin/env bash
# Fetches the AARs that pom.xml lists (its dependency:copy execution "aars") and unpacks each into
# target/aars/ARTIFACT-VERSION/, so that their classes.jar stand on the class path (system scope) before Maven
# resolves the project's dependencies. Run once before `mvn test`.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q dependency:copy@aars
for aar in target/aars/*.aar; do
  dir=${aar%.aar}
  [ -f "$dir/classes.jar" ] && [ "$dir/classes.jar" -nt "$aar" ] && continue
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
done
