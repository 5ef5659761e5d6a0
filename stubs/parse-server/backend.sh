#!/usr/bin/env bash
# Starts or stops the app's local backend: PostgreSQL 15 + PostGIS on 127.0.0.1:$PGPORT and the
# Parse Server of index.js on 127.0.0.1:1337. Installs what is missing. Usage: backend.sh start|stop
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
PGBASE=${PGBASE:-/tmp/donor-parse-pg}   # must be reachable by the postgres user (not under /root)
PGPORT=${PGPORT:-5433}
PGBIN=/usr/lib/postgresql/15/bin
as_pg() { runuser -u postgres -- "$@"; }  # initdb/postgres refuse to run as root

start() {
  if [ ! -x "$PGBIN/initdb" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends \
      postgresql-15 postgresql-15-postgis-3 >/dev/null
  fi
  mkdir -p "$PGBASE" && chown postgres:postgres "$PGBASE" && chmod 700 "$PGBASE"
  [ -f "$PGBASE/data/PG_VERSION" ] || \
    as_pg "$PGBIN/initdb" -D "$PGBASE/data" -U postgres --auth=trust -E UTF8 --locale=C.UTF-8 >/dev/null
  as_pg "$PGBIN/pg_ctl" -D "$PGBASE/data" status >/dev/null 2>&1 || \
    as_pg "$PGBIN/pg_ctl" -D "$PGBASE/data" -l "$PGBASE/server.log" -w -t 60 \
      -o "-c listen_addresses=127.0.0.1 -c port=$PGPORT -c unix_socket_directories=$PGBASE" start >/dev/null
  local psql=("$PGBIN/psql" -h 127.0.0.1 -p "$PGPORT" -U postgres -v ON_ERROR_STOP=1 -qAt)
  [ -d "$HERE/node_modules" ] || (cd "$HERE" && npm ci --no-audit --no-fund >/dev/null)
  if ! curl -sf http://127.0.0.1:1337/parse/health >/dev/null; then
    # each start begins with an empty database; the server seeds its states and cities
    export PGOPTIONS='-c client_min_messages=warning'
    "${psql[@]}" -d postgres -c 'DROP DATABASE IF EXISTS parse' -c 'CREATE DATABASE parse'
    "${psql[@]}" -d parse -c 'CREATE EXTENSION postgis'
    DATABASE_URI="postgres://postgres@127.0.0.1:$PGPORT/parse" nohup node "$HERE/index.js" > "$HERE/server.log" 2>&1 &
    echo $! > "$HERE/server.pid"
    for _ in $(seq 1 60); do
      grep -q listening "$HERE/server.log" 2>/dev/null && break
      kill -0 "$(cat "$HERE/server.pid")" 2>/dev/null || { cat "$HERE/server.log"; exit 1; }
      sleep 1
    done
  fi
  echo "parse-server up on http://127.0.0.1:1337/parse"
}

stop() {
  [ -f "$HERE/server.pid" ] && kill "$(cat "$HERE/server.pid")" 2>/dev/null || true
  rm -f "$HERE/server.pid"
  [ -f "$PGBASE/data/PG_VERSION" ] && as_pg "$PGBIN/pg_ctl" -D "$PGBASE/data" -m fast stop >/dev/null 2>&1 || true
}

"${1:?usage: backend.sh start|stop}"
