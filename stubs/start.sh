#!/bin/bash
# The start: runs prosody and the server stand-ins on the addresses of
# src/main/assets/settings.properties, then the app's launcher under Robolectric (StartApp),
# which follows the screens a user who has logged in once sees and prints their texts.
set -eu
cd "$(dirname "$0")/.."
bash stubs/prosody/start.sh
mvn -B -q -DskipTests test-compile
cp=target/classes
java -cp $cp stubs.server.school.SchoolServer 8090 > target/school.log 2>&1 & pids=$!
java -cp $cp stubs.server.kids.KidsServer 8091 13800000001 > target/kids.log 2>&1 & pids="$pids $!"
java -cp $cp stubs.server.gps.GpsServer 8092 13800000001 > target/gps.log 2>&1 & pids="$pids $!"
java -cp $cp stubs.server.watch.WatchServer 8093 > target/watch.log 2>&1 & pids="$pids $!"
java -cp $cp stubs.server.tracker.TrackerServer 8094 0f8fad5b-d9cb-469f-a165-70867728950e > target/tracker.log 2>&1 & pids="$pids $!"
trap 'kill $pids 2>/dev/null' EXIT
sleep 2
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true 2>&1 | grep -v '^\[' || true
