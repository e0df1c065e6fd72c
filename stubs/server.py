#!/usr/bin/env python3
"""Stand-in for the BellaDex web server (a stub, not the real one): it serves the JSON API that the
app's Api.kt calls, with its state in memory, seeded at start from seed.json beside it. The real
server runs a messenger bot and users' userbots and delivers sign-in codes through the messenger;
here codes are printed on this console instead, and the bot's checks of a group's rights read the
rights seeded for that group.

    python3 stubs/server.py [--port 8080]      (listens on 127.0.0.1 only)
"""
import argparse, json, os, random, re, secrets, threading, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

COOLDOWN = 60
SCAN_STEP = 1.0          # seconds a scan spends on each group
LOCK = threading.RLock()
START = time.time()


def iso(t):
    return time.strftime("%Y-%m-%dT%H:%M:%S", time.localtime(t)) if t else None


def digits(s):
    return re.sub(r"\D", "", str(s or "").translate(str.maketrans("۰۱۲۳۴۵۶۷۸۹", "0123456789")))


class Refused(Exception):
    def __init__(self, status, key, message):
        super().__init__(message)
        self.status, self.key, self.message = status, key, message


class State:
    def __init__(self, seed):
        self.rights = seed["required_rights"]
        self.labels = seed["status_labels"]
        self.users = {u["user_id"]: dict(u, blocked=u.get("blocked", False), blocked_reason=u.get("blocked_reason", ""),
                                         login_count=0, last_login=None, member_since=START - 86400 * 90) for u in seed["users"]}
        self.groups = {g["gid"]: dict(g, left=g.get("left", False), off_by=None if g["bot_active"] else "owner",
                                      status="unknown", missing=[], checked_at=None) for g in seed["groups"]}
        self.learned = {}
        self.next_id = 1
        for item in seed["learned"]:
            self.add_learned(item["gid"], item["trigger"], item["reply"], item["mode"])
        self.notes = [dict(n, id=i + 1, created_at=iso(START)) for i, n in enumerate(seed["notes"])]
        self.content = dict(seed["content"])
        self.accounts = {a["phone"]: a for a in seed["userbot_accounts"]}
        self.codes = {}          # phone -> (code, sent_at)
        self.sessions = {}       # sid -> {id, user, csrf, last_seen, ua}
        self.login_log, self.activity, self.errors = [], [], {}
        self.userbots = {}       # user_id -> state
        self.scan = {"running": False, "done": 0, "total": 0, "started": 0, "gids": []}

    def add_learned(self, gid, trigger, reply, mode):
        self.learned.setdefault(gid, []).append({"id": self.next_id, "trigger": trigger, "reply": reply, "mode": mode})
        self.next_id += 1

    def log_event(self, event, phone, ip, device):
        self.login_log.insert(0, {"event": event, "phone_number": phone, "ip": ip, "device": device, "createdAt": iso(time.time())})

    def did(self, user, action, target="", group=None, ip=None):
        self.activity.insert(0, {"actor": user["name"], "user_id": user["user_id"], "action": action, "target": target,
                                 "group": group, "ts": time.time(), "ip": ip})

    def user_by_phone(self, phone):
        return next((u for u in self.users.values() if digits(u["phone"]) == digits(phone)), None)

    def advance_scan(self):
        s = self.scan
        if not s["running"]:
            return
        done = min(s["total"], int((time.time() - s["started"]) / SCAN_STEP))
        for gid in s["gids"][s["done"]:done]:
            self.check_group(self.groups[gid])
        s["done"] = done
        s["running"] = done < s["total"]

    def check_group(self, g):
        if g["left"]:
            g["status"], g["missing"] = "no_access", []
        elif not g["bot_admin"]:
            g["status"], g["missing"] = "member", []
        else:
            g["missing"] = [name for key, name in self.rights.items() if key not in g["rights"]]
            g["status"] = "limited" if g["missing"] else "ok"
        g["checked_at"] = iso(time.time())


