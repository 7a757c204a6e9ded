#!/bin/bash
# Makes the stand-in server's TLS key (for the https logon and pay hosts) and a trust store
# holding its certificate, which the test JVM and the start trust.
set -e
dir=${1:-target/standin}
[ -f "$dir/trust.jks" ] && exit 0
mkdir -p "$dir"
keytool -genkeypair -keystore "$dir/server.jks" -storepass standin -keypass standin -alias standin \
	-keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.shop.example \
	-ext SAN=dns:www.shop.example,dns:pay.shop.example
keytool -exportcert -keystore "$dir/server.jks" -storepass standin -alias standin -file "$dir/server.cer"
keytool -importcert -noprompt -keystore "$dir/trust.jks" -storepass standin -alias standin -file "$dir/server.cer"
