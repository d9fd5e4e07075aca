#!/usr/bin/env python3
"""Stand-in for the sellers' panel web server, which can't be had here.

It answers the GET requests of the app with JSON in the shapes the app reads. Its data (accounts,
servers, the panel message) is read from data.json beside it at start, held in memory and changed
by the calls. Usage: python3 stubs/panel/server.py [port]; port 0 takes a free one. It prints its port.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)
ACCOUNTS = DATA["accounts"]
LOGIN_FIELDS = ("uname", "upass", "uuserlevel", "umail", "ucredits", "uisfreeze", "ustatus",
                "upremduration", "uvipduration", "upriduration", "ussid", "v2rayid")
LIST_FIELDS = ("uname", "umail", "uuserlevel", "ustatus")
LEVEL_LISTS = {"resellers": "reseller", "subadmins": "subadmin", "subresellers": "subreseller",
               "administrators": "administrator"}


def signed_in(q):
    return next((a for a in ACCOUNTS if a["upass"] and a["uname"] == q.get("username")
                 and a["upass"] == q.get("password")), None)


def clients_of(user):
    return [a for a in ACCOUNTS if a["upline"] == user["uname"]]


def login(user, host):
    if user is None:
        return {"info": [dict.fromkeys(LOGIN_FIELDS + ("uavatar", "totalclients", "totalfreezed",
                                                       "totalsuspended"), "") | {"status": "invalid"}]}
    clients = clients_of(user)
    info = {k: user.get(k, "") for k in LOGIN_FIELDS}
    info.update(status="valid", uavatar="http://%s/avatar.png" % host,
                totalclients=str(len(clients)),
                totalfreezed=str(sum(a["uisfreeze"] == "1" for a in clients)),
                totalsuspended=str(sum(a["ustatus"] == "suspended" for a in clients)))
    return {"info": [info]}


def edit_notification(user, q):
    if user is None:
        return {"data": [{"status": "invalid", "message": "Invalid Username Or Password"}]}
    if user["uuserlevel"] != "superadmin":
        return {"data": [{"status": "invalid", "message": "Only a superadmin can set the message"}]}
    DATA["notification"] = {k: q.get(k, "") for k in ("title", "message", "version")}
    return {"data": [{"status": "valid", "message": "Notification saved"}]}


def listing(name, user):
    if name == "servers":
        return DATA["servers"]
    if name == "points":
        return [{"uname": user["uname"], "ucredits": user["ucredits"]}]
    # superadmin and administrator see every account, the others (and everyone's own clients) those they are upline of
    if name != "myclients" and user["uuserlevel"] in ("superadmin", "administrator"):
        accounts = ACCOUNTS
    else:
        accounts = clients_of(user)
    if name in LEVEL_LISTS:
        accounts = [a for a in accounts if a["uuserlevel"] == LEVEL_LISTS[name]]
    elif name == "freezed":
        accounts = [a for a in accounts if a["uisfreeze"] == "1"]
    elif name in ("inactive", "suspended", "banned", "deleted"):
        accounts = [a for a in accounts if a["ustatus"] == name]
    elif name not in ("myclients", "allusers"):
        return None
    return [{k: a[k] for k in LIST_FIELDS} for a in accounts]


class Handler(BaseHTTPRequestHandler):
    def parse_request(self):
        # A JVM client sends a typed space raw; take the request's target as it comes.
        line = self.raw_requestline.rstrip(b"\r\n")
        if line.count(b" ") > 2:
            method, rest = line.split(b" ", 1)
            target, version = rest.rsplit(b" ", 1)
            self.raw_requestline = b" ".join([method, target.replace(b" ", b"%20"), version]) + b"\r\n"
        return super().parse_request()

    def do_GET(self):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        name = url.path.strip("/")
        if name == "avatar.png":
            with open(os.path.join(HERE, "avatar.png"), "rb") as f:
                return self.answer(f.read(), "image/png")
        user = signed_in(q)
        if name == "login.php":
            body = login(user, self.headers.get("Host"))
        elif name == "notification.php":
            body = {"data": [DATA["notification"]]}
        elif name == "notificationedit.php":
            body = edit_notification(user, q)
        elif name.endswith(".php") and user is not None:
            rows = listing(name[:-4], user)
            body = None if rows is None else {"data": rows}
        else:
            body = None
        if body is None:
            return self.send_error(404 if user or not name.endswith(".php") else 403)
        self.answer(json.dumps(body).encode(), "application/json")

    def answer(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    httpd = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080), Handler)
    print(httpd.server_port, flush=True)
    httpd.serve_forever()