class Handler(BaseHTTPRequestHandler):
    state = None
    routes = []

    def log_message(self, fmt, *args):
        pass

    def do_GET(self): self.handle_api("GET")
    def do_POST(self): self.handle_api("POST")
    def do_DELETE(self): self.handle_api("DELETE")

    def handle_api(self, method):
        url = urlparse(self.path)
        self.query = parse_qs(url.query)
        self.cookies_out = []
        length = int(self.headers.get("Content-Length") or 0)
        try:
            self.body = json.loads(self.rfile.read(length) or b"{}") if length else {}
        except ValueError:
            self.body = {}
        with LOCK:
            st = self.state
            try:
                for m, pattern, fn in self.routes:
                    match = re.fullmatch(pattern, url.path)
                    if m == method and match:
                        self.session = self.find_session()
                        if method != "GET" and self.session and self.headers.get("X-CSRF-Token") != self.session["csrf"]:
                            raise Refused(403, "csrf", "نشست نامعتبر است؛ دوباره وارد شو.")
                        status, data = 200, fn(self, *[int(x) if x.isdigit() else x for x in match.groups()])
                        break
                else:
                    raise Refused(404, "not_found", "این مسیر وجود ندارد.")
            except Refused as e:
                status, data = e.status, {"error": e.key, "message": e.message}
                err = st.errors.setdefault(e.key, {"key": e.key, "count": 0})
                err.update(count=err["count"] + 1, last_seen=iso(time.time()), sample=f"{method} {url.path}: {e.message}")
        out = json.dumps(data, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(out)))
        for c in self.cookies_out:
            self.send_header("Set-Cookie", c)
        self.end_headers()
        self.wfile.write(out)

    # ---- helpers ----
    def find_session(self):
        for part in (self.headers.get("Cookie") or "").split(";"):
            k, _, v = part.strip().partition("=")
            if k == "sid" and v in self.state.sessions:
                s = self.state.sessions[v]
                s["last_seen"] = time.time()
                return s
        return None

    def user(self):
        if not self.session:
            raise Refused(401, "auth", "ابتدا وارد شو.")
        return self.state.users[self.session["user"]]

    def admin(self):
        u = self.user()
        if u["role"] != "admin":
            raise Refused(403, "forbidden", "این بخش فقط برای مدیران است.")
        return u

    def own_group(self, gid):
        g = self.state.groups.get(gid)
        if not g or g["owner"] != self.user()["user_id"]:
            raise Refused(404, "no_group", "این گروه پیدا نشد.")
        return g

    @property
    def ip(self):
        return self.client_address[0]


def route(method, pattern):
    def deco(fn):
        Handler.routes.append((method, pattern, fn))
        return fn
    return deco


# ---- auth ----
@route("POST", r"/api/auth/request-code")
def request_code(h):
    st, phone, ua = h.state, digits(h.body.get("phone")), h.headers.get("User-Agent", "")
    u = st.user_by_phone(phone)
    if not u:
        st.log_event("code_unknown_phone", phone, h.ip, ua)
        raise Refused(404, "unknown_phone", "این شماره در ربات ثبت نشده است؛ اول در پیوی ربات دستور /web را بزن.")
    if u["blocked"]:
        st.log_event("code_blocked_user", phone, h.ip, ua)
        raise Refused(403, "blocked", "حساب تو مسدود شده است.")
    sent = st.codes.get(phone)
    if sent and time.time() - sent[1] < COOLDOWN:
        st.log_event("code_rate_phone", phone, h.ip, ua)
        raise Refused(429, "cooldown", f"برای کد تازه {int(COOLDOWN - (time.time() - sent[1]))} ثانیه صبر کن.")
    code = f"{random.randint(0, 999999):06d}"
    st.codes[phone] = (code, time.time())
    print(f"[sign-in code] {phone}: {code}", flush=True)
    st.log_event("code_sent", phone, h.ip, ua)
    return {"message": "کد ورود در پیوی ربات برایت فرستاده شد.", "cooldown": COOLDOWN}


@route("POST", r"/api/auth/verify")
def verify(h):
    st, phone, ua = h.state, digits(h.body.get("phone")), h.headers.get("User-Agent", "")
    u = st.user_by_phone(phone)
    if u and u["blocked"]:
        st.log_event("verify_blocked", phone, h.ip, ua)
        raise Refused(403, "blocked", "حساب تو مسدود شده است.")
    sent = st.codes.get(phone)
    if not u or not sent or digits(h.body.get("code")) != sent[0]:
        st.log_event("verify_fail", phone, h.ip, ua)
        raise Refused(400, "bad_code", "کد وارد‌شده درست نیست.")
    del st.codes[phone]
    sid, csrf = secrets.token_hex(16), secrets.token_hex(16)
    st.sessions[sid] = {"id": secrets.token_hex(6), "user": u["user_id"], "csrf": csrf, "last_seen": time.time(), "ua": ua}
    u["login_count"] += 1
    u["last_login"] = time.time()
    st.log_event("login", phone, h.ip, ua)
    st.did(u, "ورود به پنل وب", ip=h.ip)
    h.cookies_out.append(f"sid={sid}; Path=/; HttpOnly; Max-Age=2592000")
    return {"ok": True, "csrf": csrf}


