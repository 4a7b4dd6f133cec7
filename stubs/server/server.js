// Stand-in for the app's server, for tests and local runs on loopback: answers the REST calls declared in
// src/main/java/com/alvirix/apps/android/api/services/*.java from state seeded by data.json (and changed by the
// calls), serves the files and payment pages whose URLs it hands out, and plays the live-update socket.io peer of
// ui/track/WebSocket.java on the same port.
// Start: node server.js [--port N] [--interval ms] [--data extra.json]; prints "listening <port>" once ready
// (--port 0 takes a free port). --data merges a file into the seed (records by id); tests alone use it, e.g. to
// mark a vehicle's subscription paid ({"vehicles":[{"id":101,"paid":true}]}) or its insurance ("insurance_paid").
'use strict';
const http = require('http'), fs = require('fs'), path = require('path'), zlib = require('zlib'), crypto = require('crypto');

const opt = {};
process.argv.slice(2).forEach((a, i, all) => { if (a.startsWith('--')) opt[a.slice(2)] = all[i + 1]; });
const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
if (opt.data) {
  const extra = JSON.parse(fs.readFileSync(opt.data, 'utf8'));
  for (const k of Object.keys(extra)) {
    if (!Array.isArray(seed[k])) { seed[k] = extra[k]; continue; }
    for (const r of extra[k]) { const t = seed[k].find(x => x.id === r.id); if (t) Object.assign(t, r); else seed[k].push(r); }
  }
}

// Times: "yyyy-MM-dd HH:mm:ss" in UTC, dates "yyyy-MM-dd".
const DAY = 864e5, T0 = Date.now();
const stamp = d => d.toISOString().slice(0, 19).replace('T', ' ');
const dateOf = d => d.toISOString().slice(0, 10);
const parse = s => new Date(s.replace(' ', 'T') + (s.length > 10 ? 'Z' : 'T00:00:00Z'));
const fromNow = days => new Date(Date.now() + days * DAY);
const onDay = (days, hms) => new Date(dateOf(new Date(T0 + days * DAY)) + 'T' + hms + 'Z');
const r2 = x => Math.round(x * 100) / 100;
const newToken = n => crypto.randomBytes(n).toString('hex');
const metres = (a, b) => {
  const rad = x => x * Math.PI / 180, h = Math.sin(rad(b[0] - a[0]) / 2) ** 2 +
    Math.cos(rad(a[0])) * Math.cos(rad(b[0])) * Math.sin(rad(b[1] - a[1]) / 2) ** 2;
  return 12742000 * Math.asin(Math.sqrt(h));
};

// Placeholder images (one solid colour per name) for the avatars and markers the seed names.
const crcTable = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc32 = b => { let c = ~0; for (const x of b) c = crcTable[(c ^ x) & 255] ^ (c >>> 8); return ~c >>> 0; };
function png(name) {
  const rgb = crypto.createHash('md5').update(name).digest(), size = 32, chunk = (type, data) => {
    const out = Buffer.alloc(data.length + 12);
    out.writeUInt32BE(data.length); out.write(type, 4); data.copy(out, 8);
    out.writeUInt32BE(crc32(out.subarray(4, data.length + 8)), data.length + 8);
    return out;
  };
  const head = Buffer.alloc(13); head.writeUInt32BE(size, 0); head.writeUInt32BE(size, 4); head[8] = 8; head[9] = 2;
  const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(size * 3).map((_, i) => rgb[i % 3])]);
  return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', head),
    chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(size).fill(row)))), chunk('IEND', Buffer.alloc(0))]);
}
const placeholder = name => { if (name) state.files[name] = { type: 'image/png', body: png(name) }; return name; };

