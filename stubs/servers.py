#!/usr/bin/env python3
"""Stand-ins for two sign-in services, not rebuilt, reading data.json beside this file:
- the channel's SDK server: GET /sdk/init?appid=&appkey= (TsGameSDKApi.init) answers an app of
  "apps" with its SDK info, and refuses an unknown appid or a wrong appkey;
- the union's login server: POST /verify, form username and token (AbsSdkPlugin.tokenVerify),
  answers success with the user when "users" holds them.
Usage: python3 stubs/servers.py [channel_port union_port], by default the settings' ports.
"""
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def first(params, name):
    return params.get(name, [""])[0]


def init(params):
    app = DATA["apps"].get(first(params, "appid"))
    if app is None:
        return {"code": 1, "msg": "unknown appid"}
    if app["appkey"] != first(params, "appkey"):
        return {"code": 2, "msg": "wrong appkey"}
    return {"code": 0, "msg": "ok", "warning": app.get("warning", ""), "data": app["info"]}


def verify(params):
    name = first(params, "username")
    user = DATA["users"].get(name)
    if user is None or user["token"] != first(params, "token"):
        return {"code": 1, "msg": "token invalid"}
    return {"code": 0, "msg": "ok", "data": {"uid": user["uid"], "username": name, "token": user["token"]}}


class Handler(BaseHTTPRequestHandler):
    routes = {}

    def do_GET(self):
        self.reply(urlparse(self.path).query)

    def do_POST(self):
        self.reply(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))

    def reply(self, params):
        route = self.routes.get((self.command, urlparse(self.path).path))
        answer = route(parse_qs(params)) if route else {"code": 404, "msg": "not found"}
        body = json.dumps(answer).encode("utf-8")
        self.send_response(200 if route else 404)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


class ChannelHandler(Handler):
    routes = {("GET", "/sdk/init"): init}


class UnionHandler(Handler):
    routes = {("POST", "/verify"): verify}


if __name__ == "__main__":
    channel_port, union_port = (int(p) for p in sys.argv[1:3]) if len(sys.argv) > 2 else (18460, 18461)
    channel = ThreadingHTTPServer(("127.0.0.1", channel_port), ChannelHandler)
    union = ThreadingHTTPServer(("127.0.0.1", union_port), UnionHandler)
    threading.Thread(target=channel.serve_forever, daemon=True).start()
    print("channel SDK server on %d, union server on %d" % (channel_port, union_port), flush=True)
    union.serve_forever()
