#!/usr/bin/env bash
# Starts the app as a user here would: the backend stand-in with the sample data, then the app under
# Robolectric from its launcher activity (StartApp), printing each step and saving target/splash.png.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
java stubs/backend/Backend.java stubs/backend/data "$port" &
backend=$!
trap 'kill $backend' EXIT
until (echo > /dev/tcp/localhost/"$port") 2>/dev/null; do sleep 0.2; done
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Drenvimex.baseUrl="http://localhost:$port/"
