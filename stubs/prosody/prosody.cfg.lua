-- Chat (XMPP) server for the app and its tests: Debian's prosody, on this machine only.
-- Started by stubs/prosody/start.sh (also from .ci/run and the README's start command).
-- The app logs in as <userId>@im.example (manager/XmppConnectionManager, TLS, then plain auth)
-- and joins class rooms <classId>@muc.chat-server.example. Accounts are created by the school
-- API stand-in (stubs/server, stubs.server.school) through "prosodyctl register", never in-band.
-- Data, pid and log live under /tmp/prosody-xiaoxin, so nothing is written into the repository.

run_as_root = true
pidfile = "/tmp/prosody-xiaoxin/prosody.pid"
data_path = "/tmp/prosody-xiaoxin/data"
log = {
	info = "/tmp/prosody-xiaoxin/prosody.log";
	error = "/tmp/prosody-xiaoxin/prosody.err";
}

-- Loopback only: c2s on 5222, no server-to-server, no HTTP.
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
modules_disabled = { "s2s" }

modules_enabled = {
	"saslauth";
	"tls";
	"roster";
	"offline";
	"disco";
	"ping";
	"register";
	"posix";
}

-- Clients must start TLS before they log in; plain passwords go only over the encrypted stream.
c2s_require_encryption = true
s2s_require_encryption = false
authentication = "internal_plain"
storage = "internal"
-- im.example.crt/.key: a self-signed certificate that start.sh makes on first start.
certificates = "/tmp/prosody-xiaoxin/certs"
-- Accounts come from the server side (prosodyctl), not from clients.
allow_registration = false

VirtualHost "im.example"
	-- the class rooms' service, for discovery
	disco_items = {
		{ "muc.chat-server.example", "Class chat rooms" };
	}

-- Class chat rooms: anyone may create a room, rooms are open, unlocked, kept, with history.
Component "muc.chat-server.example" "muc"
	restrict_room_creation = false
	muc_room_locking = false
	muc_room_default_persistent = true
	muc_room_default_members_only = false
	muc_room_default_public = true
	muc_room_default_history_length = 50
	max_history_messages = 50
