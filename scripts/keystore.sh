#!/usr/bin/env bash
# Makes the stand-in API server's self-signed certificate for localhost (once per build directory).
# Tests and the start trust it through -Djavax.net.ssl.trustStore. Argument: the build directory.
set -e
ks=${1:-target}/server.p12
[ -f "$ks" ] || keytool -genkeypair -storetype PKCS12 -keystore "$ks" -storepass changeit -keypass changeit \
  -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1