// State, seeded from data.json.
const ins = seed.insurance;
const state = {
  users: seed.users, addresses: seed.addresses, insurers: seed.insurers, activations: seed.activations,
  vehicles: [], trips: [], tokens: {}, socketTokens: {}, shares: [], quotations: [], bills: [], notified: [], files: {}
};
function vehicle(v) {
  v.ends_at = stamp(fromNow(v.paid ? 365 : v.ends_in_days || 0));
  v.earliest_date = dateOf(fromNow(v.installed_days || 0));
  if (v.insured && 'expiry_days' in v.insured)
    v.insured = { by: v.insured.by, expiry: v.insured.expiry_days == null ? null : dateOf(fromNow(v.insured.expiry_days)) };
  if (v.current) v.current.tracked_at = stamp(fromNow(v.offline ? -3 : 0));
  placeholder(v.avatar); placeholder(v.marker);
  return v;
}
function trip(t) {
  let sum = 0;
  const histories = t.points.map(([lat, lng, speed, hms], i) => {
    const d = i ? Math.round(metres(t.points[i - 1], t.points[i])) : 0;
    sum += d;
    return { id: t.id + '-' + i, latitude: lat, longitude: lng, speed: String(speed), tracked_at: stamp(onDay(t.day, hms)),
      state: speed ? 'moving' : 'stopped', voltage: '12600', gsm: '4', ignition: '1', distance: d, distance_sum: sum };
  });
  const start = histories[0], end = histories[histories.length - 1];
  const duration = (parse(end.tracked_at) - parse(start.tracked_at)) / 1000;
  return { id: t.id, vehicle_id: t.vehicle_id, date: start.tracked_at.slice(0, 10), start, end, distance: String(sum),
    duration: String(duration), max_speed: String(Math.max(...t.points.map(p => p[2]))),
    average_speed: String(Math.round(sum / duration * 3.6)), idle_duration: t.idle_duration, score: t.score, histories,
    violations: t.violations.map(x => {
      const p = histories[x.at];
      return { policy_id: x.policy_id, policy_type: x.policy_type, description: x.description, address: addressText(p),
        distance: x.distance, duration: x.duration, latitude: p.latitude, longitude: p.longitude, start_at: p.tracked_at,
        end_at: stamp(new Date(parse(p.tracked_at).getTime() + x.duration * 1000)) };
    }) };
}
state.users.forEach(u => { u.created_at = u.updated_at = stamp(fromNow(-400)); placeholder(u.avatar); });
state.vehicles = seed.vehicles.map(vehicle);
state.trips = seed.trips.map(trip).sort((a, b) => a.start.tracked_at.localeCompare(b.start.tracked_at));

