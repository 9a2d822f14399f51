#!/usr/bin/env bash
# Builds the app and runs every test on a clean checkout (installs aapt, chrony and the like
# itself). The NTP job's tests need the local NTP server, started here and stopped after.
set -euo pipefail
cd "$(dirname "$0")/.."
rc=0; bash tools/ntp-server.sh start || rc=$?
[ "$rc" = 0 ] && trap 'bash tools/ntp-server.sh stop' EXIT
[ "$rc" = 0 ] || [ "$rc" = 3 ] || exit "$rc"
mvn -B clean test "$@" < /dev/null