@route("GET", r"/api/me")
def me(h):
    u = h.user()
    return {"user_id": u["user_id"], "name": u["name"], "username": u["username"], "phone": u["phone"],
            "is_admin": u["role"] == "admin", "csrf": h.session["csrf"]}


@route("POST", r"/api/auth/logout")
def logout(h):
    if h.session:
        h.state.sessions = {k: s for k, s in h.state.sessions.items() if s is not h.session}
    h.cookies_out.append("sid=; Path=/; Max-Age=0")
    return {"ok": True}


# ---- overview ----
@route("GET", r"/api/public/content")
def public_content(h):
    return {"content": h.state.content}


@route("GET", r"/api/overview")
def overview(h):
    st, u = h.state, h.user()
    mine = [g for g in st.groups.values() if g["owner"] == u["user_id"]]
    return {
        "user": {"user_id": u["user_id"], "name": u["name"], "username": u["username"], "phone": u["phone"],
                 "status": "مسدود" if u["blocked"] else "فعال", "member_since": iso(u["member_since"]),
                 "last_login": iso(u["last_login"]), "login_count": u["login_count"]},
        "stats": {"groups": len(mine), "active_groups": sum(g["bot_active"] for g in mine),
                  "disabled_groups": sum(not g["bot_active"] for g in mine),
                  "learned_words": sum(len(st.learned.get(g["gid"], [])) for g in mine)},
        "activity": [{"ts": a["ts"], "text": a["action"] + (f" «{a['target']}»" if a["target"] else ""),
                      "ip": a["ip"], "group": a["group"]} for a in st.activity if a["user_id"] == u["user_id"]][:10],
    }


@route("GET", r"/api/bot")
def bot(h):
    return {"bot": {"connected": True, "uptime_s": int(time.time() - START)}}


# ---- groups and learning ----
def group_json(st, g, uid):
    level = {"owner": "مالک گروه", "admin": "مالک ربات"}.get(g["off_by"], "")
    return {"gid": g["gid"], "title": g["title"], "plan": g["plan"], "sub_expire": g["sub_expire"],
            "bot_active": g["bot_active"], "bot_level": level, "bot_left": g["left"], "active_locks": g["locks"],
            "learned": len(st.learned.get(g["gid"], [])), "is_owner": g["owner"] == uid}


@route("GET", r"/api/groups")
def groups(h):
    uid = h.user()["user_id"]
    return {"groups": [group_json(h.state, g, uid) for g in h.state.groups.values() if g["owner"] == uid]}


@route("POST", r"/api/groups/(\d+)/bot")
def set_bot(h, gid):
    g, on = h.own_group(gid), bool(h.body.get("on"))
    if g["left"]:
        raise Refused(409, "bot_left", "ربات از این گروه خارج شده؛ دوباره اضافه‌اش کن.")
    if on and g["off_by"] == "admin":
        raise Refused(403, "admin_disabled", "ربات این گروه را مالک ربات خاموش کرده است.")
    g["bot_active"], g["off_by"] = on, None if on else "owner"
    h.state.did(h.user(), "روشن کردن ربات" if on else "خاموش کردن ربات", g["title"], gid)
    return {"ok": True}


@route("GET", r"/api/groups/(\d+)/learn")
def learn_list(h, gid):
    h.own_group(gid)
    return {"items": h.state.learned.get(gid, [])}


@route("POST", r"/api/groups/(\d+)/learn")
def learn_add(h, gid):
    g = h.own_group(gid)
    trigger, reply = str(h.body.get("trigger", "")).strip(), str(h.body.get("reply", "")).strip()
    if not trigger or not reply:
        raise Refused(400, "learn_empty", "کلمه و پاسخ هر دو لازم‌اند.")
    if any(i["trigger"] == trigger for i in h.state.learned.get(gid, [])):
        raise Refused(409, "learn_exists", "این کلمه قبلاً آموزش داده شده است.")
    h.state.add_learned(gid, trigger, reply, h.body.get("mode") or "exact")
    h.state.did(h.user(), "آموزش پاسخ", trigger, gid)
    return {"ok": True}


