#!/bin/sh
# Stands in for the backend's TLS certificate: makes <out>/stub-server.p12 (self-signed, every host of stubs/hosts) and <out>/stub-trust.p12.
set -e
out="$1"
hosts="$(cd "$(dirname "$0")/.." && pwd)/hosts"
[ -f "$out/stub-server.p12" ] && [ -f "$out/stub-trust.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/stub-server.p12" "$out/stub-trust.p12" "$out/stub-server.cer"
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$hosts")
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
	-ext "san=${san}ip:127.0.0.1" -storetype PKCS12 -keystore "$out/stub-server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$out/stub-server.p12" -storepass changeit -file "$out/stub-server.cer"
keytool -importcert -noprompt -alias server -file "$out/stub-server.cer" -storetype PKCS12 \
	-keystore "$out/stub-trust.p12" -storepass changeit
rm -f "$out/stub-server.cer"
