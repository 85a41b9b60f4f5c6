#!/bin/bash
# Starts the chat server (Debian's prosody) in the background with stubs/prosody/prosody.cfg.lua,
# listening on 127.0.0.1:5222, and waits until the port answers. Does nothing when it already runs.
# On first start it makes the server's self-signed TLS certificate (clients must use TLS).
set -u
cd "$(dirname "$0")"
CFG="$PWD/prosody.cfg.lua"
RUN=/tmp/prosody-xiaoxin
mkdir -p "$RUN/data" "$RUN/certs"
if [ ! -f "$RUN/certs/im.example.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=im.example \
		-keyout "$RUN/certs/im.example.key" -out "$RUN/certs/im.example.crt" 2>/dev/null
fi

answers() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

if [ -f "$RUN/prosody.pid" ] && kill -0 "$(cat "$RUN/prosody.pid")" 2>/dev/null && answers; then
	echo "prosody already runs (pid $(cat "$RUN/prosody.pid"))"
else
	nohup prosody -F --config "$CFG" >"$RUN/stdout.log" 2>&1 &
	for i in $(seq 1 100); do
		answers && break
		sleep 0.1
	done
	if ! answers; then
		echo "prosody did not start; see $RUN/stdout.log and $RUN/prosody.err" >&2
		exit 1
	fi
	echo "prosody started (pid $(cat "$RUN/prosody.pid" 2>/dev/null)), 127.0.0.1:5222"
fi
echo "Stop it with: kill \$(cat $RUN/prosody.pid)"
echo "Add a user: prosodyctl --config $CFG register USER im.example PASSWORD"
