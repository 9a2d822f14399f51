#!/usr/bin/env bash
# Builds the app and runs every test on a clean checkout (installs aapt and the like itself).
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B clean test "$@" < /dev/null
