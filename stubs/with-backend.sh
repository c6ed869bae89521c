#!/usr/bin/env bash
# Runs a command while the stand-in backend (stubs/Backend.java) serves the app's REST API on
# 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS), then stops it and exits with the command's status.
# Usage (any directory): stubs/with-backend.sh <command...>   (the command runs in the repo root)
# Everything it builds goes under target/stubs: lib/ (Gson), classes/, server.p12 (key, password
# changeit), truststore.p12 (trusts only that certificate, password changeit), server.pem, backend.log.
# Java clients: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stubs/truststore.p12
#               -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
cd "$(dirname "${BASH_SOURCE[0]}")/.."
[ $# -gt 0 ] || { echo "usage: stubs/with-backend.sh <command...>" >&2; exit 2; }

OUT=target/stubs
GSON=$OUT/lib/gson-2.13.2.jar
mkdir -p "$OUT/lib" "$OUT/classes"

# (a) Gson
if [ ! -f "$GSON" ]; then
  mvn -q dependency:copy -Dartifact=com.google.code.gson:gson:2.13.2 -DoutputDirectory=$OUT/lib \
    || cp ~/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar "$GSON"
fi

# (b) compile
rm -rf "$OUT/classes" && mkdir -p "$OUT/classes"
javac --release 17 -encoding UTF-8 -nowarn -cp "$GSON" -d "$OUT/classes" stubs/*.java

# (c) self-signed certificate and trust store
if [ ! -f "$OUT/server.p12" ]; then
  rm -f "$OUT/truststore.p12" "$OUT/server.cer" "$OUT/server.pem"
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=council-api.example, O=Backend stand-in" \
    -ext "SAN=DNS:council-app.example,DNS:council-api.example,DNS:civic-portal.example,DNS:localhost" \
    -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
fi
if [ ! -f "$OUT/truststore.p12" ]; then
  keytool -exportcert -alias backend -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit \
    -file "$OUT/server.cer" >/dev/null
  keytool -importcert -noprompt -alias backend -file "$OUT/server.cer" \
    -keystore "$OUT/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null
fi
# PEM copy for curl --cacert
[ -f "$OUT/server.pem" ] || keytool -exportcert -rfc -alias backend -keystore "$OUT/server.p12" \
  -storetype PKCS12 -storepass changeit -file "$OUT/server.pem" >/dev/null

# (d) start the server
java -cp "$OUT/classes:$GSON" Backend "$OUT/server.p12" stubs/seed.json >"$OUT/backend.log" 2>&1 &
PID=$!
stop() { kill "$PID" 2>/dev/null && wait "$PID" 2>/dev/null || true; }
trap stop EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
for i in $(seq 1 300); do
  # the server prints "Backend: http on" once both ports are bound (so a stray server is not mistaken for it)
  if kill -0 "$PID" 2>/dev/null && grep -q '^Backend: http on' "$OUT/backend.log" && port_open 80 && port_open 443; then break; fi
  if ! kill -0 "$PID" 2>/dev/null || [ "$i" = 300 ]; then
    echo "with-backend.sh: the backend did not come up on 127.0.0.1:80 and :443; log follows:" >&2
    cat "$OUT/backend.log" >&2
    exit 1
  fi
  sleep 0.1
done

# (e) run the command, (f) stop the server (trap) and pass on its status
set +e
"$@"
status=$?
exit $status
