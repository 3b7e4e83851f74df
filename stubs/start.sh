#!/usr/bin/env bash
# The README's start command: starts the provider stand-in (stubs/provider) on this machine,
# runs the app under Robolectric through stubs/launcher/AppLauncher.java, pointed at it, and
# stops the stand-in at the end. Usage: bash stubs/start.sh [USERNAME PASSWORD]
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PROVIDER_PORT:-18742}
java stubs/provider/ProviderServer.java "$port" &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do
  (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && break
  sleep 0.2
done
mvn -B -q -Pstart test -Dtest=AppLauncher -Dprovider.port="$port" \
  -Dlogin.username="${1:-}" -Dlogin.password="${2:-}"
