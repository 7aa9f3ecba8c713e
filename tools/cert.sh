#!/usr/bin/env bash
# Makes the stand-in server's TLS key (every host in stubs/hosts as a SAN) and a trust store
# holding its certificate, once per build folder; and the hosts file, naming the server's address.
# usage: tools/cert.sh <basedir> <builddir> [address, default 127.0.0.1]
set -euo pipefail
base=$1; out=$2/stubs; ip=${3:-127.0.0.1}
mkdir -p "$out"; sed "s/^127\.0\.0\.1/$ip/" "$base/stubs/hosts" > "$out/hosts.new" && mv "$out/hosts.new" "$out/hosts"
[ -f "$out/trust.p12" ] && [ "$out/trust.p12" -nt "$base/stubs/hosts" ] && exit 0
rm -f "$out"/*.p12 "$out"/*.cer
kt=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
san=$(awk '$1 !~ /^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' "$base/stubs/hosts")
"$kt" -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -alias stub \
  -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "SAN=$san,ip:127.0.0.1" >/dev/null 2>&1
"$kt" -exportcert -keystore "$out/server.p12" -storepass changeit -alias stub -file "$out/stub.cer" >/dev/null 2>&1
"$kt" -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit -alias stub -file "$out/stub.cer" >/dev/null 2>&1
echo "cert.sh: server key and trust store in $out"
