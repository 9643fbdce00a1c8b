#!/usr/bin/env python3
"""Local stand-in for the news sites and the YouTube Data API v3 (python3 standard library only).

Usage: python3 stubs/server/server.py PORT      (binds 127.0.0.1 only)

Every file in data/feeds/<name>.json is one site, served in each format the app reads
(the app's feed settings pick one per feed); data/youtube/videos.json holds the videos.
Files are read on every request, so an added entry shows on the next refresh.
  GET /<name>/feed                      RSS 2.0     search: /<name>/?s=<q>&feed=rss2
  GET /<name>/atom                      Atom
  GET /<name>/feed.json                 JSON Feed   search: ?q=<q>
  GET /<name>/wp-json/wp/v2/posts       WordPress   search: ?search=<q>
  GET /blogger/v3/blogs/<name>/posts    Blogger     search: .../posts/search?q=<q>
  GET /youtube/v3/search?channelId=|q=  GET /youtube/v3/playlistItems?playlistId=
  GET /youtube/v3/videos?id=a,b         (maxResults / pageToken page for real)
  GET /img/<anything>.png               a solid-colour placeholder image (entry and video thumbnails)
"""
import json, os, struct, sys, zlib
import xml.etree.ElementTree as ET
from datetime import datetime
from email.utils import format_datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
NS = {"content": "http://purl.org/rss/1.0/modules/content/", "dc": "http://purl.org/dc/elements/1.1/",
      "media": "http://search.yahoo.com/mrss/", "atom": "http://www.w3.org/2005/Atom"}
for prefix, uri in NS.items():
    ET.register_namespace("" if prefix == "atom" else prefix, uri)


def load(*path):
    with open(os.path.join(DATA, *path), encoding="utf-8") as f:
        return json.load(f)


def when(entry):
    return datetime.fromisoformat(entry["date"].replace("Z", "+00:00"))


def matches(q, *texts):
    return not q or any(q.lower() in (t or "").lower() for t in texts)


