#!/bin/bash
# Starts one system: bash scripts/start.sh [folder] [port]
# The folder (default run/) is the system's working directory, where config.json, db.json and
# sysparam.json live; two systems run from two folders on two ports. MariaDB is installed and
# started first, the application is built when its war is missing. The sample plug-in of
# stubs/sampleplugin is put into 001_app/target/lib/, the folder where the program looks for
# plug-in jars.
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
FOLDER="${1:-$ROOT/run}"
PORT="${2:-8080}"
bash "$ROOT/scripts/mariadb.sh"
if [ ! -f "$ROOT/001_app/target/app.war" ]; then
	(cd "$ROOT" && mvn -B -q package -DskipTests)
fi
mkdir -p "$ROOT/001_app/target/lib"
cp "$ROOT/stubs/sampleplugin/target/sampleplugin.jar" "$ROOT/001_app/target/lib/" 2>/dev/null || true
mkdir -p "$FOLDER"
cd "$FOLDER"
exec java "-Dmail.smtp.ssl.trust=*" -jar "$ROOT/001_app/target/app.war" --server.port="$PORT"
