#!/usr/bin/env bash
# Starts the app under Robolectric and takes a user's commands on standard input (see README).
# An argument points the app at a server first, e.g. ./start.sh http://127.0.0.1:8080/
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false -DapiUrl="${1:-}" \
    -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" \
    com.rendanex.android.equipmentlocator.AppHost