def learned_item(h, gid, lid):
    h.own_group(gid)
    item = next((i for i in h.state.learned.get(gid, []) if i["id"] == lid), None)
    if not item:
        raise Refused(404, "no_item", "این مورد پیدا نشد.")
    return item


@route("POST", r"/api/groups/(\d+)/learn/(\d+)/mode")
def learn_mode(h, gid, lid):
    learned_item(h, gid, lid)["mode"] = h.body.get("mode") or "exact"
    return {"ok": True}


@route("DELETE", r"/api/groups/(\d+)/learn/(\d+)")
def learn_delete(h, gid, lid):
    item = learned_item(h, gid, lid)
    h.state.learned[gid].remove(item)
    h.state.did(h.user(), "حذف پاسخ", item["trigger"], gid)
    return {"ok": True}


# ---- notifications and sessions ----
@route("GET", r"/api/notifications")
def notifications(h):
    h.user()
    return {"items": [n for n in reversed(h.state.notes) if n["active"]]}


@route("GET", r"/api/sessions")
def sessions(h):
    uid = h.user()["user_id"]
    return {"items": [{"id": s["id"], "last_seen": s["last_seen"], "ua": s["ua"], "current": s is h.session}
                      for s in h.state.sessions.values() if s["user"] == uid]}


@route("POST", r"/api/sessions/revoke")
def revoke(h):
    uid = h.user()["user_id"]
    st = h.state
    st.sessions = {k: s for k, s in st.sessions.items() if not (s["user"] == uid and s["id"] == h.body.get("id"))}
    return {"ok": True}


@route("POST", r"/api/sessions/revoke-others")
def revoke_others(h):
    uid = h.user()["user_id"]
    h.state.sessions = {k: s for k, s in h.state.sessions.items() if s["user"] != uid or s is h.session}
    return {"ok": True}


# ---- admin ----
@route("GET", r"/api/admin/stats")
def admin_stats(h):
    h.admin()
    st, day = h.state, time.time() - 86400
    return {"web_users": len(st.users), "blocked": sum(u["blocked"] for u in st.users.values()),
            "active_24h": sum(bool(u["last_login"] and u["last_login"] > day) for u in st.users.values()),
            "live_sessions": len(st.sessions), "groups_known": len(st.groups),
            "groups_disabled": sum(g["off_by"] == "admin" for g in st.groups.values()),
            "errors": sum(e["count"] for e in st.errors.values()),
            "bot": {"connected": True, "uptime_s": int(time.time() - START)}}


@route("GET", r"/api/admin/users")
def admin_users(h):
    h.admin()
    q = (h.query.get("q") or [""])[0].strip().lower()
    return {"items": [{"user_id": u["user_id"], "first_name": u["name"], "username": u["username"], "phone": u["phone"],
                       "blocked": u["blocked"], "blocked_reason": u["blocked_reason"], "last_login_at": iso(u["last_login"]),
                       "login_count": u["login_count"]}
                      for u in h.state.users.values()
                      if not q or any(q in str(u[k]).lower() for k in ("name", "username", "phone", "role"))]}


@route("POST", r"/api/admin/users/(\d+)/block")
def admin_block(h, uid):
    me, st = h.admin(), h.state
    u = st.users.get(uid)
    if not u:
        raise Refused(404, "no_user", "این کاربر پیدا نشد.")
    if u is me:
        raise Refused(400, "self_block", "نمی‌توانی خودت را مسدود کنی.")
    block = bool(h.body.get("block"))
    u["blocked"], u["blocked_reason"] = block, str(h.body.get("reason", "")) if block else ""
    if block:
        st.sessions = {k: s for k, s in st.sessions.items() if s["user"] != uid}
    st.log_event("admin_block" if block else "admin_unblock", u["phone"], h.ip, h.headers.get("User-Agent", ""))
    st.did(me, "مسدودسازی کاربر" if block else "رفع مسدودی کاربر", u["name"])
    return {"ok": True}