def png(name):
    """A 16x9 PNG of one colour picked from the name."""
    rgb = bytes((zlib.crc32(name.encode()) >> s) & 0x7F | 0x40 for s in (0, 8, 16))
    raw = b"".join(b"\0" + rgb * 16 for _ in range(9))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 16, 9, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind="application/json; charset=utf-8", status=200):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False, indent=1).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, status, message):
        self.send({"error": {"code": status, "message": message}}, status=status)

    def do_GET(self):
        self.base = "http://" + self.headers.get("Host", "127.0.0.1:%d" % self.server.server_port)
        url = urlsplit(self.path)
        args = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = [p for p in url.path.split("/") if p]
        try:
            if parts[:1] == ["img"]:
                return self.send(png(url.path), "image/png")
            if parts[:2] == ["youtube", "v3"] and len(parts) == 3:
                return self.youtube(parts[2], args)
            if parts[:3] == ["blogger", "v3", "blogs"] and len(parts) >= 5 and parts[4] == "posts":
                return self.blogger(parts[3], parts[5:], args)
            if parts and os.path.isfile(os.path.join(DATA, "feeds", parts[0] + ".json")):
                return self.site(parts[0], parts[1:], args)
            self.error(404, "not found: " + url.path)
        except (ValueError, KeyError) as e:
            self.error(400, "bad request: %s" % e)

    # ---- news sites -------------------------------------------------------------------------
    def entries(self, name, q):
        site = load("feeds", name + ".json")
        items = sorted(site["entries"], key=when, reverse=True)
        return site, [e for e in items if matches(q, e["title"], e.get("content"), e.get("summary"))]

    def link(self, name, e):
        return "%s/%s/posts/%s" % (self.base, name, e["id"])

    def image(self, e):
        return self.base + e["image"] if e.get("image") else None

    def site(self, name, rest, args):
        if rest == [] and ("s" in args or "feed" in args):
            return self.rss(name, args.get("s"))
        if rest == ["feed"]:
            return self.rss(name, None)
        if rest == ["atom"]:
            return self.atom(name)
        if rest == ["feed.json"]:
            site, items = self.entries(name, args.get("q"))
            return self.send({"version": "https://jsonfeed.org/version/1.1", "title": site["title"], "items": [
                {"id": e["id"], "url": self.link(name, e), "title": e["title"], "content_html": e["content"],
                 "summary": e.get("summary"), "image": self.image(e), "date_published": e["date"],
                 "author": {"name": e.get("author")}} for e in items]})
        if rest == ["wp-json", "wp", "v2", "posts"]:
            site, items = self.entries(name, args.get("search"))
            return self.send([{"id": int(e["id"]), "link": self.link(name, e), "date": e["date"].rstrip("Z"),
                               "title": {"rendered": e["title"]}, "content": {"rendered": e["content"]},
                               "excerpt": {"rendered": e.get("summary", "")},
                               "jetpack_featured_media_url": self.image(e) or ""} for e in items])
        self.error(404, "not found: " + "/".join([name] + rest))

    def rss(self, name, q):
        site, items = self.entries(name, q)
        rss = ET.Element("rss", version="2.0")
        channel = ET.SubElement(rss, "channel")
        for tag, text in (("title", site["title"]), ("link", "%s/%s" % (self.base, name)),
                          ("description", site.get("description", ""))):
            ET.SubElement(channel, tag).text = text
        for e in items:
            item = ET.SubElement(channel, "item")
            for tag, text in (("title", e["title"]), ("link", self.link(name, e)),
                              ("pubDate", format_datetime(when(e), usegmt=True)), ("{%s}creator" % NS["dc"], e.get("author")),
                              ("description", e.get("summary", "")), ("{%s}encoded" % NS["content"], e["content"])):
                ET.SubElement(item, tag).text = text
            if e.get("image"):
                ET.SubElement(item, "enclosure", url=self.image(e), type="image/png", length="0")
        self.send(ET.tostring(rss, encoding="utf-8", xml_declaration=True), "application/rss+xml; charset=utf-8")

    def atom(self, name):
        site, items = self.entries(name, None)
        a = lambda tag: "{%s}%s" % (NS["atom"], tag)
        feed = ET.Element(a("feed"))
        ET.SubElement(feed, a("title")).text = site["title"]
        ET.SubElement(feed, a("id")).text = "%s/%s" % (self.base, name)
        ET.SubElement(feed, a("link"), href="%s/%s" % (self.base, name))
        ET.SubElement(feed, a("updated")).text = items[0]["date"] if items else "1970-01-01T00:00:00Z"
        for e in items:
            entry = ET.SubElement(feed, a("entry"))
            for tag, text in (("id", self.link(name, e)), ("title", e["title"]), ("published", e["date"]),
                              ("updated", e["date"]), ("summary", e.get("summary", ""))):
                ET.SubElement(entry, a(tag)).text = text
            ET.SubElement(entry, a("link"), rel="alternate", type="text/html", href=self.link(name, e))
            ET.SubElement(ET.SubElement(entry, a("author")), a("name")).text = e.get("author")
            ET.SubElement(entry, a("content"), type="html").text = e["content"]
            if e.get("image"):
                ET.SubElement(entry, "{%s}thumbnail" % NS["media"], url=self.image(e))
        self.send(ET.tostring(feed, encoding="utf-8", xml_declaration=True), "application/atom+xml; charset=utf-8")

    def blogger(self, name, rest, args):
        if rest not in ([], ["search"]) or not os.path.isfile(os.path.join(DATA, "feeds", name + ".json")):
            return self.error(404, "Blog not found")
        site, items = self.entries(name, args.get("q"))
        self.send({"items": [
            {"id": e["id"], "url": self.link(name, e), "title": e["title"],
             "content": e["content"], "published": e["date"].replace("Z", "+00:00"),
             "author": {"displayName": e.get("author")},
             **({"images": [{"url": self.image(e)}]} if e.get("image") else {})} for e in items]})

    # ---- YouTube Data API v3 ----------------------------------------------------------------
    def youtube(self, method, args):
        videos = load("youtube", "videos.json")
        if method == "videos":
            ids = args["id"].split(",")
            return self.send({"items": [
                {"id": v["videoId"], "contentDetails": {"duration": v["duration"]},
                 "statistics": {"viewCount": str(v["viewCount"])}} for v in videos if v["videoId"] in ids]})
        if method == "search":
            if "channelId" in args:
                found = [v for v in videos if v["channelId"] == args["channelId"]]
            elif "q" in args:
                found = [v for v in videos if matches(args["q"], v["title"])]
            else:
                raise ValueError("channelId or q required")
            found.sort(key=lambda v: v["publishedAt"], reverse=True)
        elif method == "playlistItems":
            found = [v for v in videos if args["playlistId"] in v.get("playlists", [])]
        else:
            return self.error(404, "unknown method " + method)
        size = int(args.get("maxResults", 5))
        token = args.get("pageToken", "")
        start = int(token[1:]) if token else 0
        answer = {"items": []}
        if start + size < len(found):
            answer["nextPageToken"] = "p%d" % (start + size)
        for v in found[start:start + size]:
            snippet = {"title": v["title"], "channelTitle": v["channelTitle"], "publishedAt": v["publishedAt"],
                       "thumbnails": {"medium": {"url": "%s/img/%s.png" % (self.base, v["videoId"])}}}
            if method == "search":
                answer["items"].append({"id": {"videoId": v["videoId"]}, "snippet": snippet})
            else:
                snippet["resourceId"] = {"videoId": v["videoId"]}
                answer["items"].append({"id": "%s.%s" % (args["playlistId"], v["videoId"]), "snippet": snippet})
        self.send(answer)


if __name__ == "__main__":
    if len(sys.argv) < 2:
        sys.exit(__doc__)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("serving %s on http://127.0.0.1:%d" % (DATA, server.server_port), flush=True)
    server.serve_forever()
