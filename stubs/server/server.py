#!/usr/bin/env python3
"""Stand-in for the school's web services (school.example, app-server.example, portal.example,
paths under /services/sd/), which can't be had here. HTTPS on 127.0.0.1:443 with a self-signed
certificate made at start (never committed), one server for the three host names. It keeps users,
sessions, lists and settings in memory, loaded from data.json beside it.

Its standard input controls it: "reset" loads data.json again and ends all sessions, "state"
prints the sessions (token -> user, FCMToken) as JSON, "fail PATH" makes the next call of PATH
(under /services/sd/) answer a server error with no data, end of input stops the server.
Usage: server.py TLS_DIR  (the certificate, its key and truststore.p12 are made there)"""
import hashlib, json, math, os, ssl, subprocess, sys, threading, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PREFIX = "/services/sd/"
NOT_FOUND = 404, {"Message": "No encontrado"}
lock = threading.Lock()
data, sessions, failing = {}, {}, set()


def md5(text):
    return hashlib.md5(text.encode()).hexdigest()


def load():
    global data
    with open(os.path.join(HERE, "data.json"), encoding="utf-8") as f:
        data = json.load(f)
    for user in data["Usuarios"]:
        user["ContrasenaMD5"] = md5(user.pop("Contrasena"))
    sessions.clear()
    failing.clear()


def make_certificate(tls_dir):
    os.makedirs(tls_dir, exist_ok=True)
    cert, key, store = (os.path.join(tls_dir, n) for n in ("cert.pem", "key.pem", "truststore.p12"))
    if not os.path.exists(store):
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "7",
                        "-keyout", key, "-out", cert, "-subj", "/CN=school.example", "-addext",
                        "subjectAltName=DNS:school.example,DNS:app-server.example,DNS:portal.example"],
                       check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit"],
                       check=True, capture_output=True)
    return cert, key


def page(items, number):
    size = data["PageSize"]
    start = (int(number) - 1) * size
    return {"Data": items[start:start + size], "PageCount": math.ceil(len(items) / size)}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def answer(self, code, body):
        raw = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "text/plain" if isinstance(body, str) else "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def handle_any(self, method):
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        path = self.path.split("?")[0]
        if not path.startswith(PREFIX):
            return self.answer(*NOT_FOUND)
        parts = path[len(PREFIX):].strip("/").split("/")
        with lock:
            code, result = self.route(method, parts, body)
        self.answer(code, result)

    def route(self, method, parts, body):
        if parts == ["security", "login"] and method == "POST":
            return 200, login(body)
        if parts[:2] == ["security", "logout"] and len(parts) == 3:
            return (200, "OK") if sessions.pop(parts[2], None) else (403, "")
        session = sessions.get(self.headers.get("Authorization", ""))
        if session is None:
            return 403, {"Message": "Sesión inválida"}
        if "/".join(parts) in failing:
            failing.discard("/".join(parts))
            return 200, {"Message": "Error interno del servidor"}
        user = session["user"]
        key = (method, parts[0], len(parts))
        if key == ("POST", "security", 2):
            return 200, security(session, parts[1], body)
        if key == ("GET", "alumno", 2):
            return 200, page([{k: v for k, v in a.items() if k != "Carnes"} for a in user["Alumnos"]], parts[1])
        if key == ("GET", "carne", 3):
            alumno = next((a for a in user["Alumnos"] if str(a["AlumnoId"]) == parts[1]), None)
            return (200, page(alumno["Carnes"], parts[2])) if alumno else NOT_FOUND
        if key == ("GET", "comunicado", 3) and parts[1] == "p":
            return 200, page(data["Comunicados"], parts[2])
        if key == ("GET", "comunicado", 2):
            found = [c for c in data["Comunicados"] if str(c["ComunicadoId"]) == parts[1]]
            return (200, found[0]) if found else NOT_FOUND
        if key == ("GET", "factura", 2):
            return 200, page(user["Facturas"], parts[1])
        if key == ("GET", "misdatos", 1):
            return 200, {"Datos": user["Datos"]}
        if key == ("POST", "misdatos", 2) and parts[1] == "setpush":
            user["Datos"]["RecibePush"] = bool(body["RecibePush"])
            return 200, {"State": True}
        if parts[0] == "notificacion":
            return notifications(user["Notificaciones"], method, parts[1:], body)
        return NOT_FOUND


def login(body):
    user = next((u for u in data["Usuarios"] if u["UsuarioNombre"] == body.get("UsuarioNombre")), None)
    if user is None or user["ContrasenaMD5"] != body.get("UsuarioContrasena"):
        return {"State": False, "Message": "Usuario o contraseña incorrectos"}
    token = uuid.uuid4().hex
    sessions[token] = {"user": user, "FCMToken": body.get("FCMToken", "")}
    return {"State": True, "Sesion": {"SesionToken": token, "Usuario": {
        "UsuarioNombre": user["UsuarioNombre"], "UsuarioNombres": user["UsuarioNombres"],
        "UsuarioContrasenaVencida": user["UsuarioContrasenaVencida"],
        "ExtraData": {"IdFamiliar": user["Datos"]["FamiliarId"]}}}}


def security(session, action, body):
    user = session["user"]
    if action == "changepassword":
        if user["ContrasenaMD5"] != body.get("OldPass"):
            return {"State": False, "Message": "La contraseña actual no es correcta"}
    elif action == "updatefcm":
        session["FCMToken"] = body.get("FCMToken", "")
        return {"State": True}
    elif action != "changeexpiredpassword":
        return {"State": False, "Message": "Acción desconocida"}
    user["ContrasenaMD5"] = body["NewPass"]
    user["UsuarioContrasenaVencida"] = False
    return {"State": True, "Message": ""}


def notifications(items, method, rest, body):
    if method == "GET" and rest == ["count"]:
        return 200, {"Count": sum(1 for n in items if not n["NotificacionLeida"])}
    if method == "GET" and rest == []:
        return 200, {"Data": items}
    if method == "POST" and rest == ["read"]:
        for n in items:
            if body.get("Id") in ("All", n["NotificacionId"]):
                n["NotificacionLeida"] = True
        return 200, {"State": True}
    if method == "DELETE":
        kept = [n for n in items if rest and str(n["NotificacionId"]) != rest[0]]
        if rest and len(kept) == len(items):
            return NOT_FOUND
        items[:] = kept
        return 200, {"State": True}
    return NOT_FOUND


for verb in ("GET", "POST", "DELETE"):
    setattr(Handler, "do_" + verb, lambda self, verb=verb: self.handle_any(verb))


def main():
    cert, key = make_certificate(sys.argv[1])
    load()
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    server.daemon_threads = True
    server.socket = context.wrap_socket(server.socket, server_side=True)
    threading.Thread(target=server.serve_forever, daemon=True).start()
    print("ready", flush=True)
    for line in sys.stdin:
        with lock:
            if line.strip() == "reset":
                load()
                print("reset", flush=True)
            elif line.startswith("fail "):
                failing.add(line.split()[1])
                print("fail", flush=True)
            elif line.strip() == "state":
                print(json.dumps({t: {"UsuarioNombre": s["user"]["UsuarioNombre"], "FCMToken": s["FCMToken"]}
                                  for t, s in sessions.items()}), flush=True)
    server.shutdown()


if __name__ == "__main__":
    main()
