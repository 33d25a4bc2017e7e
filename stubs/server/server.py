# Stand-in for the app's server: the POST form API at string defaulturl (action=default / action=login)
# and the files (icons, images, pages) that its data names. Python 3 standard library only.
# Start: python3 stubs/server/server.py [port]   (default 18080, localhost only)
import json
import os
import secrets
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data.json")
FILES = os.path.join(HERE, "files")
TYPES = {".png": "image/png", ".html": "text/html; charset=utf-8"}


def with_base(value, base):
	# Replaces "{base}" in every string of value.
	if isinstance(value, str):
		return value.replace("{base}", base)
	if isinstance(value, list):
		return [with_base(v, base) for v in value]
	if isinstance(value, dict):
		return dict((k, with_base(v, base)) for k, v in value.items())
	return value


class Handler(BaseHTTPRequestHandler):

	def send(self, code, body, ctype):
		self.send_response(code)
		self.send_header("Content-Type", ctype)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def send_json(self, obj):
		body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
		self.send(200, body, "application/json; charset=utf-8")

	def do_POST(self):
		length = int(self.headers.get("Content-Length") or 0)
		form = urllib.parse.parse_qs(self.rfile.read(length).decode("utf-8"))
		field = lambda name: form.get(name, [""])[0].strip()
		# Read on every request, so edits apply without a restart.
		with open(DATA, encoding="utf-8") as f:
			data = json.load(f)
		base = "http://" + (self.headers.get("Host") or "localhost:%d" % self.server.server_port)
		action = field("action")
		if action == "default":
			self.send_json({"data": with_base(data["default"], base)})
		elif action == "login":
			name, password = field("username"), field("password")
			for user in data["users"]:
				if name and user["name"] == name and user["password"] == password:
					self.send_json({"code": 0, "message": "Login successful", "data": {
						"token": secrets.token_hex(16),
						"user": {"name": user["name"], "avatar": with_base(user["avatar"], base)}}})
					return
			self.send_json({"code": 1, "message": "Wrong user name or password"})
		else:
			self.send_json({"code": 2, "message": "Unknown action"})

	def do_GET(self):
		path = urllib.parse.unquote(urllib.parse.urlsplit(self.path).path)
		full = os.path.realpath(os.path.join(FILES, path.lstrip("/")))
		if full != FILES and not full.startswith(FILES + os.sep):
			self.send(404, b"Not found", "text/plain")
			return
		if os.path.isdir(full):
			if not path.endswith("/"):
				# "/pages/news" -> "/pages/news/"
				self.send_response(301)
				self.send_header("Location", path + "/")
				self.send_header("Content-Length", "0")
				self.end_headers()
				return
			full = os.path.join(full, "index.html")
		if not os.path.isfile(full):
			self.send(404, b"Not found", "text/plain")
			return
		with open(full, "rb") as f:
			body = f.read()
		ctype = TYPES.get(os.path.splitext(full)[1], "application/octet-stream")
		self.send(200, body, ctype)

	def log_message(self, fmt, *args):
		# One short line per request.
		sys.stderr.write("%s %s\n" % (self.command, self.path))


if __name__ == "__main__":
	port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
	server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
	print("listening on http://localhost:%d" % port, flush=True)
	try:
		server.serve_forever()
	except KeyboardInterrupt:
		pass
