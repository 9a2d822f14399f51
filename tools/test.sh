#!/usr/bin/env bash
# Builds the app and runs every test on a clean checkout (installs aapt, chrony and the like
# itself). The NTP job's tests need the local NTP server, started here and stopped after.
set -euo pipefail
cd "$(dirname "$0")/.."
bash tools/ntp-server.sh start
trap 'bash tools/ntp-server.sh stop' EXIT
mvn -B clean test "$@" < /dev/null