@route("GET", r"/api/admin/groups")
def admin_groups(h):
    h.admin()
    return {"items": [{"gid": g["gid"], "title": g["title"], "plan": g["plan"], "active": g["bot_active"],
                       "level": group_json(h.state, g, 0)["bot_level"], "left": g["left"], "username": g["username"]}
                      for g in h.state.groups.values()]}


@route("POST", r"/api/admin/groups/(\d+)")
def admin_group_set(h, gid):
    me = h.admin()
    g = h.state.groups.get(gid)
    if not g:
        raise Refused(404, "no_group", "این گروه پیدا نشد.")
    action = h.body.get("action")
    if action not in ("enable", "disable"):
        raise Refused(400, "bad_action", "کار خواسته‌شده معتبر نیست.")
    g["bot_active"], g["off_by"] = action == "enable", None if action == "enable" else "admin"
    h.state.did(me, "روشن کردن ربات" if action == "enable" else "خاموش کردن ربات (مالک ربات)", g["title"], gid)
    return {"ok": True}


@route("GET", r"/api/admin/login-log")
def admin_login_log(h):
    h.admin()
    return {"items": h.state.login_log[:200]}


@route("GET", r"/api/admin/activity")
def admin_activity(h):
    h.admin()
    return {"items": [{k: a[k] for k in ("action", "actor", "target", "group", "ts")} for a in h.state.activity[:200]]}


@route("GET", r"/api/admin/errors")
def admin_errors(h):
    h.admin()
    return {"items": sorted(h.state.errors.values(), key=lambda e: e["last_seen"], reverse=True)}


@route("GET", r"/api/admin/notifications")
def admin_notes(h):
    h.admin()
    return {"items": list(reversed(h.state.notes))}


@route("POST", r"/api/admin/notifications")
def admin_add_note(h):
    me, st = h.admin(), h.state
    title, body = str(h.body.get("title", "")).strip(), str(h.body.get("body", "")).strip()
    if not title:
        raise Refused(400, "note_empty", "عنوان اعلان لازم است.")
    nid = max((n["id"] for n in st.notes), default=0) + 1
    st.notes.append({"id": nid, "title": title, "body": body, "kind": h.body.get("kind") or "info",
                     "active": True, "created_at": iso(time.time())})
    st.did(me, "ثبت اعلان", title)
    return {"ok": True, "id": nid}


@route("POST", r"/api/admin/notifications/(\d+)")
def admin_note_set(h, nid):
    me, st = h.admin(), h.state
    n = next((n for n in st.notes if n["id"] == nid), None)
    if not n:
        raise Refused(404, "no_note", "این اعلان پیدا نشد.")
    if h.body.get("delete"):
        st.notes.remove(n)
        st.did(me, "حذف اعلان", n["title"])
    else:
        n["active"] = bool(h.body.get("active"))
        st.did(me, "انتشار اعلان" if n["active"] else "پنهان کردن اعلان", n["title"])
    return {"ok": True}


@route("GET", r"/api/admin/settings")
def admin_settings(h):
    h.admin()
    return dict(h.state.content)


@route("POST", r"/api/admin/settings")
def admin_save_settings(h):
    me = h.admin()
    for k in ("hero_title", "hero_sub", "announcement"):
        if k in h.body:
            h.state.content[k] = str(h.body[k])
    h.state.did(me, "ذخیره‌ی محتوا")
    return {"ok": True}


@route("GET", r"/api/admin/access")
def admin_access(h):
    h.admin()
    st = h.state
    st.advance_scan()
    items = [{"gid": g["gid"], "title": g["title"], "status": g["status"], "label": st.labels[g["status"]],
              "detail": "، ".join(g["missing"]), "checked_at": g["checked_at"], "missing": g["missing"],
              "bot_disabled": g["off_by"] == "admin"} for g in st.groups.values()]
    summary = {k: sum(i["status"] == k for i in items) for k in st.labels}
    scan = {k: st.scan[k] for k in ("running", "done", "total")}
    return {"scan": scan, "summary": summary, "labels": st.labels, "items": items}


@route("POST", r"/api/admin/access/scan")
def admin_access_scan(h):
    me, st = h.admin(), h.state
    st.advance_scan()
    if st.scan["running"]:
        raise Refused(409, "scan_running", "یک بررسی در جریان است.")
    gid = h.body.get("gid")
    if gid is not None and gid not in st.groups:
        raise Refused(404, "no_group", "این گروه پیدا نشد.")
    gids = [gid] if gid is not None else list(st.groups)
    st.scan = {"running": True, "done": 0, "total": len(gids), "started": time.time(), "gids": gids}
    st.did(me, "بررسی دسترسی ربات", "" if gid is None else st.groups[gid]["title"], gid)
    return {"ok": True}


