#!/usr/bin/env bash
# ./app.sh test  - builds the app and runs its tests under Robolectric against the local backend
# ./app.sh start - builds the app and starts it as a user does (the manifest's launcher activity,
#                  with the real application class) under Robolectric, printing the screen
# Both bring the backend (stubs/parse-server) up first and take it down after.
set -euo pipefail
cd "$(dirname "$0")"
stubs/parse-server/backend.sh start
trap 'stubs/parse-server/backend.sh stop' EXIT
case "${1:?usage: app.sh test|start}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true ;;
  *) echo "usage: app.sh test|start" >&2; exit 2 ;;
esac
