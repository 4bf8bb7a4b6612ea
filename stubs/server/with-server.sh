#!/bin/bash
# Runs CMD ARGS... while the stand-in for the app's servers (StandInServer.java) is up:
#   bash stubs/server/with-server.sh mvn test
# Makes target/stand-in/ with a hosts file that maps the app's host names to this machine and a
# key store whose self-signed certificate names them; CMD gets both through
# -Dserver.jvm.args=..., which the pom hands to the test JVM. Exits with CMD's status.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
dir=$(cd "$here/../.." && pwd)/target/stand-in
hosts="portal.example feeds.app.example intranet.example api.edge-cdn.net img.youtube.com"
pass=stand-in
# STANDIN_ADDRESS picks another loopback address, so that two checkouts can run at once.
address=${STANDIN_ADDRESS:-127.0.0.1}

rm -rf "$dir" && mkdir -p "$dir"
{ echo "127.0.0.1 localhost"; for h in $hosts; do echo "$address $h"; done; } > "$dir/hosts"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -keystore "$dir/stand-in.jks" -storetype JKS -storepass "$pass" -keypass "$pass" \
    -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in -ext "SAN=${san%,}" 2> /dev/null

java "$here/StandInServer.java" "$here/data" "$dir/stand-in.jks" "$pass" 80 443 "$address" > "$dir/server.log" 2>&1 &
server=$!
trap 'kill $server 2> /dev/null; wait $server 2> /dev/null || true' EXIT
for _ in $(seq 120); do
    grep -qx ready "$dir/server.log" && break
    kill -0 $server 2> /dev/null || break
    sleep 0.5
done
grep -qx ready "$dir/server.log" || { echo "stand-in server did not start:" >&2; cat "$dir/server.log" >&2; exit 1; }

"$@" "-Dserver.jvm.args=-Djdk.net.hosts.file=$dir/hosts -Djavax.net.ssl.trustStore=$dir/stand-in.jks -Djavax.net.ssl.trustStorePassword=$pass"
