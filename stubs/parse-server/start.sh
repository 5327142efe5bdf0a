#!/usr/bin/env bash
# Local stand-in Parse Server backend for the app (tests and development only).
# Usage: start.sh        stop any earlier instance, start fresh PostgreSQL + Parse Server
#        start.sh stop   stop them
# Everything lives in $HLOOK_PARSE_RUN_DIR (default /tmp/hlook-parse), wiped on each start:
#   pg/data, pg/postgres.log  PostgreSQL 15 on 127.0.0.1:$HLOOK_PG_PORT (default 5433), db "hlook"
#   parse.log, parse.pid      Parse Server on http://127.0.0.1:1337/parse (+ /public)
#   files/, logs/             uploaded Parse files, Parse Server's own log files
set -euo pipefail

HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN_DIR="${HLOOK_PARSE_RUN_DIR:-/tmp/hlook-parse}"
PG_PORT="${HLOOK_PG_PORT:-5433}"
PG_BIN="${PG_BIN:-/usr/lib/postgresql/15/bin}"
HEALTH_URL="http://127.0.0.1:1337/parse/health"

# initdb refuses root: run PostgreSQL as an unprivileged user then.
if [ "$(id -u)" = 0 ]; then
  PG_USER=postgres; id -u postgres >/dev/null 2>&1 || PG_USER=nobody
  as_pg() { (cd / && runuser -u "$PG_USER" -- "$@"); }
else
  PG_USER="$(id -un)"
  as_pg() { "$@"; }
fi

stop_all() {
  local pid
  if [ -f "$RUN_DIR/parse.pid" ]; then
    pid="$(cat "$RUN_DIR/parse.pid")"
    if kill -0 "$pid" 2>/dev/null && grep -q "index.js" "/proc/$pid/cmdline" 2>/dev/null; then
      kill "$pid" 2>/dev/null || true
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
      kill -9 "$pid" 2>/dev/null || true
    fi
  fi
  if [ -f "$RUN_DIR/pg/data/postmaster.pid" ]; then
    as_pg "$PG_BIN/pg_ctl" -D "$RUN_DIR/pg/data" -m immediate -w stop >/dev/null 2>&1 || {
      pid="$(head -1 "$RUN_DIR/pg/data/postmaster.pid")"
      kill -9 "$pid" 2>/dev/null || true
    }
  fi
  rm -rf "$RUN_DIR"
}

if [ "${1:-}" = stop ]; then stop_all; echo "stopped"; exit 0; fi

[ -x "$PG_BIN/initdb" ] || { echo "PostgreSQL 15 not found in $PG_BIN (apt-get install postgresql-15)" >&2; exit 1; }
if [ ! -d "$HERE/node_modules/parse-server" ]; then
  (cd "$HERE" && npm ci --no-audit --no-fund)
fi

stop_all
if curl -s -o /dev/null --max-time 2 "$HEALTH_URL"; then
  echo "something else already answers on 127.0.0.1:1337" >&2; exit 1
fi

# Fresh PostgreSQL cluster and database.
mkdir -p "$RUN_DIR/pg"
chmod 755 "$RUN_DIR"
chown "$PG_USER" "$RUN_DIR/pg"
as_pg "$PG_BIN/initdb" -D "$RUN_DIR/pg/data" -U postgres --auth=trust -E UTF8 --no-locale --no-sync >"$RUN_DIR/initdb.log" 2>&1 \
  || { cat "$RUN_DIR/initdb.log" >&2; exit 1; }
as_pg "$PG_BIN/pg_ctl" -D "$RUN_DIR/pg/data" -l "$RUN_DIR/pg/postgres.log" -w -t 60 \
  -o "-p $PG_PORT -k $RUN_DIR/pg -c listen_addresses=127.0.0.1 -c fsync=off -c synchronous_commit=off -c full_page_writes=off" \
  start >/dev/null || { cat "$RUN_DIR/pg/postgres.log" >&2; exit 1; }
"$PG_BIN/createdb" -h 127.0.0.1 -p "$PG_PORT" -U postgres hlook

# Parse Server in the background.
(cd "$HERE" && HLOOK_PARSE_RUN_DIR="$RUN_DIR" DATABASE_URI="postgres://postgres@127.0.0.1:$PG_PORT/hlook" \
  exec nohup node index.js) >"$RUN_DIR/parse.log" 2>&1 </dev/null &

for _ in $(seq 120); do
  if curl -s --max-time 2 "$HEALTH_URL" 2>/dev/null | grep -q '"status":"ok"'; then
    echo "Parse Server up: http://127.0.0.1:1337/parse (postgres 127.0.0.1:$PG_PORT, logs in $RUN_DIR)"
    exit 0
  fi
  if [ -f "$RUN_DIR/parse.pid" ] && ! kill -0 "$(cat "$RUN_DIR/parse.pid")" 2>/dev/null; then break; fi
  sleep 0.5
done
echo "Parse Server did not become healthy; $RUN_DIR/parse.log:" >&2
tail -50 "$RUN_DIR/parse.log" >&2
exit 1