# ---- userbot ----
def userbot_of(h):
    return h.state.userbots.setdefault(h.user()["user_id"], {"exists": False, "status": "none", "alive": False, "phone": "",
                                                             "account_name": "", "last_error": "", "restarts": 0, "log": [],
                                                             "pending": None})


@route("GET", r"/api/userbot")
def userbot(h):
    b = userbot_of(h)
    p = b["pending"]
    return {"enabled": True, "exists": b["exists"], "status": b["status"], "alive": b["alive"], "phone": b["phone"],
            "account_name": b["account_name"], "last_error": b["last_error"], "restarts": b["restarts"], "log": b["log"],
            "pending_login": p is not None, "need_password": bool(p and p["code_ok"])}


@route("POST", r"/api/userbot/request-code")
def userbot_request_code(h):
    b, phone = userbot_of(h), digits(h.body.get("phone"))
    if not h.body.get("consent"):
        raise Refused(400, "no_consent", "بدون رضایت تو ربات روی اکانتت اجرا نمی‌شود.")
    if len(phone) < 10:
        raise Refused(400, "bad_phone", "شماره‌ی موبایل را کامل وارد کن.")
    if b["exists"]:
        return {"step": "done", "message": "اکانت از قبل وصل است."}
    if phone not in h.state.accounts:
        raise Refused(404, "no_account", "این شماره در سروش پلاس حساب ندارد.")
    code = f"{random.randint(0, 99999):05d}"
    b["pending"] = {"phone": phone, "code": code, "code_ok": False}
    print(f"[userbot code] {phone}: {code}", flush=True)
    return {"step": "code", "message": "کد ورود در خود سروش پلاس برایت آمد."}


def finish_login(b, acc):
    b.update(exists=True, status="stopped", alive=False, phone=acc["phone"], account_name=acc["name"], pending=None,
             last_error="", restarts=0, log=[f"{iso(time.time())} login ok"])
    return {"step": "done", "message": "اکانت وصل شد."}


@route("POST", r"/api/userbot/verify")
def userbot_verify(h):
    b = userbot_of(h)
    p = b["pending"]
    if not p:
        raise Refused(400, "no_login", "اول کد ورود بگیر.")
    acc = h.state.accounts[p["phone"]]
    if not p["code_ok"]:
        if digits(h.body.get("code")) != p["code"]:
            raise Refused(400, "bad_code", "کد ورود درست نیست.")
        p["code_ok"] = True
        if acc["password"]:
            return {"step": "password", "message": "این اکانت رمز دومرحله‌ای دارد؛ رمز را وارد کن."}
        return finish_login(b, acc)
    if h.body.get("password") != acc["password"]:
        raise Refused(400, "bad_password", "رمز دومرحله‌ای درست نیست.")
    return finish_login(b, acc)


@route("POST", r"/api/userbot/(start|stop|delete)")
def userbot_action(h, name):
    b = userbot_of(h)
    if not b["exists"]:
        raise Refused(404, "no_userbot", "اکانتی وصل نیست.")
    now = iso(time.time())
    if name == "delete":
        b.update(exists=False, status="none", alive=False, phone="", account_name="", restarts=0, log=[], pending=None)
        return {"message": "اکانت و داده‌هایش حذف شد."}
    if name == "start":
        if b["alive"]:
            raise Refused(409, "running", "ربات در حال اجراست.")
        if any("started" in line for line in b["log"]):
            b["restarts"] += 1
        b.update(alive=True, status="running")
        b["log"].append(f"{now} started")
        return {"message": "ربات اجرا شد."}
    if not b["alive"]:
        raise Refused(409, "stopped", "ربات از قبل متوقف است.")
    b.update(alive=False, status="stopped")
    b["log"].append(f"{now} stopped")
    return {"message": "ربات متوقف شد."}


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--port", type=int, default=8080)
    args = ap.parse_args()
    with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "seed.json"), encoding="utf-8") as f:
        Handler.state = State(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"BellaDex stand-in on http://127.0.0.1:{args.port}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
