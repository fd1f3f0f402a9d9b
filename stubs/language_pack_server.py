#!/usr/bin/env python3
"""Stand-in for the server behind Intro's language_pack_link, whose host is a placeholder: packs
Debian's English tessdata (package tesseract-ocr-eng) as tesseract-ocr/tessdata/eng.traineddata
into tesseract-ocr.zip and serves it over HTTP on 127.0.0.1, on the port given.
Usage: language_pack_server.py PORT"""
import glob, http.server, io, sys, zipfile

pack = io.BytesIO()
with zipfile.ZipFile(pack, "w") as z:
    z.write(glob.glob("/usr/share/tesseract-ocr/*/tessdata/eng.traineddata")[0],
            "tesseract-ocr/tessdata/eng.traineddata")


class Pack(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        self.send_response(200)
        self.send_header("Content-Length", str(len(pack.getvalue())))
        self.end_headers()
        try:
            self.wfile.write(pack.getvalue())
        except ConnectionError:
            pass  # a client that reads only the headers


http.server.ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Pack).serve_forever()
