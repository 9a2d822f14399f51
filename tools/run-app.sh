#!/usr/bin/env bash
# Runs the program as a panel runs it, inside Robolectric (no device, no SDK): the Application of
# the manifest, then the launcher activity, with the stand-ins of stubs/ running.
#   tools/run-app.sh [--model NAME] [--token TOKEN]                      reads commands from stdin
#   tools/run-app.sh [--model NAME] [--token TOKEN] "tap ID" "show" ...  runs the given commands
# Commands: show | tap ID | hold ID [N] | type ID TEXT | pick ID N | back | wait SECONDS | quit
# --model NAME sets Build.MODEL and Build.PRODUCT (e.g. P01Z, "Telrivio T230", 10BDL4551T,
# "TD-1060 Slim", NF19A1, XDS-1078, RoomPanel); without it the device is none of them (ExecutorDebug).
# --token TOKEN starts a panel registered before with that token (stubs/data/argus-seed.json, e.g. token-aurora).
set -euo pipefail
cd "$(dirname "$0")/.."
# the panel's root shell is the stand-in stubs/bin/su: it must come first on PATH
export PATH="$PWD/stubs/bin:$PATH"
[ "$(command -v su)" = "$PWD/stubs/bin/su" ] || { echo "stubs/bin/su is not first on PATH: not starting" >&2; exit 1; }
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/run-classpath.txt -Dmdep.includeScope=test < /dev/null
# native graphics (the PNGs, BitmapFactory) reads java.io.FileDescriptor.fd
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/run-classpath.txt)" \
  se.telrivio.cronus.run.RunApp "$@"
