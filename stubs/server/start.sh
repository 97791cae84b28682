#!/bin/bash
# Starts the stand-in for the app's server (stubs/server) unless one already answers. Idempotent; run as
# root (it edits /etc/hosts and listens on 443 and 80). Leaves in target/stub-server: server.p12 (its key),
# server.crt and truststore.p12 (PKCS12, password changeit, the trust store the tests' JVM uses),
# classes/, server.log and server.pid.
set -euo pipefail
root=$(cd "$(dirname "$0")/../.." && pwd)
out=$root/target/stub-server
hosts="api.service.example api.example app.example pay-api.example service.example download.example img.example images.example image.example"
mkdir -p "$out"

for h in $hosts; do
    awk -v h="$h" '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) if ($i == h) f = 1 } END { exit !f }' /etc/hosts \
        || echo "127.0.0.1 $h" >> /etc/hosts
done

trust() {
    rm -f "$out/truststore.p12"
    keytool -importcert -noprompt -alias stub-server -file "$out/server.crt" -keystore "$out/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
}
answers() {
    curl -sf --max-time 3 --cacert "$out/server.crt" https://api.service.example/api/v1/android/time >/dev/null 2>&1
}

# A server already running (perhaps started from another checkout): trust the certificate it serves.
if curl -sf --max-time 3 -o "$out/running.crt" http://api.service.example/stub/v1/cert 2>/dev/null; then
    cmp -s "$out/running.crt" "$out/server.crt" 2>/dev/null || { mv "$out/running.crt" "$out/server.crt"; trust; }
    rm -f "$out/running.crt"
    if answers; then echo "stub server already running"; exit 0; fi
fi

if [ ! -f "$out/server.p12" ]; then
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    keytool -genkeypair -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.service.example" \
        -ext "SAN=${san%,}" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
keytool -exportcert -rfc -alias stub-server -keystore "$out/server.p12" -storepass changeit -file "$out/server.crt" >/dev/null 2>&1
trust

repo=${M2_REPO:-$HOME/.m2/repository}
gson=$repo/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar
[ -f "$gson" ] || mvn -q -B dependency:get -Dartifact=com.google.code.gson:gson:2.8.9 -Dmaven.repo.local="$repo"
rm -rf "$out/classes"
javac -nowarn -encoding UTF-8 -d "$out/classes" -cp "$gson" "$root"/stubs/server/src/*.java

setsid nohup java -cp "$out/classes:$gson" StubServer "$root/stubs/server/seed.json" "$out/server.p12" \
    > "$out/server.log" 2>&1 < /dev/null &
echo $! > "$out/server.pid"
for i in $(seq 1 60); do
    if answers; then echo "stub server started (pid $(cat "$out/server.pid"), log $out/server.log)"; exit 0; fi
    kill -0 "$(cat "$out/server.pid")" 2>/dev/null || break
    sleep 0.5
done
echo "stub server did not start; see $out/server.log" >&2
tail -n 20 "$out/server.log" >&2
exit 1