// Views of the state, with the JSON names the app's models read.
const link = (host, p) => p ? 'http://' + host + '/' + p : null;
const avatar = (host, p) => ({ url: link(host, p), thumb: link(host, p), marker: link(host, p) });
function nearest(lat, lng) {
  let best = null, dist = 5000;
  for (const a of state.addresses) { const d = metres([lat, lng], [a.latitude, a.longitude]); if (d < dist) { dist = d; best = a; } }
  return best;
}
function addressText(p) { const a = p && p.latitude != null && nearest(p.latitude, p.longitude); return a ? a.street_name + ', ' + a.sublocality : null; }
const tripsOf = (v, from, to = from) => state.trips.filter(t => t.vehicle_id === v.id && t.date >= from && t.date <= to);
function summary(v, date) {
  const ts = tripsOf(v, date), n = f => ts.reduce((s, t) => s + Number(t[f]), 0);
  return { date, trip: String(ts.length), distance: String(n('distance')), duration: String(n('duration')),
    idle_duration: String(n('idle_duration')), max_speed: String(Math.max(0, ...ts.map(t => Number(t.max_speed)))),
    violation: String(ts.reduce((s, t) => s + t.violations.length, 0)), score: ts.length ? String(Math.round(n('score') / ts.length)) : '0',
    start: ts.length ? ts[0].start : null, end: ts.length ? ts[ts.length - 1].end : null };
}
function travels(v, date) {
  const s = summary(v, date);
  return { duration: { from: date + ' 00:00:00', to: date + ' 23:59:59' },
    trips: tripsOf(v, date).map(({ vehicle_id, date, ...t }) => t),
    summary: { distance: s.distance, max_speed: s.max_speed, violation: Number(s.violation) } };
}
const device = (v, host) => ({
  id: v.id, user_id: v.user_id, imei: v.imei, license_plate: v.license_plate, description: v.description,
  manufacturer: v.manufacturer, model: v.model, mode: v.mode, avatar: link(host, v.avatar), marker: link(host, v.marker),
  today_max_speed: summary(v, dateOf(new Date())).max_speed, odometer: v.odometer, ends_at: v.ends_at, timezone: v.timezone,
  earliest_date: v.earliest_date, fuel: v.sensors && v.sensors.fuel ? v.sensors.fuel.percentage : null,
  current: v.current, insured: v.insured, sensors: v.sensors, fleets: v.fleets, livestatus: v.livestatus, features: v.features
});
function profile(u, host) {
  const own = state.vehicles.filter(v => v.user_id === u.id);
  return { id: u.id, email: u.email, fullname: u.fullname, gender: u.gender, birthday: u.birthday,
    phone_country_code: u.phone_country_code, phone_mobile: u.phone_mobile, phone_home: u.phone_home, address: u.address,
    postcode: u.postcode, state: u.state, country: u.country, created_at: u.created_at, updated_at: u.updated_at,
    avatar: u.avatar ? avatar(host, u.avatar) : null,
    fleets: u.fleets.map(f => ({ id: f.id, name: f.name, devices: own.filter(v => v.fleets.includes(f.id)).length })) };
}
function subscription(v) {
  const left = (parse(v.ends_at) - Date.now()) / DAY;
  return { device_id: v.id, device_imei: v.imei, license_plate: v.license_plate, description: v.description, expired_at: v.ends_at,
    status: left < -90 ? 'Terminated' : left < 0 ? 'Expired' : left < 30 ? 'Expiring' : 'Active',
    subscription: v.subscription, reseller: !!v.reseller };
}
const lapsed = v => !v.insured || !v.insured.expiry || parse(v.insured.expiry) < Date.now();
function price(q) { // (re)prices a quotation and restarts its validity
  const v = state.vehicles.find(x => x.id === q.vehicle_id), from = lapsed(v) ? new Date() : new Date(parse(v.insured.expiry).getTime() + DAY);
  const to = new Date(from); to.setUTCFullYear(to.getUTCFullYear() + 1); to.setTime(to.getTime() - DAY);
  Object.assign(q, { start: dateOf(from), end: dateOf(to), lapsed: lapsed(v), expired_at: stamp(new Date(Date.now() + ins.quotation_minutes * 6e4)) });
}
function quote(q, host) {
  const P = ins.plans[q.plan], v = state.vehicles.find(x => x.id === q.vehicle_id), a = q.addons || {};
  const basic = r2(q.sum * P.rate), ncd = r2(basic * v.ncd / 100);
  const addons = { flood: r2(q.sum * P.flood_rate), windscreen: r2((Number(a.windscreen) || ins.windscreen.min) * ins.windscreen.rate),
    passenger_negligence_liability: P.liability, under_repair_compensation: P.compensation };
  const extra = (a.flood ? addons.flood : 0) + (a.windscreen ? addons.windscreen : 0) +
    (a.passenger_negligence_liability ? P.liability : 0) + (a.under_repair_compensation ? P.compensation : 0);
  const gross = r2(basic - ncd + extra), rebate = r2(gross * P.rebate / 100), after = r2(gross - rebate);
  const gst = r2(after * P.gst / 100), sst = r2(after * P.sst / 100);
  return { id: q.id, plan: q.plan, status: q.status, customer: q.customer, vehicle: { license_plate: v.license_plate },
    policy_period: { from: q.start, to: q.end }, expired_at: q.expired_at, pay_url: link(host, 'insurance/' + q.id + '/payment'), addons,
    quotation: { sum_covered: { min: v.sum_covered.min, max: v.sum_covered.max, proposed: q.sum }, ncd: { percent: v.ncd, amount: ncd },
      gst: { percent: P.gst, amount: gst }, sst: { percent: P.sst, amount: sst }, rebate: { percent: P.rebate, amount: rebate },
      stamp_duty: P.stamp_duty, contribution: { basic, gross, after_rebate: after, total: r2(after + gst + sst + P.stamp_duty) },
      require_lapse_declaration: q.lapsed } };
}
const share = (s, host) => ({ ...s, url: link(host, 'shares/' + s.token) });
function duration(text) { // "<n><unit>": i minutes, h hours, d days (also no unit), w weeks, m months
  const m = /^(\d+)\s*([a-z]*)$/i.exec(text || ''), units = { i: 6e4, h: 36e5, '': DAY, d: DAY, day: DAY, days: DAY,
    w: 7 * DAY, week: 7 * DAY, weeks: 7 * DAY, m: 30 * DAY, month: 30 * DAY, months: 30 * DAY };
  return m && units[m[2].toLowerCase()] ? m[1] * units[m[2].toLowerCase()] : 0;
}
function paid(kind, id) {
  if (kind === 'insurance') return state.quotations.some(q => q.id === id && q.status === 'paid');
  if (kind === 'bills') return state.bills.some(b => b.id === id && b.vehicles.every(v => v.paid));
  return state.vehicles.some(v => v.subscription && String(v.subscription.id) === id && v.paid);
}

