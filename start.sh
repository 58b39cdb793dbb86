#!/usr/bin/env bash
# Starts the app as a phone would, under Robolectric, pointed at the server stand-in
# (stubs/AppServer.java) on port 8099, and writes a picture of each tab to target/.
# The stand-in is started when none answers there, and keeps running afterwards.
set -eu
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath
if ! curl -s -o /dev/null http://127.0.0.1:8099/e/cloud.php; then
  java stubs/AppServer.java 8099 > target/stand-in.log 2>&1 &
  until curl -s -o /dev/null http://127.0.0.1:8099/e/cloud.php; do sleep 0.5; done
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8099 -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/classpath)" com.example.peace.myapplication.Start
