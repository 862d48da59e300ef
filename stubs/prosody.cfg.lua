-- Configuration of the XMPP server the push library logs in to (Debian's prosody, a served
-- package): one virtual host with the library's default domain, on 127.0.0.1 only, without TLS,
-- with plain SASL and in-band registration (the push server stand-in creates device accounts).
-- stubs/xmpp start|stop runs it; PROSODY_DATA is the folder it keeps its data and pid in.
local data = os.getenv("PROSODY_DATA") or "/tmp/remoteshot-prosody"

daemonize = false
pidfile = data .. "/prosody.pid"
data_path = data
certificates = data
log = { info = data .. "/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "posix" }
modules_disabled = { "s2s"; "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
min_seconds_between_registrations = 0
authentication = "internal_plain"
storage = "internal"

VirtualHost "notify-service.example"