// REST routes. A handler returns the JSON body of a 200, or a Reply.
class Reply { constructor(code, body) { this.code = code; this.body = body; } }
const err = (code, message, more) => new Reply(code, Object.assign({ message }, more));
const invalid = (key, message) => err(422, 'The given data was invalid.', { [key]: [message] });
const routes = [];
const on = (method, pattern, fn) => routes.push([method, new RegExp('^/' + pattern.replace(/\{\w+\}/g, '([^/]+)') + '$'), fn]);
const mine = u => state.vehicles.filter(v => v.user_id === u.id || v.viewers.includes(u.id));
const owned = u => state.vehicles.filter(v => v.user_id === u.id);
const veh = (fn, owner) => c => {
  const v = mine(c.user).find(x => String(x.id) === c.p[0]);
  if (!v) return err(404, 'The resource you requested could not be found.');
  return owner && v.user_id !== c.user.id ? err(403, 'You are not allowed to access this resource.') : fn(c, v);
};
const quotation = fn => c => { const q = state.quotations.find(x => x.id === c.p[0] && x.user_id === c.user.id); return q ? fn(c, q) : err(404, 'Quotation not found.'); };
const bySub = c => owned(c.user).find(v => v.subscription && String(v.subscription.id) === c.p[0]);
function upload(c, prefix) {
  const m = /boundary=(?:"([^"]+)"|([^;]+))/.exec(c.type), b = m && Buffer.from('--' + (m[1] || m[2]));
  for (let at = b ? c.raw.indexOf(b) : -1, next; at >= 0; at = next) {
    next = c.raw.indexOf(b, at + b.length);
    if (next < 0) break;
    const part = c.raw.subarray(at + b.length + 2, next - 2), split = part.indexOf('\r\n\r\n'), head = part.subarray(0, split).toString();
    if (!/name="file"/.test(head)) continue;
    const ext = path.extname((/filename="([^"]*)"/.exec(head) || [])[1] || '') || '.png', name = 'files/' + prefix + '-' + newToken(4) + ext;
    state.files[name] = { type: { '.png': 'image/png', '.jpg': 'image/jpeg', '.jpeg': 'image/jpeg' }[ext.toLowerCase()] ||
      (/content-type: *([^\r\n]+)/i.exec(head) || [])[1] || 'application/octet-stream', body: part.subarray(split + 4) };
    return name;
  }
  return null;
}
function issue(u) { const t = newToken(20); state.tokens[t] = u.id; return { token_type: 'Bearer', expires_in: 31536000, access_token: t, refresh_token: newToken(20) }; }

on('POST', 'oauth/token', c => {
  const b = c.json, k = seed.oauth_client;
  if (b.client_id !== k.id || !k.secrets.includes(b.client_secret) || b.grant_type !== k.grant_type || b.scope !== k.scope)
    return err(401, 'Client authentication failed.', { error: 'invalid_client' });
  const u = state.users.find(x => x.email.toLowerCase() === String(b.username).toLowerCase() && x.password === b.password);
  return u ? issue(u) : err(401, 'The user credentials were incorrect.', { error: 'invalid_credentials' });
});
on('GET', 'auth/refresh', c => issue(c.user));
on('POST', 'auth/tokenize', c => { const t = newToken(16); state.socketTokens[t] = c.user.id; return { token: t }; });
on('POST', 'auth/verify', c => ({ success: c.form.get('password') === c.user.password }));
on('GET', 'firebase/token', c => ({ token: String(c.user.id) }));

