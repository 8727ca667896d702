#!/usr/bin/env bash
# Starts the stand-in server (stubs/) and the MIDlet in MicroEmulator's window, routed to the stand-in as an
# HTTP proxy. The phone's files (JSR-75, roots c/ and e/) live under target/phone/.microemulator/filesystem.
# Usage: bash run.sh [port]     (needs a display; the build command of README.md first)
set -euo pipefail
cd "$(dirname "$0")"
port="${1:-8089}"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Djava.awt.headless=true -cp target/test-classes stub.StubServer "$port" &
stub=$!
trap 'kill $stub 2>/dev/null' EXIT
mkdir -p target/phone
java -Duser.home="$PWD/target/phone" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
	-cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
	--appclassloader system --impl org.microemu.cldc.file.FileSystem com.vk.main.FBMidlet
