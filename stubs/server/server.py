#!/usr/bin/env python3
"""Stand-in for the app's servers (they can't be had here): one small server on this machine's
ports 80 (http) and 443 (https, certificate made at start) that answers every feed the app reads
from data.json beside this file, computing each answer from that data and the request.

The test JVM reaches it through stubs/server/hosts (-Djdk.net.hosts.file) and trusts its
certificate through the trust store written to OUT/trust.p12 (password "stubpass").

usage: server.py OUT         start, writing the certificate and trust store to folder OUT
       server.py --wait OUT  wait until a started server answers (at most 60 s)
"""
import hashlib
import json
import math
import os
import re
import socket
import ssl
import struct
import subprocess
import sys
import threading
import time
import zlib
from datetime import date
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
HOSTS = ["www.hotelapp.example", "www.roomfinder.example", "www.travelsite.example",
         "ssl.hotelbooking.example", "ssl.portal.example"]
DATA = json.load(open(os.path.join(HERE, "data.json"), encoding="utf-8"))
RATES = {}      # hash -> the rate it names, as rmTypeApp computed it
BOOKINGS = []   # the bookings made, in order
ATTEMPTS = [0]  # booking posts so far: each gets its own bid
LOCK = threading.Lock()


# ---- data -----------------------------------------------------------------------------------

def hotel_key(h):
    """The id the app opens a hotel by: its code for "e" hotels, its id for the others."""
    return h["code"] if "e" in h["type"] else h["id"]


def find_hotel(key):
    for h in DATA["hotels"]:
        if key in (h["id"], h["code"]):
            return h
    return None


def convert(amount, cur_from, cur_to):
    ex = DATA["exchange"]
    return amount / ex[cur_from] * ex[cur_to]


def lowest_price(h, cur):
    """The lowest one-night price of a hotel's rooms in currency cur, before any promotion."""
    return min(convert(r["price"], h["currency"], cur) for r in h["rooms"])