on('GET', 'profile', c => profile(c.user, c.host));
on('PATCH', 'profile', c => {
  const u = c.user, code = (u.phone_country_code || '').replace('+', '');
  const missing = ['fullname', 'phone_mobile', 'address', 'country', 'state', 'postcode'].filter(k => !c.q.get(k));
  if (missing.length) return err(422, 'The given data was invalid.', Object.fromEntries(missing.map(k => [k, ['The ' + k.replace('_', ' ') + ' field is required.']])));
  for (const k of ['fullname', 'gender', 'country', 'state', 'postcode', 'address']) if (c.q.has(k)) u[k] = c.q.get(k);
  if (c.q.has('phone_mobile')) { const m = c.q.get('phone_mobile'); u.phone_mobile = code && m.startsWith(code) ? m.slice(code.length) : m; }
  u.updated_at = stamp(new Date());
  return profile(u, c.host);
});
on('POST', 'profile/avatar', c => { const f = upload(c, 'user-' + c.user.id); if (!f) return invalid('file', 'The file field is required.'); c.user.avatar = f; return avatar(c.host, f); });

on('GET', 'vehicles', c => { const list = mine(c.user); return list.length ? { devices: list.map(v => device(v, c.host)) } : err(404, 'No vehicle found.'); });
on('PATCH', 'vehicles/{id}', veh((c, v) => {
  for (const k of ['license_plate', 'description', 'manufacturer', 'model']) if (c.q.has(k)) v[k] = c.q.get(k);
  v.insured = v.insured || { by: null, expiry: null };
  if (c.q.has('insured_by')) v.insured.by = c.q.get('insured_by');
  if (c.q.has('insured_expiry')) v.insured.expiry = c.q.get('insured_expiry');
  return device(v, c.host);
}, true));
on('POST', 'vehicles/{id}/avatar', veh((c, v) => {
  const f = upload(c, 'vehicle-' + v.id);
  if (!f) return invalid('file', 'The file field is required.');
  v.avatar = v.marker = f;
  return avatar(c.host, f);
}, true));
on('GET', 'vehicles/{id}/beacon', veh((c, v) => ({ imei: v.imei, product_code: v.product_code, simcard_number: v.simcard_number, provider: v.provider })));
on('GET', 'vehicles/{id}/location', veh((c, v) => ({ id: v.id, ...v.current })));
on('POST', 'vehicles/{id}/commands/{command}', veh((c, v) => {
  if (c.form.get('password') !== c.user.password) return err(403, 'Wrong password.');
  if (!['immobilize', 'mobilize'].includes(c.p[1]) || !v.features.includes('immobilizer')) return err(404, 'No immobilizer on this vehicle.');
  if (v.offline) return err(504, 'The vehicle did not answer.');
  v.immobilized = c.p[1] === 'immobilize';
  return { success: true };
}, true));
on('GET', 'vehicles/{id}/summaries/today', veh((c, v) => summary(v, dateOf(new Date()))));
on('GET', 'vehicles/{id}/summaries/duration', veh((c, v) => {
  const from = (c.q.get('start') || '').replace(/\//g, '-'), to = (c.q.get('end') || '').replace(/\//g, '-') || from;
  const days = [];  // one per day from start to end, none past today; a day without trips has zeros
  for (let d = from; d <= to && d <= dateOf(new Date()); d = dateOf(new Date(parse(d).getTime() + DAY))) days.push(summary(v, d));
  return days;
}));
on('GET', 'vehicles/{id}/travels/today', veh((c, v) => travels(v, dateOf(new Date()))));
const ymd = p => p[1] + '-' + p[2].padStart(2, '0') + '-' + p[3].padStart(2, '0');
on('GET', 'vehicles/{id}/travels/summaries/{y}/{m}/{d}', veh((c, v) => tripsOf(v, ymd(c.p)).map(t => ({ id: t.id, date: t.date,
  trip: '1', distance: t.distance, duration: t.duration, violation: String(t.violations.length), max_speed: t.max_speed,
  idle_duration: t.idle_duration, start: t.start, end: t.end, score: t.score }))));
on('GET', 'vehicles/{id}/travels/{y}/{m}/{d}', veh((c, v) => travels(v, ymd(c.p))));

on('GET', 'vehicles/{id}/sharing', veh((c, v) => state.shares
  .filter(s => s.device_id === v.id && !s.deleted_at && parse(s.ended_at) > Date.now()).map(s => share(s, c.host))));
on('POST', 'vehicles/{id}/sharing', veh((c, v) => {
  const ms = duration(c.q.get('duration'));
  if (!ms) return invalid('duration', 'The duration is invalid.');
  const s = { id: state.shares.length + 1, device_id: v.id, user_id: c.user.id, token: newToken(8), description: v.license_plate,
    active: '1', started_at: stamp(new Date()), ended_at: stamp(new Date(Date.now() + ms)), deleted_at: null };
  state.shares.push(s);
  return share(s, c.host);
}));
on('DELETE', 'vehicles/{id}/sharing/{share}', veh((c, v) => {
  const s = state.shares.find(x => x.device_id === v.id && String(x.id) === c.p[1] && !x.deleted_at);
  if (!s) return err(404, 'The resource you requested could not be found.');
  Object.assign(s, { active: '0', deleted_at: stamp(new Date()) });
  return share(s, c.host);
}));

on('POST', 'track/availability', c => {
  const a = state.activations.find(x => x.token === c.q.get('activation'));
  return a ? { status: !a.used } : err(401, 'Invalid activation token.');
});
on('POST', 'track/register', c => {
  const b = c.json, r = b.vehicle || {}, a = state.activations.find(x => x.token === b.activation && !x.used);
  if (!a) return invalid('activation', 'The activation token is invalid.');
  if (!r.license_plate) return invalid('vehicle.license_plate', 'The license plate field is required.');
  a.used = true;
  const expiry = /^(\d{2})-(\d{2})-(\d{4})$/.exec(r.insured_expiry || ''); // the app sends dd-MM-yyyy
  const id = Math.max(...state.vehicles.map(x => x.id)) + 1, v = vehicle({ id, user_id: c.user.id, viewers: [], imei: a.imei,
    simcard_number: a.simcard_number, product_code: a.product_code, provider: a.provider, license_plate: r.license_plate,
    description: null, manufacturer: r.manufacturer || null, model: r.model || null, mode: 'car', timezone: 'Asia/Kuala_Lumpur',
    odometer: '0', features: a.features, fleets: [], avatar: 'files/vehicle-' + id + '.png', marker: 'files/marker-' + id + '.png',
    ends_in_days: a.ends_in_days, installed_days: 0, insured: { by: r.insured_by || null, expiry: expiry ? expiry[3] + '-' + expiry[2] + '-' + expiry[1] : r.insured_expiry || null },
    ncd: 0, sum_covered: { min: 20000, max: 30000, proposed: 25000 }, subscription: null, reseller: false,
    current: a.current ? { ...a.current } : null, sensors: null, livestatus: null });
  state.vehicles.push(v);
  return device(v, c.host);
});

on('GET', 'address', c => {
  let [lat, lng] = [c.q.get('latitude'), c.q.get('longitude')];
  if (c.q.has('coordinates')) [lat, lng] = c.q.get('coordinates').split(/[|;]/)[0].split(',');
  const a = lat && lng && nearest(Number(lat), Number(lng));
  if (!a) return err(404, 'Address not found.');
  const { latitude, longitude, ...place } = a;
  return place;
});
on('GET', 'insurers/{country}', c => state.insurers.filter(i => i.country.toLowerCase() === c.p[0].toLowerCase()));

on('POST', 'insurance', c => {
  const b = c.json, ws = b.addons && b.addons.windscreen;
  if (['email', 'ic_no', 'license_plate', 'postcode'].some(k => !b[k])) return err(422, 'The given data was invalid.');
  if (ws && !(ws >= ins.windscreen.min && ws <= ins.windscreen.max))
    return invalid('addons.windscreen', 'The windscreen sum must be between ' + ins.windscreen.min + ' and ' + ins.windscreen.max + '.');
  const plate = s => String(s).replace(/\s/g, '').toUpperCase(), v = owned(c.user).find(x => plate(x.license_plate) === plate(b.license_plate));
  if (!v) return err(422, 'No vehicle with this plate number is registered to you.');
  return (c.q.get('plans') || 'MI,MT').split(',').filter(p => ins.plans[p]).map(plan => {
    const q = { id: newToken(6), plan, user_id: c.user.id, vehicle_id: v.id, status: 'pending_payment', sum: v.sum_covered.proposed,
      addons: b.addons || {}, customer: { name: c.user.fullname, email: b.email, ic_no: b.ic_no } };
    price(q);
    state.quotations.push(q);
    return quote(q, c.host);
  });
});
on('GET', 'insurance/{id}', quotation((c, q) => quote(q, c.host)));
on('PATCH', 'insurance/{id}', quotation((c, q) => {
  const b = c.json, v = state.vehicles.find(x => x.id === q.vehicle_id), sum = Number(b.sum_covered), ws = b.addons && b.addons.windscreen;
  if (b.sum_covered != null && !(sum >= v.sum_covered.min && sum <= v.sum_covered.max))
    return invalid('sum_covered', 'The sum covered must be between ' + v.sum_covered.min + ' and ' + v.sum_covered.max + '.');
  if (ws && !(ws >= ins.windscreen.min && ws <= ins.windscreen.max))
    return invalid('addons.windscreen', 'The windscreen sum must be between ' + ins.windscreen.min + ' and ' + ins.windscreen.max + '.');
  if (b.sum_covered != null) q.sum = sum;
  if (b.addons) q.addons = b.addons;
  price(q);
  return quote(q, c.host);
}));
on('POST', 'insurance/{id}/pay', quotation((c, q) => {
  const t = c.json, v = state.vehicles.find(x => x.id === q.vehicle_id);
  if (parse(q.expired_at) < Date.now()) return err(422, 'The quotation has expired.');
  if (!t.pds || !t.ind || !t.pdpa || (q.lapsed && !t.lapse)) return err(422, 'Every term must be accepted.');
  if (v.insurance_paid) { q.status = 'paid'; v.insured = { by: ins.plans[q.plan].insurer, expiry: q.end }; }
  return quote(q, c.host);
}));

on('GET', 'subscriptions', c => owned(c.user).map(subscription));
on('GET', 'subscriptions/{id}', c => { const v = bySub(c); return v ? subscription(v) : err(404, 'Subscription not found.'); });
on('POST', 'subscriptions/notify', c => {
  const ids = c.form.getAll('device[]').filter(id => owned(c.user).some(v => String(v.id) === id));
  if (!ids.length) return invalid('device', 'Select at least one vehicle.');
  state.notified.push(...ids);
  return { success: true };
});
on('POST', 'subscriptions/pay', c => {
  const vs = c.form.getAll('subscription[]').map(id => owned(c.user).find(v => v.subscription && String(v.subscription.id) === id));
  if (!vs.length || vs.includes(undefined)) return invalid('subscription', 'The selected subscription is invalid.');
  const bill = { id: newToken(6), vehicles: vs, period: Number(c.form.get('period')) || 1 };
  state.bills.push(bill);
  return { transaction: { id: bill.id, status: 'pending_payment', amount: vs.reduce((s, v) => s + v.subscription.price.price_with_tax, 0) * bill.period,
    meta: { bill: { id: bill.id, url: link(c.host, 'bills/' + bill.id + '/payment') } } } };
});
on('POST', 'subscriptions/{id}/pay', c => bySub(c) ? { url: link(c.host, 'subscriptions/' + c.p[0] + '/payment') } : err(404, 'Subscription not found.'));
on('POST', 'subscriptions/{id}/upgrade', c => bySub(c) ? { url: link(c.host, 'subscriptions/' + c.p[0] + '/upgrade/payment'),
  plan_id: Number(c.q.get('plan_id')) } : err(404, 'Subscription not found.'));

// Pages and files that the URLs above point at (opened by WebViews and image loaders, without a token).
const PAYMENT = /^\/(insurance|subscriptions|bills)\/([^/]+)(\/upgrade)?\/payment(\/redirect)?$/;
function page(res, pathname, host) {
  let m = PAYMENT.exec(pathname);
  if (m) {
    const ok = paid(m[1], m[2]);
    if (!m[4]) return send(res, 302, '', { Location: link(host, pathname.slice(1)) + '/redirect?bill%5Bid%5D=' + m[2] + '&bill%5Bpaid%5D=' + ok });
    return send(res, 200, '<html><body><h1>' + (ok ? 'Payment completed' : 'Payment not completed') + '</h1><p>status: ' +
      (ok ? 'paid' : 'pending_payment') + '</p></body></html>', { 'Content-Type': 'text/html' });
  }
  if ((m = /^\/shares\/([^/]+)$/.exec(pathname))) {
    const s = state.shares.find(x => x.token === m[1] && !x.deleted_at && parse(x.ended_at) > Date.now());
    const v = s && state.vehicles.find(x => x.id === s.device_id);
    return v ? send(res, 200, '<html><body><h1>' + v.license_plate + '</h1><p>' + (v.current ? v.current.latitude + ', ' + v.current.longitude : '') +
      '</p><p>until ' + s.ended_at + ' UTC</p></body></html>', { 'Content-Type': 'text/html' }) : send(res, 404, 'Not found', { 'Content-Type': 'text/plain' });
  }
  const f = state.files[pathname.slice(1)];
  return f ? send(res, 200, f.body, { 'Content-Type': f.type }) : null;
}

function send(res, code, body, headers = {}) {
  const json = !Buffer.isBuffer(body) && typeof body !== 'string';
  res.writeHead(code, { 'Content-Type': 'application/json', ...headers });
  res.end(json ? JSON.stringify(body) : body);
  return true;
}
const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', d => chunks.push(d));
  req.on('end', () => {
    try {
      const url = new URL(req.url, 'http://localhost'), raw = Buffer.concat(chunks), type = req.headers['content-type'] || '';
      if (req.method === 'GET' && page(res, url.pathname, req.headers.host)) return;
      const route = routes.find(([m, re]) => m === req.method && re.test(url.pathname));
      if (!route) return send(res, 404, { message: 'The resource you requested could not be found.' });
      const bearer = /^Bearer (.+)$/.exec(req.headers.authorization || ''), uid = bearer && state.tokens[bearer[1]];
      const user = state.users.find(u => u.id === uid);
      if (!user && url.pathname !== '/oauth/token') return send(res, 401, { message: 'Unauthenticated.' });
      const c = { user, raw, type, host: req.headers.host, q: url.searchParams, p: route[1].exec(url.pathname).slice(1).map(decodeURIComponent),
        json: type.includes('json') && raw.length ? JSON.parse(raw) : {}, form: new URLSearchParams(type.includes('urlencoded') ? raw.toString() : '') };
      const out = route[2](c);
      return out instanceof Reply ? send(res, out.code, out.body) : send(res, 200, out);
    } catch (e) {
      return send(res, e instanceof SyntaxError ? 400 : 500, { message: e.message });
    }
  });
});

