-- Stand-in for the app's XMPP server: Debian's prosody serving the app's XMPP domain
-- j003.chat.example on 127.0.0.1:5222 only. Plain password login without TLS (loopback only) and
-- in-band registration, so the HTTP stand-in can create reseller accounts. Started by start.sh.
run_as_root = true
pidfile = "/tmp/j003-prosody/prosody.pid"
data_path = "/tmp/j003-prosody/data"
log = { info = "/tmp/j003-prosody/prosody.log" }
certificates = "/tmp/j003-prosody"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping"; "register"; "posix" }

authentication = "internal_hashed"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

VirtualHost "j003.chat.example"