def distance_km(lat1, lng1, lat2, lng2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    dp, dl = p2 - p1, math.radians(lng2 - lng1)
    a = math.sin(dp / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(dl / 2) ** 2
    return 6371 * 2 * math.asin(math.sqrt(a))


def money(x):
    return "%.2f" % x


def png(seed):
    """A small solid PNG whose colour comes from seed."""
    rgb = hashlib.md5(seed.encode()).digest()[:3]
    w, h = 32, 20
    raw = b"".join(b"\0" + rgb * w for _ in range(h))

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def photo_urls(h):
    # "e" hotels name their photos under ehotelphoto/, which the app reads from hotels/
    folder = "ehotelphoto" if "e" in h["type"] else "hotels"
    return ["http://www.roomfinder.example/%s/%s/%d.png" % (folder, h["id"], i + 1) for i in range(h["photos"])]


# ---- feeds ----------------------------------------------------------------------------------

def app_promo(lang):
    cities = []
    for c in DATA["cities"]:
        hotels = [h for h in DATA["hotels"] if h["city_id"] == c["city_id"]]
        cities.append({"city_id": c["city_id"], "city_name": c.get("names", {}).get(lang, c["city_name"]),
                       "best": "HKD %d" % min(lowest_price(h, "HKD") for h in hotels),
                       "img": "http://www.hotelapp.example/img/city%s.png" % c["city_id"]})
    hotels = [{"hotel_id": hotel_key(h), "type": h["type"], "name": h["name"], "h_name": h["name"],
               "img": photo_urls(h)[0], "stars": h["stars"],
               "offer": "HKD %d" % lowest_price(h, "HKD"), "title": h["promoted"]["title"]}
              for h in DATA["hotels"] if "promoted" in h]
    banner = DATA["promo_banner"]
    return {"cities": cities, "hotels": hotels, "p_img": banner["img"], "p_link": banner["link"]}


SORTS = {
    "b": (lambda h, q: h["rank"], False),
    "p1": (lambda h, q: lowest_price(h, "HKD"), False),
    "p2": (lambda h, q: lowest_price(h, "HKD"), True),
    "s1": (lambda h, q: float(h["stars"]), False),
    "s2": (lambda h, q: float(h["stars"]), True),
    "g1": (lambda h, q: float(h["rating"]), False),
    "g2": (lambda h, q: float(h["rating"]), True),
    "d": (lambda h, q: distance_km(float(q["lat"]), float(q["lng"]), h["latitude"], h["longitude"]), False),
}
NEARBY_KM = 50


def city_list(q):
    if "city_id" in q:
        hotels = [h for h in DATA["hotels"] if h["city_id"] == q["city_id"]]
    elif "lat" in q and "lng" in q:
        hotels = [h for h in DATA["hotels"]
                  if distance_km(float(q["lat"]), float(q["lng"]), h["latitude"], h["longitude"]) <= NEARBY_KM]
    else:
        return None
    sort = q.get("sort", "b")
    if sort == "d" and "lat" not in q:
        sort = "b"
    key, reverse = SORTS.get(sort, SORTS["b"])
    hotels = sorted(hotels, key=lambda h: key(h, q), reverse=reverse)
    return {"hotels": [{"id": h["id"], "hotelcode": h["code"], "htype": h["type"], "stars": h["stars"],
                        "name": h["name"], "address": h["address"],
                        "latitude": h["latitude"], "longitude": h["longitude"]} for h in hotels]}


def city_map(q):
    return {"hotels": [{"id": h["id"], "code": h["code"], "type": h["type"], "name": h["name"],
                        "stars": h["stars"], "latitude": h["latitude"], "longitude": h["longitude"]}
                       for h in DATA["hotels"] if h["city_id"] == q.get("city_id")]}


def hotel_info(q):
    h = find_hotel(q.get("hotelID", ""))
    if h is None:
        return None
    info = {"id": h["id"], "htype": h["type"], "name": h["name"], "address": h["address"],
            "description": h["description"], "star_rating": h["stars"], "comments_rank": h["rating"],
            "photos": photo_urls(h), "latitude": h["latitude"], "longitude": h["longitude"],
            "rooms": []}
    if h["reviews"]:
        # the app drops the first character and puts its language in for en_UK
        info["comments_details"] = "#http://www.roomfinder.example/en_UK/reviews/%s.html" % h["id"]
    for r in h["rooms"]:
        room = {"title": r["title"], "description": r["description"], "amenities": r["amenities"]}
        room["code" if "e" in h["type"] else "room_id"] = r["code"] if "e" in h["type"] else r["id"]
        info["rooms"].append(room)
    return info


def guests(q, key):
    """Per-room counts from "2,1" (the "e" form ends with a comma)."""
    return [int(x) for x in q.get(key, "").split(",") if x.strip() != ""]


def rate_hash(*parts):
    return hashlib.sha1("|".join(str(p) for p in parts).encode()).hexdigest()[:20]


def room_rates(q):
    """rmTypeApp: each promotion's rates for the stay, the rooms and guests, in the asked currency."""
    h = find_hotel(q.get("hotel_id", ""))
    cur = q.get("currency", "HKD")
    if h is None or cur not in DATA["exchange"]:
        return None
    checkin, checkout = q.get("checkin", ""), q.get("checkout", "")
    try:
        nights = (date.fromisoformat(checkout) - date.fromisoformat(checkin)).days
    except ValueError:
        return None
    rooms = int(q.get("room_num", "1") or 1)
    adults = guests(q, "adult") or [1] * rooms
    children = guests(q, "children") or [0] * rooms
    ex = DATA["exchange"]
    exchange = {c: "%.4f" % (ex[c] / ex["HKD"]) for c in ex}
    is_e = "e" in h["type"]
    plans = {}
    for p in h["promotions"]:
        rates = {}
        for r in h["rooms"]:
            if nights <= 0 or max(adults) > r["max_adults"]:
                continue
            before = r["price"] * nights * rooms          # hotel currency, before the promotion
            net = before * (1 - p["discount"])
            total = convert(net, h["currency"], cur)
            key = r["code"] if is_e else r["id"]
            rate = {"title": r["title"], "code": key, "currency": cur,
                    "total_price": money(total), "old_price_total": money(convert(before, h["currency"], cur)),
                    "value_adds": p["value_adds"], "total_price_sum": money(total * (1 + h["tax"])),
                    "hcurrency": h["currency"], "display_ratio": "%.6f" % convert(1, h["currency"], cur),
                    "HK_net": int(round(convert(net, h["currency"], "HKD"))),
                    "HK_ratio": "%.6f" % convert(1, "HKD", cur)}
            rate["hash"] = rate_hash(h["id"], key, p["id"], checkin, checkout, rooms, adults, children, cur)
            if is_e:
                rate.update({"bedTypes": r["bed_types"], "smokingPreferences": r["smoking"],
                             "cancellation_policy": p["cxlp"], "checkin": checkin, "checkout": checkout})
            with LOCK:
                RATES[rate["hash"]] = {"hotel": h, "room": r, "promotion": p, "rooms": rooms, "rate": rate}
            rates["%s_%s" % (p["id"], key)] = rate
        if not rates:
            continue
        plan = {"lowest": min(float(x["total_price"]) for x in rates.values()),
                "promotion_name": p["name"], "rooms": rates}
        if not is_e:
            plan.update({"promo_desc": p["desc"], "cxlp": p["cxlp"], "checkin": checkin, "checkout": checkout})
        plans[p["id"]] = plan
    plans = plans or []  # no rate: an empty list, not an object (the app reads that as no rate)
    return {"exchange": exchange, "room_arr": plans if is_e else {"promotion": plans}}


def check_code(parts):
    """checkCode/<code>/<email>/<amount>/<hotel>/<type>"""
    code = parts[0] if parts else ""
    for c in DATA["promo_codes"]:
        if c["code"].lower() == code.lower():
            return [1, c["name"], {"point": c["point"]}]
    return [0, "Unknown promotion code"]


def member_get_point(q):
    for m in DATA["members"]:
        if m["emailAddress"].lower() == q.get("login", "").lower() and m["password"] == q.get("password"):
            return {k: m[k] for k in ("userId", "userName", "userCode", "emailAddress")}
    return {"error": "Wrong e-mail or password"}


def check_unlogin_email(email):
    known = any(m["emailAddress"].lower() == email.lower() for m in DATA["members"])
    return ["1" if known else "0"]


def luhn(number):
    digits = [int(c) for c in number][::-1]
    return sum(d if i % 2 == 0 else (d * 2 - 9 if d * 2 > 9 else d * 2) for i, d in enumerate(digits)) % 10 == 0


def post_booking(kind, form):
    """directPay ("c" rates) and prePaid (the others): checks the booking, records it."""
    f = {k: v[-1] for k, v in form.items()}
    with LOCK:
        ATTEMPTS[0] += 1
        bid = "B%05d" % ATTEMPTS[0]
        stored = RATES.get(f.get("room_hash", ""))
    if stored is None:
        return {"error": "This rate is no longer available", "bid": bid}
    if ("c" in stored["hotel"]["type"]) != (kind == "directPay"):
        return {"error": "Wrong payment channel for this hotel", "bid": bid}
    for key in ("booking[first_name]", "booking[family]", "booking[worktelephone]", "booking[email]",
                "booking[credit_card_no]", "booking[expiry_month]", "booking[expiry_year]"):
        if not f.get(key, "").strip():
            return {"error": "Missing " + key, "bid": bid}
    if not re.match(r"^[^@\s]+@[^@\s]+\.[^@\s]+$", f["booking[email]"]):
        return {"error": "Invalid e-mail address", "bid": bid}
    card = re.sub(r"[ -]", "", f["booking[credit_card_no]"])
    if not card.isdigit() or not luhn(card):
        return {"error": "Invalid card number", "bid": bid}
    if "e" in stored["hotel"]["type"] and not f.get("booking[security_code]", "").strip():
        return {"error": "Missing security code", "bid": bid}
    for rm in range(stored["rooms"]):
        if not f.get("room%d[first_name]" % rm) or not f.get("room%d[last_name]" % rm):
            return {"error": "Missing guest name for room %d" % (rm + 1), "bid": bid}
    with LOCK:
        tid = "T%06d" % (len(BOOKINGS) + 1)
        BOOKINGS.append({"id": tid, "bid": f.get("bid"), "hash": f["room_hash"], "form": f})
    return {"trancation_id": tid, "lucky": DATA["lucky_draw"] if "c" in stored["hotel"]["type"] else ""}


# ---- http -----------------------------------------------------------------------------------

class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("stub-server: %s %s\n" % (self.headers.get("Host", ""), fmt % args))

    def send(self, status, body, ctype="application/json; charset=utf-8"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def route(self, form=None):
        host = (self.headers.get("Host") or "").split(":")[0]
        url = urlsplit(self.path)
        path = url.path
        q = {k: v[-1] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        if path.endswith(".png"):
            return self.send(200, png(path), "image/png")
        answer = None
        if form is not None:
            m = re.match(r"^/\w+/(directPay|prePaid)$", path)
            if host == "ssl.portal.example" and m:
                answer = post_booking(m.group(1), form)
            elif host == "ssl.hotelbooking.example" and path == "/en_US/reservation/memberGetPoint":
                answer = member_get_point({k: v[-1] for k, v in form.items()})  # posted: no password in the address
        elif host == "www.hotelapp.example" and re.match(r"^/\w+/appPromo/?$", path):
            answer = app_promo(path.split("/")[1])
        elif host == "www.travelsite.example" and path == "/ajax/m/newCityList.html":
            answer = city_list(q)
        elif host == "www.travelsite.example" and path == "/ajax/m/newCityMap.html":
            answer = city_map(q)
        elif host == "www.roomfinder.example" and path == "/ajax/m/hotelInfo.html":
            answer = hotel_info(q)
        elif host == "www.roomfinder.example" and path == "/ajax/m/rmTypeApp.html":
            answer = room_rates(q)
        elif host == "ssl.hotelbooking.example" and path.startswith("/en_US/reservation/checkCode/"):
            answer = check_code([unquote(p) for p in path.split("/")[4:]])
        elif host == "ssl.hotelbooking.example" and path.startswith("/validate/checkUnloginEmail/"):
            answer = check_unlogin_email(unquote(path.split("/", 3)[3]))
        if answer is None:
            return self.send(404, {"error": "not found"})
        self.send(200, answer)

    def do_GET(self):
        self.route()

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8")
        self.route(parse_qs(body, keep_blank_values=True))


def make_certificate(out):
    key, cert, trust = (os.path.join(out, n) for n in ("key.pem", "cert.pem", "trust.p12"))
    for f in (cert, trust):
        if os.path.exists(f):
            os.remove(f)
    san = ",".join("DNS:" + h for h in HOSTS + ["localhost"])
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-keyout", key, "-out", cert,
                    "-days", "30", "-subj", "/CN=stub-server", "-addext", "subjectAltName=" + san],
                   check=True, capture_output=True)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "stub", "-file", cert, "-keystore", trust,
                    "-storetype", "PKCS12", "-storepass", "stubpass"], check=True, capture_output=True)
    return key, cert


def serve(out):
    os.makedirs(out, exist_ok=True)
    ready = os.path.join(out, "ready")
    if os.path.exists(ready):
        os.remove(ready)
    key, cert = make_certificate(out)
    plain = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
    secure = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    secure.socket = ctx.wrap_socket(secure.socket, server_side=True)
    for s in (plain, secure):
        s.daemon_threads = True
        threading.Thread(target=s.serve_forever, daemon=True).start()
    open(ready, "w").write(str(os.getpid()))
    print("stub-server: listening on 127.0.0.1:80 and :443", flush=True)
    while True:
        time.sleep(3600)


def wait(out):
    deadline = time.time() + 60
    while time.time() < deadline:
        if os.path.exists(os.path.join(out, "ready")):
            try:
                socket.create_connection(("127.0.0.1", 80), timeout=1).close()
                return 0
            except OSError:
                pass
        time.sleep(0.2)
    print("stub-server: not answering", file=sys.stderr)
    return 1


if __name__ == "__main__":
    if len(sys.argv) == 3 and sys.argv[1] == "--wait":
        sys.exit(wait(sys.argv[2]))
    if len(sys.argv) != 2:
        sys.exit(__doc__)
    serve(sys.argv[1])