// Live-update peer: "authenticate" with a token from auth/tokenize, then track:<imei> and status:<imei> for the user's vehicles.
// Long-polling only: the client's websocket upgrade builds an OkHttp client with the app's SSLContext, which
// OkHttp cannot unwrap under Robolectric, and a failed upgrade probe stops the polling too.
const io = require('socket.io')(server, { transports: ['polling'] });
io.on('connection', socket => socket.on('authenticate', msg => {
  const uid = state.socketTokens[msg && msg.token];
  if (uid == null) { socket.emit('unauthorized', { message: 'Invalid token.' }); return socket.disconnect(true); }
  socket.join('user:' + uid);
  socket.emit('authenticated', {});
}));
setInterval(() => {
  for (const v of state.vehicles) {
    if (v.offline || !v.current) continue;
    const route = v.moving && state.trips.filter(t => t.vehicle_id === v.id).pop(), cur = v.current;
    if (route) {
      const p = route.histories[v.step = ((v.step || 0) + 1) % route.histories.length];
      Object.assign(cur, { latitude: p.latitude, longitude: p.longitude, speed: p.speed, state: Number(p.speed) ? 'moving' : 'stopped' });
    }
    cur.tracked_at = stamp(new Date());
    const emit = (event, data) => [v.user_id, ...v.viewers].reduce((to, uid) => to.to('user:' + uid), io.sockets).emit(event, data);
    emit('track:' + v.imei, { data: { imei: v.imei, current: { state: cur.state, latitude: cur.latitude, longitude: cur.longitude,
      tracked_at: cur.tracked_at, voltage: +cur.voltage, speed: +cur.speed, gsm: +cur.gsm, satellites: +cur.satellites, ignition: +cur.ignition } } });
    if (v.sensors) emit('status:' + v.imei, { data: JSON.stringify({ id: v.id, sensors: v.sensors }) });
  }
}, Number(opt.interval) || 2000);

server.listen(Number(opt.port || 8000), '127.0.0.1', () => console.log('listening ' + server.address().port));
