#!/usr/bin/env bash
# Starts the app: the stand-in back end with stubs/data, then LoginActivity under Robolectric,
# printing each screen it reaches (see src/test/java/com/belvinor/AppRun.java).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false \
  -Dsurefire.useFile=false -DredirectTestOutputToFile=false 2>&1 | grep -v "^\[" || true
