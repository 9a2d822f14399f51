#!/usr/bin/env bash
# A real NTP server (Debian's chrony) on 127.0.0.1:123 for the NTP sync job, started with -x so it
# never sets this machine's clock. usage: tools/ntp-server.sh start|stop
set -euo pipefail
DIR=${TMPDIR:-/tmp}/cronus-ntp
case "${1:-start}" in
  start)
    if ! command -v chronyd >/dev/null 2>&1 && [ ! -x /usr/sbin/chronyd ]; then
      apt-get update -qq >&2
      DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends chrony >&2
    fi
    mkdir -p "$DIR"
    # already serving: leave it (exit 3 tells the caller it did not start it)
    if [ -f "$DIR/chronyd.pid" ] && kill -0 "$(cat "$DIR/chronyd.pid")" 2>/dev/null; then exit 3; fi
    cat > "$DIR/chrony.conf" <<CONF
bindaddress 127.0.0.1
port 123
allow 127.0.0.1
local stratum 8
cmdport 0
pidfile $DIR/chronyd.pid
driftfile $DIR/chrony.drift
CONF
    /usr/sbin/chronyd -x -f "$DIR/chrony.conf"
    ;;
  stop)
    [ -f "$DIR/chronyd.pid" ] && kill "$(cat "$DIR/chronyd.pid")" 2>/dev/null || true
    ;;
esac
