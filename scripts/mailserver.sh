#!/bin/bash
# Starts the mail server GreenMail for runs: bash scripts/mailserver.sh [smtpsport] [imapport]
# SMTPS (SSL on connect, self-signed certificate, default port 3465) takes the alert mails, IMAP
# (default port 3143) shows them; every user and password is accepted and each recipient gets a
# mailbox, its login being the mail address. Bound to 127.0.0.1. The application trusts the
# certificate through -Dmail.smtp.ssl.trust=* (scripts/start.sh passes it).
set -e
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
SMTPS="${1:-3465}"
IMAP="${2:-3143}"
DIR="$ROOT/target/greenmail"
if [ ! -f "$DIR/greenmail-standalone-1.6.15.jar" ]; then
	(cd "$ROOT" && mvn -B -q -N dependency:copy -Dartifact=com.icegreen:greenmail-standalone:1.6.15 -DoutputDirectory="$DIR")
fi
exec java -Dgreenmail.smtps.hostname=127.0.0.1 -Dgreenmail.smtps.port="$SMTPS" -Dgreenmail.imap.hostname=127.0.0.1 -Dgreenmail.imap.port="$IMAP" \
	-Dgreenmail.auth.disabled -Dgreenmail.startup.timeout=30000 -jar "$DIR/greenmail-standalone-1.6.15.jar"
